/*
 * Iterates an array in index order, keeping the next index in e, and reports exhaustion as
 * NoSuchElementException.
 */
package kotlin.jvm.internal

import java.util.NoSuchElementException

class a_2<T>(@JvmField val d: Array<T>) : Iterator<T> {
    @JvmField
    var e = 0

    override fun hasNext() = e < d.size

    override fun next(): T {
        try {
            return d[e++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Undoes the increment so e stays at d.size after a failed call.
            this.e--
            throw NoSuchElementException(e.message)
        }
    }
}
