/*
 * A game cell in a grid that builds on RenderableCellCard. Once inflated, it rounds the image
 * corners by a radius from an integer resource read as dp. Its setters take color strings for
 * title, subtitle and card background, and skip null or blank input. setData fills developerName
 * from subTitle for game content types, derives "image" from "imageUrl" when it is missing, and
 * passes a copy of the map to the superclass.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.generic.RoundingParams
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.tools.Utils
import de.o2.android.app.games.R

class RenderableCellGridGame : RenderableCellCard {
    constructor(context: Context) : super(context) {
        _init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        _init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        _init()
    }

    override fun _init() {
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // For example, a resource value of 8 becomes dpToPx(8) pixels for all four corners.
        val imageRadius = context.resources.getInteger(R.integer.cell_grid_game_corner_radius)
        val roundingParam = RoundingParams.fromCornersRadius(Utils.dpToPx(imageRadius).toFloat())
        val image = findViewById<DynamicImageView>(R.id.image_view)
        // The cast throws if the image's hierarchy is not a GenericDraweeHierarchy.
        val hierarchy = image.hierarchy as GenericDraweeHierarchy

        hierarchy.setRoundingParams(roundingParam)
    }

    fun setTitleTextColor(colorString: String?) {
        if (colorString == null || colorString.isBlank()) return
        val title = findViewById<DynamicTextView>(R.id.title)
        // Color.parseColor accepts forms like "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for unknown strings.
        title.setTextColor(Color.parseColor(colorString))
    }

    fun setSubtitleTextColor(colorString: String?) {
        if (colorString == null || colorString.isBlank()) return
        val subTitle = findViewById<DynamicTextView>(R.id.subTitle)
        subTitle.setTextColor(Color.parseColor(colorString))
    }

    fun setCardBackgroundColor(colorString: String?) {
        if (colorString == null || colorString.isBlank()) return
        // Delegates to the Int overload inherited from the card.
        setCardBackgroundColor(Color.parseColor(colorString))
    }

    override fun setData(data: HashMap<String, Any?>) {
        val contentType: Any? = data["contentType"]
        // Applies only to the three game types and only when developerName is absent; the write
        // goes into the caller's own map.
        if (contentType != null &&
            (contentType == "GAME" || contentType == "ONLINE_GAME" || contentType == "CLOUD_GAME") &&
            !data.containsKey("developerName")
            ){
            val subTitle: Any? = data["subTitle"]
            if (subTitle != null){
                data["developerName"] = subTitle
            }

        }

        // Adding "image" to a copy keeps it out of the caller's map, unlike the developerName
        // write above.
        val mapClone = HashMap<String, Any?>(data)
        if (!mapClone.containsKey("image") && mapClone.containsKey("imageUrl")) {
            mapClone["image"] = Utils.buildDefaultIconUrl(
                "${NitroApplication.getAppContext()!!.resources.getString(R.string.default_image_http_scheme)}:" + mapClone["imageUrl"]
            )
        }
        super.setData(mapClone)
    }
}
