/*
 * Shows an image card with a play button, filled from JSON and from setters. setJson stores the
 * JSON in the render delegate and reads it back. It takes the image from substructure.0.data and
 * the click arguments from data.customProperties. The button's click URL comes separately through
 * setButtonClickUrl and is read only when the button is pressed, so it may be set before or after
 * setJson.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.quaravex.nitro.Library
import com.quaravex.nitro.tools.Utils
import de.o2.android.app.games.R.id as ViewIds

class RenderableImagePlayView : RenderableConstraintLayout {

    /**
     * Read at click time by the listener from setupClick; while it is null, presses on the button
     * do nothing.
     */
    private var buttonClickUrl: String? = null

    constructor(context: Context) : super(context) {
        _init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        _init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        _init()
    }

    private fun _init() {
    }

    /**
     * With no custom properties no listener is installed. On a click the listener copies the
     * properties into a new map and adds the current click URL under clickUrl, so the map passed
     * in is left unchanged.
     */
    private fun setupClick(customProps: HashMap<String, Any>?) {
        if (customProps == null) return

        findViewById<DynamicButton>(ViewIds.btnPlay).setOnClickListener { view ->
            buttonClickUrl?.let {
                val args = HashMap(customProps)
                args["clickUrl"] = it
                Library.handleClickUrl(context, view, "clickUrl", args)
            }
        }
    }

    private fun setupImage(data: HashMap<String, Any>?) {
        // A missing data map or imageUrl key gives a null URL, which is still passed to
        // buildImageUrl with a 768 by 768 size.
        val imageUrl = data?.get("imageUrl") as String?
        val imageUrl768 = Utils.buildImageUrl(768, 768, imageUrl)
        findViewById<DynamicImageView>(ViewIds.ivMainImage).setContent(imageUrl768, false)
    }

    fun setTitle(title: String?) {
        findViewById<DynamicTextView>(ViewIds.tvTitle)?.apply { setContent(title) }
    }

    fun setSubtitle(subtitle: String?) {
        findViewById<DynamicTextView>(ViewIds.tvSubtitle)?.apply { setContent(subtitle) }
    }

    fun setHeader(header: String?) {
        findViewById<DynamicTextView>(ViewIds.tvHeader)?.apply { setContent(header) }
    }

    fun setButtonText(buttonText: String?) {
        findViewById<DynamicButton>(ViewIds.btnPlay).setContent(buttonText)
    }

    fun setButtonClickUrl(buttonClickUrl: String?) {
        this.buttonClickUrl = buttonClickUrl
    }

    override fun getEmptyView(): View? {
        return findViewById(android.R.id.empty)

    }

    override fun getRefreshView(): View {
        return this
    }

    /**
     * Left empty because the refresh view is this layout itself, so there is nothing separate to
     * show or hide.
     */
    override fun showRefreshView(show: Boolean) {
    }

    override fun setJson(json: Any?) {
        renderDelegate.setJson(json)
        val json = renderDelegate.json
        val dataCustom = Utils.getJsonElementByPath(json, "data.customProperties")
        val customProperties = dataCustom?.asJsonObject?.let { Utils.toHashMap(it, true) as HashMap<String, Any> }
        val dataMain = Utils.getJsonElementByPath(json, "substructure.0.data")
        val data = dataMain?.asJsonObject?.let { Utils.toHashMap(it, true) as HashMap<String, Any> }

        setupImage(data)
        setupClick(customProperties)
    }

}
