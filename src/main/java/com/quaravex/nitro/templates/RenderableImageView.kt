/*
 * Shows one image whose drawable, style and click target all come from the customProperties object
 * of its bound JSON. Each setJson call builds a fresh DynamicImageView, so a new style can take
 * effect, and adds it to the layout after the old one is removed.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.gson.JsonObject
import com.quaravex.nitro.Library
import com.quaravex.nitro.tools.Utils
import app.render.helpers.ViewAttributeApplier
import androidx.appcompat.view.ContextThemeWrapper

class RenderableImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RenderableCoordinatorLayout(context, attrs, defStyleAttr) {

    private lateinit var imageView: DynamicImageView

    companion object {
        @JvmStatic
        var KEY_ICON = "icon"
            private set
        @JvmStatic
        var KEY_STYLE = "style"
            private set
        @JvmStatic
        var KEY_CLICK_URL = "clickUrl"
            private set
    }

    override fun setJson(json: Any) {
        renderDelegate.setJson(json)

        val dataCustom = Utils.getJsonElementByPath(json as JsonObject, "data.customProperties")
        val customProperties = Utils.toHashMap(dataCustom?.asJsonObject, true)
        val icon = customProperties[KEY_ICON] as String?
        val style = customProperties[RenderableTextView.KEY_STYLE] as String?
        val clickUrl = customProperties[KEY_CLICK_URL] as String?

        // A view that is bound again shows only the image of its newest data.
        if (::imageView.isInitialized) removeView(imageView)
        // A style name is looked up as a resource of type style in the app package, and the theme
        // wrapper and the defStyle argument both use that id. For example, style CardIcon finds
        // the style resource of that name, while an unknown name gives id 0.
        imageView = when {
            style == null -> DynamicImageView(context)
            else -> {
                val styleId = context.resources.getIdentifier(style, KEY_STYLE, context.packageName)
                val contextWrapper = ContextThemeWrapper(context, styleId)
                DynamicImageView(contextWrapper, null, styleId)
            }
        }

        icon?.let {
            imageView.setContent(Utils.getDrawableByName(it))
        }

        // The handler receives the whole layout as the view and every custom property, clickUrl
        // among them. No listener is set when clickUrl is absent.
        if (clickUrl != null) {
            imageView.setOnClickListener(object : OnClickListener {
                override fun onClick(view: View) {
                    @Suppress("UNCHECKED_CAST") Library.handleClickUrl(
                        context, this@RenderableImageView, KEY_CLICK_URL,
                        customProperties as HashMap<String, Any>
                    )
                }
            })
        }

        addView(imageView)
    }

    fun setTemplateHeight(height: String) = ViewAttributeApplier.setHeightDimen(this, height)

    fun setTemplateWidth(width: String) = ViewAttributeApplier.setWidthDimen(this, width)

}
