/*
 * Stores one value behind setValue and getValue: setValue stores a Boolean, the secondary
 * constructor can seed an a_2 value, and getValue throws until a non-null value is stored.
 */
package app.property

import l9.a_2
import u8.e
import u8.u_2
import uc.i_2

class BooleanDelegate() : BooleanPropertyDelegate<Nothing?, Any?>, e {
    var value: Any? = null

    constructor(initialValue: a_2) : this() {
        value = initialValue
    }

    override fun setValue(property: i_2, value: Boolean) {
        this.value = value
    }

    override fun getValue(property: i_2): Any =
        value ?: throw IllegalStateException("Property ${property.name} should be initialized before get.")

    override fun f(target: u_2): Any? = value
}
