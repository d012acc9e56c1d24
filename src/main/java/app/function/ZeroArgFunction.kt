/*
 * Functional interface whose single no-argument invoke returns R, callable as f().
 */
package app.function

import fc.a_2

fun interface ZeroArgFunction<R> : a_2<R> {
    operator fun invoke(): R
}
