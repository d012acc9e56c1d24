/*
 * Shows an empty-state panel with an icon, a title, a description and an action button. The child
 * views are bound in onFinishInflate, and the setters and setData work only after that. setData
 * fills the content from a map via ContainerTagUtils. When the map has a buttonClickUrl, setData
 * can also give the button a gradient background built from the map and sends clicks to
 * handleActionClick; otherwise it hides the button. Clicks are throttled, may publish a tracking
 * event, and are passed to Library.handleClickUrl.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import com.quaravex.nitro.Library
import com.quaravex.nitro.analytics.publish
import com.quaravex.nitro.tools.ColorArrayProvider
import com.quaravex.nitro.tools.CornerRadiiProvider
import com.quaravex.nitro.tools.StringToFloatMapper
import com.quaravex.nitro.tools.Utils
import app.codec.CodecHelper
import de.o2.android.app.games.R
import kotlin.properties.Delegates.notNull

open class RenderableEmptyCategoryView : RenderableConstraintLayout {
    /**
     * The notNull delegates throw IllegalStateException if read before onFinishInflate assigns
     * them, so the setters below must not run earlier.
     */
    var mIconImageView: DynamicImageView by notNull()
        private set
    var mTitleTextView: DynamicTextView by notNull ()
        private set
    var mDescriptionTextView: DynamicTextView by notNull ()
        private set
    var mActionButton: DynamicButton by notNull ()
        private set
    private var mLastClickTime: Long = 0

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * setData puts the gradient on the button returned here, but it always attaches the listener
     * to, or hides, mActionButton.
     */
    open fun getActionButton(): DynamicButton {
        return mActionButton
    }

    open fun setTitle(title: String) {
        mTitleTextView.setContent(title)
    }

    open fun setDescription(description: String) {
        mDescriptionTextView.setContent(description)
    }

    open fun setIcon(icon: String) {
        mIconImageView.setContent(icon)
    }

    open fun setActionButtonTitle(title: String) {
        mActionButton.setContent(title)
    }

    open fun setBackground(name: String) {
        val d = Utils.getDrawableByName(name)
        background = d
    }

    override fun setData(data: HashMap<String, Any?>) {
        ContainerTagUtils.setContentFromMap(this, data)

        if(data.containsKey("buttonClickUrl")) {
            if(data.containsKey("buttonGradient")) {
                val mButton: DynamicButton = getActionButton();
                // The unchecked cast throws ClassCastException if buttonGradient holds something
                // other than a map, and a null value skips the styling.
                var buttonGradientMap: HashMap<String, Any?>? = data["buttonGradient"] as HashMap<String, Any?>?
                if (buttonGradientMap != null) {
                    val cornerRadius: Float? = StringToFloatMapper.parseFloat(buttonGradientMap["cornerRadius"])
                    val topStartRadius = StringToFloatMapper.parseFloat(buttonGradientMap["topStartRadius"])
                    val topEndRadius = StringToFloatMapper.parseFloat(buttonGradientMap["topEndRadius"])
                    val bottomEndRadius = StringToFloatMapper.parseFloat(buttonGradientMap["bottomEndRadius"])
                    val bottomStartRadius = StringToFloatMapper.parseFloat(buttonGradientMap["bottomStartRadius"])
                    val startColor = buttonGradientMap["startColor"]?.toString()
                    val centerColor = buttonGradientMap["centerColor"]?.toString()
                    val endColor = buttonGradientMap["endColor"]?.toString()
                    // A missing or invalid stroke colour falls back to 0
                    val strokeColor: Int = try { Color.parseColor(buttonGradientMap["strokeColor"]?.toString()) } catch (e: Throwable) { 0 }
                    val strokeWidth = StringToFloatMapper.parseFloat(buttonGradientMap["strokeWidth"]).toInt()
                    val orientation = GradientDrawable.Orientation.LEFT_RIGHT
                    val colors = ColorArrayProvider(startColor, centerColor, endColor)
                    val radii = CornerRadiiProvider(mButton, topStartRadius, topEndRadius, bottomEndRadius, bottomStartRadius)

                    val gradient = GradientDrawable()
                    gradient.setShape(GradientDrawable.RECTANGLE)
                    gradient.setColors(colors.invoke())
                    gradient.setStroke(strokeWidth, strokeColor)
                    gradient.setOrientation(orientation)
                    // A positive uniform radius overrides the per-corner ones, so cornerRadius 8
                    // gives every corner 8; a missing value or 0 uses the four corner values.
                    if (cornerRadius != null && cornerRadius > 0) {
                        gradient.setCornerRadius(cornerRadius)
                    } else {
                        gradient.setCornerRadii(radii.invoke())
                    }

                    mButton.setBackground(gradient)
                }
            }
            // The listener keeps the whole data map, so a click reads the tracking config and URL
            // as they were passed here.
            mActionButton.setOnClickListener { v -> handleActionClick(data, v) };
        } else {
            mActionButton.visibility = GONE;
        }
    }

    private fun handleActionClick(data: HashMap<String, Any?>, caller: View?) {
        // Ignore clicks that come within one second of the previous one
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        // The time is stored only for accepted clicks, so for clicks at 0, 600 and 1100 ms, the
        // 600 click is dropped and the 1100 click passes.
        mLastClickTime = SystemClock.elapsedRealtime();

        // A tracking event is built and published only when the config has both eventCategory and
        // eventTitle, and their values are converted to strings.
        var trackingMap = data.get(CLICK_TRACKING_CONFIG) as HashMap<String, Any?>?;

        if(trackingMap != null && trackingMap!!.contains("eventCategory") && trackingMap!!.contains("eventTitle")) {
            CodecHelper.buildMessage(2, null, trackingMap["eventCategory"].toString(), trackingMap["eventTitle"].toString(), null) { }.publish(1)
        }

        // The URL is not read here; Library.handleClickUrl receives the key "buttonClickUrl" with
        // the full data map.
        Library.handleClickUrl(context, mActionButton, "buttonClickUrl", data);
    }

    /**
     * The child views are looked up by id here, so the inflated layout must contain all four ids.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        mIconImageView = findViewById(R.id.empty_view_icon)
        mTitleTextView = findViewById(R.id.empty_view_title)
        mDescriptionTextView = findViewById(R.id.empty_view_description)
        mActionButton = findViewById(R.id.empty_view_button)

    }

    companion object {
        private const val CLICK_TRACKING_CONFIG: String = "clickTrackingConfig";
        private const val BUTTON_GRADIENT = "buttonGradient"
    }
}
