/*
 * Declares one accessor returning a Java Class, on top of uc.d_2.
 */
package kotlin.jvm.internal

interface c_2 : uc.d_2 {
    fun a(): Class<*>
}
