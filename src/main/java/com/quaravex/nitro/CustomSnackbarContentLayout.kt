/*
 * Overrides the snackbar content layout's orientation with the client-config value
 * "snackbarOrientation", ignoring whatever orientation the base layout asks for.
 */
package com.quaravex.nitro

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.google.android.material.snackbar.SnackbarContentLayout

@SuppressLint("RestrictedApi")
class CustomSnackbarContentLayout
				constructor(context: Context, attrs: AttributeSet) : SnackbarContentLayout(context, attrs) {

	override fun setOrientation(orientation: Int) {
		val application = NitroApplication.getInstance()
		val snackbarOrientation = application.settingsManager.getValueFromClientConfig("snackbarOrientation")
		val defaultOrientation = LinearLayout.HORIZONTAL
		// Matching ignores case, so "Vertical" gives VERTICAL, while null or "grid" falls back to
		// HORIZONTAL.
		val overridenOrientation =
				if ("vertical".equals(snackbarOrientation, ignoreCase = true)) {
					LinearLayout.VERTICAL
				} else if ("horizontal".equals(snackbarOrientation, ignoreCase = true)) {
					LinearLayout.HORIZONTAL
				} else defaultOrientation

		super.setOrientation(overridenOrientation)
	}
}
