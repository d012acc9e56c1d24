/*
 * Gameplay video view that, after rendering, adds a caption footer with the game's icon, title, a
 * promo button and a clickable area, or hides itself when it cannot play. setData either merges
 * the first substructure entry's data and a screenshot banner into the incoming map before the
 * base class handles it, or only stores the map as videoData. extractVideoUris sets videoUri from
 * the gameplay artwork, and canRender gates the footer after onFinishRender and after rerender.
 */
package com.quaravex.gamesshop.templates

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import com.google.gson.JsonObject
import com.quaravex.nitro.Library
import com.quaravex.nitro.templates.DynamicImageView
import com.quaravex.nitro.templates.DynamicTextView
import com.quaravex.nitro.tools.UsedByReflection
import com.quaravex.nitro.tools.Utils
import de.o2.android.app.games.R
import app.render.helpers.publishEvent
import app.video.VideoPlaybackHelper

class RenderableGamePlayVideoView : BaseLargeDynamicVideoView {

    /**
     * Target of the promo button: a value with a URI scheme is opened as a click URL, and any
     * other value is dispatched by default key.
     */
    private var buttonClickUrl: String? = null
    /**
     * Parsed from a JSON string and published as an event on each button click; null when that
     * string is blank.
     */
    private var buttonTrackingConfig: HashMap<String, Any>? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onFinishInflate() {
        // position the gradient guideline from a dimension resource
        ConstraintSet().run {
            // Cloning and then applying the same set changes only the gradient guideline's percent
            // and leaves every other constraint as it is.
            clone(this@RenderableGamePlayVideoView)
            getConstraint(R.id.gradient).layout.guidePercent =
                Utils.getFloatResource(
                    R.dimen.renderable_video_view_gradient_height_percents,
                    context
                )
            applyTo(this@RenderableGamePlayVideoView)
        }
        super.onFinishInflate()
    }

    @UsedByReflection
    fun setButtonClickUrl(buttonClickUrl: String?) {
        this.buttonClickUrl = buttonClickUrl
    }

    @UsedByReflection
    fun setButtonTrackingConfig(buttonTrackingConfig: String?) {
        // Blank or null input clears the config instead of reaching Gson.
        if (buttonTrackingConfig.isNullOrBlank()) {
            this.buttonTrackingConfig = null
        } else {
            this.buttonTrackingConfig = Utils.toHashMap(
                Utils.gson.fromJson(
                    buttonTrackingConfig,
                    JsonObject::class.java
                ) as JsonObject?,
                true
            ) as HashMap<String, Any>?
        }
    }

    override fun onFinishRender() {
        super.onFinishRender()
        // Lazy rendering counts as on only when the key exists and its value reads as true, and
        // then nothing is added or hidden here.
        videoData?.let { data ->
            val lazyRendering = data.run {
                containsKey("lazyRenderingEnabled")
                        && Utils.toBoolean(get("lazyRenderingEnabled"))
            }
            if (!lazyRendering) {
                if (canRender()) {
                    addGameCaptionView()
                } else {
                    visibility = View.GONE
                }
            }
        }
    }

    override fun rerender(responseData: Any) {
        super.rerender(responseData)
        if (canRender()) {
            addGameCaptionView()
        } else {
            visibility = View.GONE
        }
    }

    /**
     * A null videoData counts as having no errorCode, so in that case the video URI alone decides.
     */
    private fun canRender(): Boolean {
        val error = videoData?.get("errorCode")
        return error == null && videoUri != null
    }

    override fun setData(data: HashMap<String, Any?>?) {
        val substructureJson = Utils.getJsonElementByPath(getJson(), "substructure")
        // With an empty substructure array the base setData is skipped and the map is only kept as
        // videoData.
        if (substructureJson.asJsonArray.size() > 0) {
            appendArticleData(data)
            // The same map is both source and target, so the banner URL is already in the data
            // when super.setData receives it.
            addGamePlayBanner(data, data)
            super.setData(data)
        } else {
            videoData = data
        }
    }

    private fun appendArticleData(appendiMap: HashMap<String, Any?>?) {
        appendiMap?.let { target ->
            val articleDataJson = Utils.getJsonElementByPath(getJson(), "substructure.0.data")
            // putAll replaces existing entries, so keys from the first substructure entry
            // overwrite same-named keys in the incoming data.
            target.putAll(Utils.toHashMap(articleDataJson as? JsonObject, true) as Map<String, Any?>)
        }
    }

