/*
 * Builds one Button inside a frame layout from the data.customProperties of the JSON on each
 * setJson call, and removes the button from the previous bind first. An optional style name
 * resolves to a style resource that sets the button's theme, default style and layout width and
 * height; without it a plain Button is used. Text is passed through Utils.translate. An
 * onClickEvent string becomes a click listener that sends it either to URL handling or to event
 * handling, together with the other custom properties.
 */
package com.quaravex.nitro.templates

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import com.google.gson.JsonObject
import com.quaravex.nitro.Library
import com.quaravex.nitro.tools.Utils

open class RenderableButton : RenderableFrameLayout {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    companion object {
        @JvmStatic
        val KEY_STYLE = "style"

        @JvmStatic
        val KEY_ON_CLICK_EVENT = "onClickEvent"

        @JvmStatic
        val KEY_TEXT = "text"
    }

    /**
     * Set only by setJson; reading it before the first bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var button: Button

    private fun createButton(customProperties: Map<String, Any?>?): Button {
        // A missing style yields a plain Button; a style value that is not a string makes the cast
        // throw.
        val style = customProperties?.get(KEY_STYLE) as String?
            ?: return Button(context)

        return createStyledButton(style)
    }

    @SuppressLint("ResourceType")
    private fun createStyledButton(style: String): Button {
        // KEY_STYLE doubles as the resource type name; an unknown style name resolves to id 0.
        val styleId = context.resources.getIdentifier(style, KEY_STYLE, context.packageName)

        val styledAttributes = context.obtainStyledAttributes(styleId, intArrayOf(
                android.R.attr.layout_width,
                android.R.attr.layout_height))

        try {
            // An attribute the style doesn't define reads as the default 0, which is then replaced
            // below.
            var styleWidth = styledAttributes.getLayoutDimension(0, 0)
            var styleHeight = styledAttributes.getLayoutDimension(1, 0)

            if (styleWidth == 0) {
                styleWidth = LayoutParams.MATCH_PARENT
            }

            if (styleHeight == 0) {
                styleHeight = LayoutParams.WRAP_CONTENT
            }

            // The style applies both through the theme wrapper and as the default style of the
            // button.
            val button = Button(ContextThemeWrapper(context, styleId), null, styleId)
            button.layoutParams = FrameLayout.LayoutParams(styleWidth, styleHeight)

            return button
        } finally {
            // Recycling in finally frees the TypedArray even if building the button throws.
            styledAttributes.recycle()
        }
    }

    private fun handleClickEvent(clickEvent: String, customProperties: Map<String, Any>?) {
        val uri = Uri.parse(clickEvent)

        // the click parameters carry the custom properties without the click event itself
        val params = object : HashMap<String, Any>() {
            init {
                customProperties?.apply {
                    putAll(customProperties)
                    remove(KEY_ON_CLICK_EVENT)
                }

                put("clickUrl", clickEvent)
            }
        }

        // A value with a scheme, such as "scheme:rest", goes to URL handling; a bare name such as
        // "openPage" goes to event handling.
        if (uri.scheme != null) {
            Library.handleClickUrl(context, null, "clickUrl", params)
        } else {
            Library.handleClickEvent(context, clickEvent, null, params)
        }
    }

    override fun getRefreshView(): View = this

    override fun getEmptyView(): View = findViewById(android.R.id.empty)

    override fun setJson(json: Any?) {
        renderDelegate.setJson(json)

        val dataElement = Utils.getJsonElementByPath(json as JsonObject?, "data.customProperties")
        val customProperties = Utils.toHashMap(dataElement?.asJsonObject, true) as HashMap<String, Any>
        // A non-string value under either key makes its cast throw.
        val text = customProperties[KEY_TEXT] as String?
        val onClickEvent = customProperties[KEY_ON_CLICK_EVENT] as String?

        // A view that is bound again shows only the button of its newest data.
        if (::button.isInitialized) removeView(button)
        button = createButton(customProperties)

        if (text != null) {
            val translated = Utils.translate(text)
            button.text = translated
        }

        if (onClickEvent != null) {
            // The listener keeps this bind's custom properties, so a click uses the data that was
            // current when the button was built.
            button.setOnClickListener { handleClickEvent(onClickEvent, customProperties) }
        }

        addView(button)
    }
}
