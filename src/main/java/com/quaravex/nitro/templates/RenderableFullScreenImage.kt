/*
 * Shows one wide image with optional header, title and subtitle text and an optional click action.
 * It is filled from a plain map by setData, or from JSON by setJson and rerender. onFinishInflate
 * must run first: it binds the lateinit imageView that every path writes to and, outside edit
 * mode, assigns a DynamicRenderer to mRenderDelegate. Both content paths route the image URL
 * through setImage, apply an optional corner radius given in dp, and pass a property map to
 * setupClick.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.facebook.drawee.generic.RoundingParams
import com.quaravex.nitro.Library
import com.quaravex.nitro.rendering.DynamicRenderer
import com.quaravex.nitro.tools.Utils
import de.o2.android.app.games.R
import com.quaravex.gamesshop.managers.ArticleHelper
import app.codec.CodecHelper.logError

class RenderableFullScreenImage : RenderableConstraintLayout {
    lateinit var imageView: MatchParentDynamicImageView
    /**
     * When set, setData tries ArticleHelper artwork of this class first and falls back to the
     * image entry only if no artwork URL comes back.
     */
    var artworkClass: String? = null
    private fun _init() {}

    /**
     * A null URL keeps the placeholder; otherwise the URL is rebuilt through Utils.buildImageUrl
     * with 768 and half of it, 384.
     */
    private fun setImage(imageURL: String?) {
        if (imageURL != null) {
            val maxSize = 768
            val constructedURL: String = Utils.buildImageUrl(maxSize,(maxSize / 2),imageURL)
            imageView.setContent(constructedURL , true)
        }
    }

    /**
     * Acts only when the map has a non-null clickUrl, and the listener copies the map again on
     * each click. A call without clickUrl leaves any earlier listener in place.
     */
    private fun setupClick(customProperties: HashMap<String, Any>?) {
        if(customProperties != null && customProperties["clickUrl"] != null) {
            val imageView = findViewById<MatchParentDynamicImageView>(R.id.image_view)
            imageView?.setOnClickListener { view ->
                Library.handleClickUrl(context, view, "clickUrl", HashMap(customProperties))
            }
        }
    }

    override fun getEmptyView(): View? {
        return findViewById<View>(android.R.id.empty)
    }

    override fun getRefreshView(): View {
        return this
    }

    override fun initDynamicRenderer() {
        mRenderDelegate = DynamicRenderer(this, context)
    }

    /**
     * Binds imageView, so content setters must not run before inflation finishes or the lateinit
     * access throws.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        imageView = findViewById<View>(R.id.image_view) as MatchParentDynamicImageView
        imageView.setPlaceholderImage(R.drawable.ic_placeholder_image_wide)
        imageView.setFailureImage(R.drawable.ic_placeholder_image_wide)
        if (!isInEditMode) {
            initDynamicRenderer()
        }
    }

    override fun rerender(responseData: Any) {
        setJson(responseData)
    }

    /**
     * The subtitle is read from subtitle, then from subTitle, and the header falls back to the
     * title; each show flag is parsed with true as the fallback.
     */
    override fun setData(data: HashMap<String, Any>?) {
        if (data == null) return;
        val showTitle = Utils.parseBooleanValue(data["showTitle"], true)
        val showSubtitle = Utils.parseBooleanValue(data["showSubtitle"], true)
        val showHeader = Utils.parseBooleanValue(data["showHeader"], true)
        val imageTitle = data["title"] as String?
        val imageSubTitle = if(data["subtitle"] != null) data["subtitle"] else data["subTitle"]
        val header = if(data["header"] != null) data["header"] else imageTitle
        val artworkClass = this.artworkClass
        if(artworkClass != null) {
            val artworkUrl = ArticleHelper.getArtworkUrl(data,artworkClass,1.7f,2.1f,768)
            if(artworkUrl != null) {
                imageView.setContent(artworkUrl,true)
            } else {
                setImage(data["image"] as String?)
            }
        } else {
            setImage(data["image"] as String?)
        }

        val parent = this.parent
        if(parent is RenderableRecyclerView) {
            android.util.Log.e("F","R")
        }

        // Both 8 and "8" give a radius of Utils.dpToPx(8) pixels; a value whose text is not an
        // integer, such as 12.0, is skipped and keeps the current rounding.
        val imageCorners = data["imageCorners"]?.let { it.toString().toIntOrNull() }
        imageCorners?.let {
            imageView.hierarchy.roundingParams = RoundingParams.fromCornersRadius(Utils.dpToPx(it.toInt()).toFloat())
        }

        if(showHeader) findViewById<DynamicTextView>(R.id.tvHeader).setContent(header)
        if(showTitle) findViewById<DynamicTextView>(R.id.tvImageTitle).setContent(imageTitle)
        if(showSubtitle) findViewById<DynamicTextView>(R.id.tvImageSubTitle).setContent(imageSubTitle)

        // A clickUrl inside customProperties wins; otherwise the whole data map becomes the click
        // payload if it has a top-level clickUrl.
        val customProperties = data["customProperties"] as HashMap<String, Any>?
        if(customProperties != null && customProperties.containsKey("clickUrl")) {
            setupClick(customProperties)
        } else {
            setupClick(data)
        }
    }

    /**
     * Everything after the delegate call runs only when the JSON has a non-empty substructure
     * array. The image URL comes from its first entry, while the corners and the click payload
     * come from data.customProperties.
     */
    override fun setJson(json: Any?) {
        renderDelegate.setJson(json)
        val substructure = Utils.getObjectForKeyPath(renderDelegate.json, "substructure")
        if (substructure != null && substructure.isJsonArray && substructure.asJsonArray.size() > 0) {
            val data = Utils.getObjectForKeyPath(renderDelegate.json, "substructure.0.data.imageUrl")
            // asString fails for objects and arrays; the exception is only logged, so corner and
            // click setup still run.
            data?.let { jsonElement ->
                try {
                    setImage(jsonElement.asString)
                } catch (e: Exception) {
                    logError("RenderableFullScreenImage: failed to set image $jsonElement")
                }
            }
            val imageCorners = Utils.getObjectForKeyPath(renderDelegate.json, "data.customProperties")?.asJsonObject?.get("imageCorners")?.asString?.let { it.toIntOrNull() }
            imageCorners?.let {
                imageView.hierarchy.roundingParams = RoundingParams.fromCornersRadius(Utils.dpToPx(it.toInt()).toFloat())
            }

            // A missing customProperties gives null, so setupClick attaches nothing.
            val jsonElement = Utils.getObjectForKeyPath(renderDelegate.json, "data.customProperties")?.asJsonObject?.let { jsonObject ->
                Utils.toHashMap(jsonObject, true) as HashMap<String, Any>
            }
            setupClick(jsonElement)
        }
    }

    override fun showRefreshView(show: Boolean) {}

    constructor(context: Context) : super(context) {
        _init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        _init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        _init()
    }

    /**
     * Needs at least four comma-separated integers in dp, applied as start, top, end and bottom:
     * "8,4,8,4" gives start and end dpToPx(8), and top and bottom dpToPx(4). Fewer entries or
     * non-numeric text throw.
     */
    fun setPaddings(padding: String) {
        val paddings = padding.split(",").toMutableList()
        val paddingsInDp = mutableListOf<Int>()
        for(singlePadding in paddings){
            paddingsInDp.add(Utils.dpToPx(singlePadding.toInt()))
        }
        setPaddingRelative(paddingsInDp[0],paddingsInDp[1],paddingsInDp[2],paddingsInDp[3])
    }
}
