/*
 * Four-argument function type over result R; declares no invoke operator.
 */
package app.function

import fc.a_2

interface FourArgFunction<P1, P2, P3, P4, R> : a_2<R>
