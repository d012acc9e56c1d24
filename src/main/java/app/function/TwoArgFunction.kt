/*
 * Functional interface so a two-argument lambda is callable with call syntax.
 */
package app.function

import fc.a_2

fun interface TwoArgFunction<P1, P2, R> : a_2<R> {
    operator fun invoke(param1: P1, param2: P2): R
}
