/*
 * Binds a banner cell. It turns the data's imageUrl into a URL sized to this view, stores it under
 * "image" and fills the tagged children from the map. If customProperties holds a buttonText
 * entry, it also reveals a localized button label. Placeholder and failure images are set once
 * after inflation.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.quaravex.nitro.tools.Utils
import de.o2.android.app.games.R

class RenderableCellThemeBanner : RenderableConstraintLayout, RenderableCell {
    constructor(context: Context) : super(context) {
        _init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        _init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        _init()
    }

    /**
     * Both placeholder and failure use the same wide drawable; the ?. calls do nothing when the
     * layout has no image_view.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        findViewById<DynamicImageView>(R.id.image_view)?.setPlaceholderImage(
            R.drawable.ic_placeholder_image_wide)
        findViewById<DynamicImageView>(R.id.image_view)?.setFailureImage(
            R.drawable.ic_placeholder_image_wide)
    }

    override fun setData(data: HashMap<String, Any>) {
        // Uses the view's current width and height, which are both 0 if the view has not been laid
        // out yet.
        val imageUrl = Utils.buildImageUrl(width, height, data["imageUrl"].toString())
        // Writes into the caller's map before setContentFromMap reads it, so the caller sees the
        // added "image" entry afterwards.
        data["image"] = imageUrl
        ContainerTagUtils.setContentFromMap(this, data)

        // The button keeps its layout visibility unless customProperties, which must be a HashMap
        // or the cast throws, holds a non-null buttonText.
        data["customProperties"]?.let { customProperties ->
            val buttonTextName = (customProperties as HashMap<*, *>)[BUTTON_TEXT]

            buttonTextName?.let {
                val buttonText = Utils.getLocalizedText(buttonTextName)
                findViewById<TextView>(R.id.button_text).text = buttonText
                findViewById<TextView>(R.id.button_text).visibility = View.VISIBLE
            }
        }
    }

    private fun _init() {

    }

    companion object {
        @JvmStatic
        val BUTTON_TEXT = "buttonText"
    }


}
