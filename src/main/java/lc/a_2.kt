/*
 * Overrides the suppressed-exception hook to call addSuppressed directly. It falls back to the
 * superclass's reflective call only when a known SDK level is below 19.
 */
package lc

open class a_2 : kc.a_2() {

    final override fun a(cause: Throwable, exception: Throwable) {
        a_3.a?.let {
            // Example: SDK 18 uses the reflective path, SDK 21 calls directly, and a null level
            // (off Android) also calls directly.
            if (it < 19) {
                super.a(cause, exception)
                return
            }
        }
        cause.addSuppressed(exception)
    }

    // Android SDK level read reflectively; null off Android or when not positive.
    object a_3 {
        @JvmField
        val a: Int? = try {
            Class.forName("android.os.Build\$VERSION")
                .getField("SDK_INT")
                .get(null).let { if (it is Int && it > 0) it else null }
        } catch (ignore: Throwable) {
            null
        }
    }
}
