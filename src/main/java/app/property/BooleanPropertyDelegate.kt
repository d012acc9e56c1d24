/*
 * Contract for storing a Boolean under a property and reading it back.
 */
package app.property

import uc.i_2

interface BooleanPropertyDelegate<T, V> {
    fun setValue(prop: i_2, booleanValue: Boolean)
    fun getValue(prop: i_2): Any
}
