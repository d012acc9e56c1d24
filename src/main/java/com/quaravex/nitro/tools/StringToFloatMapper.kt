/*
 * Parses a string as an integer, passes it through Utils.dpToPx and returns a float; non-strings
 * give 0.
 */
package com.quaravex.nitro.tools

object StringToFloatMapper : ((Any?) -> Any?) {
	override operator fun invoke(p1: Any?): Any? = parseFloat(p1)

	fun parseFloat(input: Any?): Float {
		if (input is String) {
			return Utils.dpToPx(input.toInt()).toFloat()
		}
		return 0F
	}
}
