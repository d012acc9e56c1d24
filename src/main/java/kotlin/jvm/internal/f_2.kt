package kotlin.jvm.internal

/**
 * Extends fc.a_2 with a read-only arity count.
 */
interface f_2<out R> : fc.a_2<R> {
    val arity: Int
}
