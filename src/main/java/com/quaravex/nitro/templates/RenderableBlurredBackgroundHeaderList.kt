/*
 * Shows a header list whose background image blurs more the further its horizontal list is
 * scrolled. setJson reads a substructure of at least two elements: cardPerPage from the list
 * element at index 0, and the image URL and image custom properties from the element at index 1.
 * onFinishRender sizes the background image from cardPerPage, imageExtraWidth and
 * imageAspectRatio, then loads the URL at that pixel size. render adds a scroll listener that sets
 * the blur radius from the first visible item's screen x, compared with the first nonzero x it
 * measured.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.github.mmin18.widget.RealtimeBlurView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.quaravex.nitro.interfaces.Renderable
import com.quaravex.nitro.templates.recyclerview.FocusAwareRecyclerView
import com.quaravex.nitro.tools.UsedByReflection
import com.quaravex.nitro.tools.Utils
import de.o2.android.app.games.R

class RenderableBlurredBackgroundHeaderList : RenderableHeaderList {
    companion object {
        /**
         * Used both as the substructure index of the list element and as the adapter position that
         * calculateBlurRadius compares with the first visible item.
         */
        private const val POSITION_LIST = 0

        private const val POSITION_IMAGE = 1
    }

    /**
     * internal states
     */
    private var imageAspectRatio: Float? = null
    /**
     * Stays null until setJson finds data.customProperties.cardPerPage; resizeImage does nothing
     * while it is null.
     */
    private var cardPerPage: Double? = null
    private var imageTemplateUrl: String? = null
    /**
     * Held in pixels; setImageExtraWidth converts its dp input.
     */
    private var imageExtraWidth: Int = 0
    /**
     * 0 means no start position has been measured yet, so the next calculateBlurRadius call
     * measures it again.
     */
    private var initialFirstItemPosition: Float = 0F

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Worked case: start x 100 and current x 40 give (1 - 40/100) * 50 = 30; once any item other
     * than position 0 is first visible, the radius is the full 50.
     */
    private fun calculateBlurRadius(): Float {
        val rrcvContent: RenderableRecyclerView = findViewById(R.id.rrcvContent)
        val position = rrcvContent.firstVisibleItemPosition
        val maxBlurRadius = 50F
        // A first item with no laid-out view holder reads as x 0, so the start stays unset and is
        // measured again on the next scroll.
        if (initialFirstItemPosition == 0F) {
            initialFirstItemPosition = getFirstItemXCoordinate().toFloat()
        }

        // Blur grows as the first item moves away from its initial x position, capped at the maximum
        return minOf(
            if (position == POSITION_LIST) {
                // Avoids dividing by a start position that is still 0 and gives no blur.
                if (initialFirstItemPosition == 0F) {
                    0F
                } else {
                    (1 - getFirstItemXCoordinate() / initialFirstItemPosition) * maxBlurRadius
                }
            } else {
                maxBlurRadius
            },
            maxBlurRadius
        )
    }

    /**
     * Returns the screen x of the first visible item, or 0 when its view holder isn't bound,
     * because the location array starts as zeros.
     */
    private fun getFirstItemXCoordinate(): Int {
        val location = IntArray(2)
        val rrcvContent: RenderableRecyclerView = findViewById(R.id.rrcvContent)
        val recyclerView: RecyclerView = rrcvContent.findViewById<FocusAwareRecyclerView>(R.id.recycleView)
        val rrcvHomePage: RenderableRecyclerView = findViewById(R.id.rrcvContent)
        val viewAtPosition: RecyclerView.ViewHolder? =
            recyclerView.findViewHolderForAdapterPosition(rrcvHomePage.firstVisibleItemPosition)
        if (viewAtPosition != null) {
            val itemView = viewAtPosition.itemView
            itemView.getLocationOnScreen(location)
        }
        return location[0]
    }

    private fun resizeImage() {
        // Both cardPerPage and the aspect ratio are needed; if either is missing, the image keeps
        // its current layout size.
        cardPerPage ?: return
        val cardPerPage = this.cardPerPage!!

        imageAspectRatio ?: return
        val imageAspectRatio = this.imageAspectRatio!!

        var width: Int = Utils.calculateItemWidth(cardPerPage)
        width += imageExtraWidth
        val image: DynamicImageView = findViewById(R.id.background_image)
        val params = image.layoutParams
        params.width = width
        // For example, width 300 px with aspect ratio 1.5 gives height 200 px.
        params.height = (width / imageAspectRatio).toInt()

        image.layoutParams = params
    }

    override fun onFinishRender() {
        super.onFinishRender()

        // Must run before the URL is built, since the URL takes its width and height from the
        // image's layout params.
        resizeImage()
        val imageView: DynamicImageView = findViewById(R.id.background_image)
        imageView.setContent(
            Utils.buildImageUrlWithFormat(
                this.imageTemplateUrl,
                findViewById<DynamicImageView>(R.id.background_image).layoutParams.width,
                findViewById<DynamicImageView>(R.id.background_image).layoutParams.height,
                "png"
            ),
            false
        )
    }

    override fun render(uid: String, cb: Renderable.RenderCallback?) {
        super.render(uid, cb)

        val replyListView: RenderableRecyclerView = findViewById(R.id.rrcvContent)
        // Each scroll event recomputes the radius from the current item position rather than
        // adding up dx.
        replyListView.setOnScrolledListener(object : OnScrolledListener {
            override fun onScrolled(view: RecyclerView, dx: Int) {
                val blurView: RealtimeBlurView = findViewById(R.id.blur_view)
                blurView.setBlurRadius(calculateBlurRadius())
            }

        })
    }

    @UsedByReflection
    fun setImageAspectRatio(value: String?) {
        if (value == null) return
        if (value.isBlank()) return

        // A value that is not blank and not numeric makes toFloat throw NumberFormatException.
        imageAspectRatio = value.toFloat()
    }

    @UsedByReflection
    fun setImageExtraWidth(value: String?) {
        if (value == null) return
        // A non-integer value is ignored, and the earlier width is kept.
        val dp = value.toIntOrNull() ?: return

        imageExtraWidth = Utils.dpToPx(dp)
    }

    override fun setJson(data: Any?) {
        super.setJson(data)

        val jsonObject = data as JsonObject?
        val substructure = jsonObject?.get("substructure") as JsonArray?
            ?: return

        // With fewer than two elements, nothing from the substructure is applied.
        if (substructure.size() < 2) {
            return
        }

        // set cardPerPage

        val listElement = substructure[POSITION_LIST]
        val cardPerPageElement = Utils.getJsonElementByPath(
            listElement.asJsonObject,
            "data.customProperties.cardPerPage"
        )
        // A missing path leaves cardPerPage null, which later skips the resize.
        cardPerPage = cardPerPageElement?.asDouble

        // set imageTemplateUrl

        val imageObject = substructure[POSITION_IMAGE].asJsonObject
        // With no data object, neither the URL nor the image custom properties are updated.
        val imageData = imageObject.get("data") as JsonObject?
            ?: return

        val urlContentElement = imageData.get("imageUrl")
        // Only a primitive imageUrl is taken; any other shape keeps the previous URL.
        if (urlContentElement is JsonPrimitive) {
            imageTemplateUrl = urlContentElement.asString
        }

        if (imageData.has("customProperties")) {
            val customProperties = imageData.getAsJsonObject("customProperties")
            Utils.applyJsonToObject(findViewById<DynamicImageView>(R.id.background_image), customProperties)
        }
    }
}
