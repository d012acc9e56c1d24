/*
 * Turns JSON into a styled DynamicTextView inside this frame layout. setJson passes the JSON to
 * the render delegate and reads string properties from data.customProperties. It then drops the
 * text view of any earlier call and builds a new one, with a style resource if one is named. Text,
 * size, color, bold and a click handler are applied before the view is added last.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.google.gson.JsonObject
import com.quaravex.nitro.Library
import com.quaravex.nitro.tools.Utils

class RenderableTextView : RenderableFrameLayout {

	constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
	constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
	constructor(context: Context) : super(context)

	companion object {
		@JvmStatic
		val KEY_TEXT = "text"
		@JvmStatic
		val KEY_CLICK_URL = "clickUrl"
		@JvmStatic
		val KEY_STYLE = "style"
		@JvmStatic
		val KEY_TEXT_SIZE = "textSize"
		@JvmStatic
		val KEY_TEXT_COLOR = "textColor"
		@JvmStatic
		val KEY_BOLD = "bold"
	}

	lateinit var textView: DynamicTextView

	override fun getEmptyView(): View? {
		return findViewById(android.R.id.empty)
	}

	override fun getRefreshView(): View {
		return this
	}

	override fun setJson(json: Any?) {
		getRenderDelegate().setJson(json)

		val jsonPath = "data.customProperties"
		// Only values under data.customProperties are read, and json must be a JsonObject or this cast
		// throws.
		val element = Utils.getJsonElementByPath(json as JsonObject, jsonPath)
		val customProperties = Utils.toHashMap(element?.asJsonObject, true)

		// Each property is cast to String?, so a value of any other type makes its cast throw.
		val text = customProperties[KEY_TEXT] as String?
		val style = customProperties[KEY_STYLE] as String?
		val textSize = customProperties[KEY_TEXT_SIZE] as String?
		val textColor = customProperties[KEY_TEXT_COLOR] as String?
		val bold = customProperties[KEY_BOLD] as String?
		val clickUrl = customProperties[KEY_CLICK_URL] as String?

		// A view that is bound again shows only the text of its newest data.
		if (::textView.isInitialized) removeView(textView)
		// Wrap the context with the requested style resource
		textView = if (style == null) {
			DynamicTextView(context)
		} else {
			// The style name is resolved as a resource of type style in the app package, and an
			// unknown name yields id 0.
			val styleId = context.resources.getIdentifier(style, KEY_STYLE, context.packageName)
			val newContext: Context = androidx.appcompat.view.ContextThemeWrapper(context, styleId)
			DynamicTextView(newContext, null, styleId)
		}

		if (text != null) textView.setContent(Utils.formatText(text))

		// The size must be a whole number in text form and is taken as sp: "14" gives 14sp, while
		// "14.5" makes parseInt throw.
		if (textSize != null) textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(textSize).toFloat())
		if (textColor != null) textView.setTextColor(Color.parseColor(textColor))
		// Bold is set only when the value is "true", in any letter case.
		if (bold != null && bold.toBoolean()) textView.setTypeface(textView.typeface, Typeface.BOLD)

		//Gesture listeners
		if (clickUrl != null) {
			// The handler receives this layout rather than the text view, along with the whole
			// property map.
			textView.setOnClickListener { view: View? ->
				Library.handleClickUrl(context, this, KEY_CLICK_URL, customProperties as HashMap<String, Any>)
			}
		}

		addView(textView)
	}
}
