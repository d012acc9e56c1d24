/*
 * Binds a cell with an action text and an action image from a data map. setData first lets
 * ContainerTagUtils fill the tagged children from the map. It then shows the image from a drawable
 * name, gives text and image one shared click listener for actionClickUrl, and colors both from a
 * color name.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.quaravex.nitro.Library
import com.quaravex.nitro.tools.Utils
import de.o2.android.app.games.R

class RenderableCellAction : RenderableConstraintLayout {
    companion object {
        private const val ACTION_IMAGE = "actionImage"
        private const val ACTION_CLICK_URL = "actionClickUrl"
        private const val ACTION_COLOR = "actionColor"
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    private fun setActionClickUrl(customProperties: HashMap<String, Any?>) {
        // The listener passes the whole map and the key name, not the URL value, to
        // Library.handleClickUrl.
        val onClickListener = OnClickListener { v ->
            Library.handleClickUrl(context, v, ACTION_CLICK_URL, customProperties)
        }

        val actionText = findViewById<DynamicTextView>(R.id.actionText)
        actionText.setOnClickListener(onClickListener)

        val actionImage = findViewById<AppCompatImageView>(R.id.actionImage)
        actionImage.setOnClickListener(onClickListener)
    }

    private fun setActionColor(colorName: String) {
        // An unknown color name gives 0, which is fully transparent, so both text and image tint
        // disappear.
        val colorInt = Utils.getColorByName(colorName) ?: 0

        val actionText = findViewById<DynamicTextView>(R.id.actionText)
        actionText.setTextColor(colorInt)

        val actionImage = findViewById<AppCompatImageView>(R.id.actionImage)
        actionImage.imageTintList = ColorStateList.valueOf(colorInt)
    }

    override fun setData(data: HashMap<String, Any?>) {
        ContainerTagUtils.setContentFromMap(this, data)

        // actionImage
        data[ACTION_IMAGE]?.apply {
            val actionImage = findViewById<AppCompatImageView>(R.id.actionImage)
            // Visibility is only ever set to VISIBLE here; a later bind without actionImage leaves
            // it as it was.
            actionImage.visibility = View.VISIBLE
            actionImage.setImageResource(Utils.getDrawableResourceId(data[ACTION_IMAGE].toString()))
        }
        // actionClickUrl
        if (data[ACTION_CLICK_URL] != null) {
            // Without actionClickUrl, no listener is set, and any listener from an earlier bind
            // stays.
            setActionClickUrl(data)
        }

        // actionColor
        data[ACTION_COLOR]?.apply {
            // toString lets a non-string value still be looked up by its string form.
            setActionColor(data[ACTION_COLOR].toString())
        }
    }
}
