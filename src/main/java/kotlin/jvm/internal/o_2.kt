package kotlin.jvm.internal

/**
 * Wraps a Java Class. Equality and hashCode go only by that class, and toString notes that Kotlin
 * reflection is unavailable.
 */
class o_2(
    jClass: Class<*>,
) : c_2 {

    @JvmField
    val d: Class<*> = jClass

    override fun a(): Class<*> = d

    override fun equals(other: Any?): Boolean = other is o_2 && d == other.d

    override fun hashCode(): Int = d.hashCode()

    override fun toString(): String = "$d (Kotlin reflection is not available)"
}
