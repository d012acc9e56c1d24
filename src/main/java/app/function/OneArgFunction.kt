/*
 * Functional interface letting a one-argument lambda be called as invoke(param1).
 */
package app.function

import fc.a_2

fun interface OneArgFunction<P1, R> : a_2<R> {
    operator fun invoke(param1: P1): R
}
