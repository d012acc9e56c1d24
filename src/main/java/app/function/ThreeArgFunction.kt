/*
 * Functional interface so a three-argument lambda is callable with call syntax.
 */
package app.function

import fc.a_2

fun interface ThreeArgFunction<P1, P2, P3, R> : a_2<R> {
    operator fun invoke(param1: P1, param2: P2, param3: P3): R
}
