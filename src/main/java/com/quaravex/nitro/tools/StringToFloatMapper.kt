package com.quaravex.nitro.tools

object StringToFloatMapper : ((Any?) -> Any?) {
	override operator fun invoke(p1: Any?): Any? = parseFloat(p1)

	/**
	 * A String must hold an integer dp value, which is converted to pixels. Non-String input gives
	 * 0F.
	 */
	private fun parseFloat(input: Any?): Float {
		if (input is String) {
			return Utils.dpToPx(input.toInt())
		}
		return 0F
	}
}
