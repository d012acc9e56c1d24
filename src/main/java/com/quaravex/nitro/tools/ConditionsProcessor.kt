/*
 * Turns a configuration map into two groups of conditions on settings properties, "all" and "any",
 * and tracks whether they currently hold. Each condition is bound to a Property, and every
 * property is observed so that any change re-runs evaluate. The observer hears only about changes
 * in the combined result. Init parses, subscribes and then evaluates once. Since conditionsMet
 * starts false, the observer is called during construction only if the conditions already hold.
 */
package com.quaravex.nitro.tools

import app.codec.CodecHelper
import com.quaravex.nitro.interfaces.Observing

class ConditionsProcessor(map: HashMap<String, Any?>, observer: ConditionsObserver?) {

    val union = Utils.parseBooleanValue(map["union"], false)
    val allConditions: Set<Condition<*>>
    val anyConditions: Set<Condition<*>>

    var initialized = false
    private val observer = observer

    var conditionsMet = false

    init {
        // The cast throws if "conditions" is absent; a missing "all" or "any" list is allowed and
        // becomes an empty set below.
        @Suppress("UNCHECKED_CAST")
        val conditions = map["conditions"] as Map<String, Any>

        allConditions = parseConditions(conditions["all"] as List<Map<String, Any?>>?) ?: emptySet()
        anyConditions = parseConditions(conditions["any"] as List<Map<String, Any?>>?) ?: emptySet()

        if (!initialized) {
            subscribe(allConditions)
            subscribe(anyConditions)
            initialized = true
        }

        evaluate()
    }

    companion object {
        /**
         * Each entry must carry String property, condition and value. Numeric conditions convert
         * the value with toLong here, so a non-numeric value throws while parsing. Unknown
         * operators are logged and dropped.
         */
        fun parseConditions(list: List<Map<String, Any?>>?): Set<Condition<*>>? {
            return list?.map { conditionData ->

                val property = conditionData["property"] as String
                val condition = conditionData["condition"] as String
                val value = conditionData["value"] as String

                val parsedCondition: Condition<*> =
                    when(condition) {
                        "<" -> Condition.LessThanCondition(value, false)
                        ">" -> Condition.GreaterThanCondition(value, false)
                        "<=" -> Condition.LessThanCondition(value, true)
                        ">=" -> Condition.GreaterThanCondition(value, true)
                        "==" -> Condition.StringEqualityCondition(value, false)
                        "!=" -> Condition.StringEqualityCondition(value, true)
                        else -> {
                            // An operator of the form "%N" builds a modulo test with divisor N;
                            // for example, "%3" with value "1" matches 1, 4 and 7. A bare "%"
                            // fails toLong.
                            if (condition.startsWith("%")) {
                                Condition.ModuloCondition(
                                    condition.substring(condition.indexOf("%")+1).toLong(),
                                    value
                                )
                            }
                            else {
                                CodecHelper.codecLogErrorFormatted("Unsupported condition: %s", condition)
                                Condition.UnsupportedCondition
                            }
                        }
                    }

                // The property is attached after construction, so matches sees a null property
                // until this runs.
                parsedCondition.also { condition ->
                    condition.property = Utils.getSettingsProperty(property)
                }
            }?.filter {
                // Removing UnsupportedCondition here keeps its throwing matches from ever being
                // called.
                it != Condition.UnsupportedCondition
            }?.toSet()
        }
    }

    fun evaluate() {
        val allCondition = allConditions.all { condition -> condition.matches() }
        // An empty any group counts as true, so under union the result then depends only on the
        // all group.
        val anyCondition = if (anyConditions.isEmpty()) true else anyConditions.any { condition -> condition.matches() }

        // A union needs both groups to match, otherwise either group is enough
        val newConditionsMet = if (union) allCondition && anyCondition else allCondition || (anyConditions.isNotEmpty() && anyCondition)
        // Example: without union, an empty all group makes all() true, so the result is true
        // whatever the any group holds. The observer fires only when the result flips.
        if (conditionsMet != newConditionsMet) {
            conditionsMet = newConditionsMet
            observer?.onConditionsValueChanged(newConditionsMet)
        }
    }

    fun subscribe(conditions: Set<Condition<*>>?) {
        conditions?.forEach {
            // Every condition with a property registers this processor for change notifications,
            // and each change re-runs the full evaluation.
            it.property?.observeChanges(this, Observing {
                evaluate()
            })
        }
    }

    interface ConditionsObserver {
        fun onConditionsValueChanged(conditionsMet: Boolean)
    }

    /* Condition */
    sealed class Condition<T>(val value: T) {

        var property: Property<*>? = null

        abstract fun matches(): Boolean

        class StringEqualityCondition(value: String, val negate: Boolean) : Condition<String>(value) {
            override fun matches(): Boolean {
                // A null property or value gives null, which never equals the value, so "==" fails
                // and "!=" matches; the comparison is case-sensitive.
                val stringValue = property?.value?.toString()
                val equals = stringValue.equals(value, false)
                return if (negate) !equals else equals
            }
        }

        class GreaterThanCondition(value: String, val inclusive: Boolean) : Condition<Long>(value.toLong()) {
            override fun matches(): Boolean {
                // A missing property or value makes the test false, while a non-numeric current
                // value throws NumberFormatException.
                val currentValue = property?.value?.toString()?.toLong() ?: return false
                return if (inclusive) currentValue >= value else currentValue > value
            }
        }

        class LessThanCondition(value: String, val inclusive: Boolean) : Condition<Long>(value.toLong()) {
            override fun matches(): Boolean {
                val currentValue = property?.value?.toString()?.toLong() ?: return false
                return if (inclusive) currentValue <= value else currentValue < value
            }
        }

        class ModuloCondition(val divisor: Long, value: String) : Condition<Long>(value.toLong()) {
            override fun matches(): Boolean {
                val currentValue = property?.value?.toString()?.toLong() ?: return false
                // Kotlin's % keeps the sign of the dividend, so -1 % 3 is -1 and does not match a
                // value of 2.
                return currentValue % divisor == value
            }
        }

        object UnsupportedCondition : Condition<Unit>(Unit) {
            override fun matches(): Boolean {
                // Never reached in practice, because parseConditions filters this object out.
                throw UnsupportedOperationException()
            }
        }
    }
    /* Condition */
}
