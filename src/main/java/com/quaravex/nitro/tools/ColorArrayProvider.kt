/*
 * Builds an int array of parsed colors from up to three optional strings, keeping their order and
 * skipping nulls; returns null when all three are null.
 */
package com.quaravex.nitro.tools

import android.graphics.Color

class ColorArrayProvider(
	private val color1: String?,
	private val color2: String?,
	private val color3: String?
) : Function0<IntArray?> {
	override fun invoke(): IntArray? {
		val colors = ArrayList<Int>()

		color1?.let { colors.add(Color.parseColor(it)) }
		color2?.let { colors.add(Color.parseColor(it)) }
		color3?.let { colors.add(Color.parseColor(it)) }

		// A lone color is doubled so callers get at least two entries, e.g. only color2 set yields
		// [c2, c2].
		if (colors.size == 1) {
			colors.add(colors[0])
		}

		return if (colors.isNotEmpty()) colors.toIntArray() else null
	}

}