    override fun extractVideoUris(data: HashMap<String, Any?>?) {
        data?.apply {
            val artworks = get("additionalArtworks") as? ArrayList<HashMap<String, Any>> ?: return
            if (Utils.isNullOrEmpty(artworks)) return
            // Only the first artwork in the "Video Gameplay Square" group is used; if none
            // matches, toUri receives null.
            val config = artworks.firstOrNull {
                it["group"] == "Video Gameplay Square"
            }
            videoUri = VideoPlaybackHelper.toUri(config?.get("url") as String?)
        }

    }

    private fun addGameCaptionView() {
        LayoutInflater.from(context).inflate(R.layout.game_play_video_caption_view, this, false).run {
            findViewById<DynamicImageView>(R.id.divIcon).run {
                val imageUrl = videoData?.get("imageUrl") as? String
                val widthInPixels = width
                val heightInPixels = height
                val imageUrlWithFormat = Utils.buildImageUrlWithFormat(imageUrl, widthInPixels, heightInPixels, "png")
                this.setContent(imageUrlWithFormat)
            }
            findViewById<DynamicTextView>(R.id.dtvTitle).setContent(videoData?.get("title"))
            this.findViewById<DynamicGamePromoButton>(com.facebook.R.id.button)
                .setOnClickListener {
                    handleButtonClick(it)
                }
            this.findViewById<View>(R.id.llClickableArea).setOnClickListener {
                val videoData = this@RenderableGamePlayVideoView.videoData
                if (videoData == null) return@setOnClickListener
                // The id found anywhere in the video data is written to its top-level id key, and
                // this changes the stored videoData itself.
                videoData["id"] = Utils.findStringRecursive("id", videoData)
                Library.handleClickUrl(
                    this@RenderableGamePlayVideoView.context,
                    it,
                    "clickUrl",
                    object : HashMap<String, Any?>(videoData) {
                        init {
                            put(
                                "clickUrl", String.format(
                                    "structureref://%s",
                                    Utils.getAppString(R.string.structure_game_details_id)
                                )
                            )
                        }
                    }
                )
            }

            // The caption was inflated without being attached, so it enters the view only through
            // setFooterView.
            this@RenderableGamePlayVideoView.setFooterView(this)
        }
    }

    private fun handleButtonClick(view: View) {
        // Tracking is published before any null check, so it happens even when there is no video
        // data or no button URL.
        publishEvent(buttonTrackingConfig)
        videoData?.apply {
            this["id"] = Utils.findStringRecursive("id", videoData)
            val buttonClickUrl = buttonClickUrl ?: return
            val targetUri = Uri.parse(buttonClickUrl)
            val scheme = targetUri.scheme
            if( scheme != null ) {
                Library.handleClickUrl(
                    context,
                    view,
                    "clickUrl",
                    HashMap(this).apply { put("clickUrl", buttonClickUrl) }
                )
            } else {
                Library.dispatchClickWithDefaultKey(
                    context,
                    buttonClickUrl,
                    view,
                    HashMap(this)
                )
            }
        }
    }

    companion object {
        const val DEFAULT_BANNER_WIDTH = 512
        const val DEFAULT_BANNER_HEIGHT = 512

        @JvmStatic
        fun addGamePlayBanner(data: Map<String, Any?>?, target: MutableMap<String, Any?>?) {
            data ?: return
            target ?: return
            getGamePlayBannerArtworkUrl(data)?.also { target["banner"] = it}
        }

        @JvmStatic
        fun getGamePlayBannerArtworkUrl(
            data: Map<String, Any?>?,
            width: Int = DEFAULT_BANNER_WIDTH,
            height: Int = DEFAULT_BANNER_HEIGHT
        ): String? {
            // Only a SCREENSHOT artwork in group "Screenshot 1" whose width and height strings
            // equal "512" matches, whatever size is requested; its templateUrl is then filled with
            // the requested size, 512 by 512 by default.
            return (data?.get("additionalArtworks") as? Collection<*>)?.firstOrNull {
                with(it as Map<*, *>) {
                    get("artworkClass") == "SCREENSHOT"
                            && get("group") == "Screenshot 1"
                            && get("width") == DEFAULT_BANNER_WIDTH.toString()
                            && get("height") == DEFAULT_BANNER_HEIGHT.toString()
                }
            }?.let {
                Utils.buildImageUrl(
                    width,
                    height,
                    (it as Map<*, *>)["templateUrl"].toString()
                )
            }
        }
    }
}
