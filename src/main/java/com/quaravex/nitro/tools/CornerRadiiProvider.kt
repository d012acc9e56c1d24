/*
 * Supplies an eight-value corner radii array, one x and y pair per corner, swapping left and right
 * corners when the button's layout direction is right-to-left.
 */
package com.quaravex.nitro.tools

import android.view.View
import com.quaravex.nitro.templates.DynamicButton

class CornerRadiiProvider(
	button: DynamicButton,
	private val topLeft: Float,
	private val topRight: Float,
	private val bottomRight: Float,
	private val bottomLeft: Float
) : Function0<FloatArray?> {
	private val view: View = button

	override fun invoke(): FloatArray? {
		// In right-to-left layouts the first pair takes topRight, so each radius follows the
		// visual corner instead of the named one.
		return if (this.view.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_LTR)
			floatArrayOf(topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft)
		else
			floatArrayOf(topRight, topRight, topLeft, topLeft, bottomLeft, bottomLeft, bottomRight, bottomRight)
	}

}
