/*
 * Renders a group header row with a title and a more button whose click opens a target built from
 * separately set values. The setters only store the click URL, navigation, category id and
 * automated flag. The payload map is built when the button is clicked, so the setters may be
 * called in any order before that. setData keeps the raw data map, applies it through
 * ContainerTagUtils, and that map is merged last into the click payload.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.quaravex.nitro.Library
import com.quaravex.nitro.tools.Utils
import de.o2.android.app.games.R
import app.codec.CodecHelper.logError

@Suppress("unused")
class RenderableHeader : RenderableConstraintLayout {

    companion object {
        private const val CLICK_KEY = "clickKey"
        private const val NAVIGATION_KEY = "navigation"
    }

    private var automated: Boolean = false
    private var mData: HashMap<String, Any>? = null
    private var buttonClickUrl: String = ""
    private var buttonClickNavigation: String = ""
    private var categoryId: String = ""

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()
        val groupButtonMore = findViewById<DynamicButton>(R.id.tvGroupButtonMore)
        // Visibility is saved and restored so the button keeps whatever visibility it had before
        // setContent.
        val visibility = groupButtonMore.visibility
        groupButtonMore.setContent(resources.getString(R.string.moreText))
        groupButtonMore.visibility = visibility
        groupButtonMore.setOnClickListener { view ->
            val userInfo = object : HashMap<String, Any>() {
                init {
                    put(CLICK_KEY, buttonClickUrl)
                    put(NAVIGATION_KEY, buttonClickNavigation)
                    val addedQueryAsKey = if (automated) "query" else "id"
                    put(addedQueryAsKey, categoryId)
                    mData?.let {
                        putAll(it)
                    }
                }
            }
            Library.handleClickUrl(context, view, CLICK_KEY, userInfo)
        }
    }

    /**
     * Parsed with false as the fallback.
     */
    fun setAutomated(automated: String) {
        this.automated = Utils.parseBooleanString(automated, false)
    }

    fun setButtonClickNavigation(buttonClickNavigation: String) {
        this.buttonClickNavigation = buttonClickNavigation
    }

    fun setButtonClickUrl(buttonClickUrl: String) {
        this.buttonClickUrl = buttonClickUrl
    }

    /**
     * Unlike setTitle, the button text goes through Utils.getLocalizedText.
     */
    fun setButtonText(buttonText: String) {
        val buttonTextView = findViewById<View>(R.id.tvGroupButtonMore) as Button
        buttonTextView.text = Utils.getLocalizedText(buttonText)
    }

    /**
     * Color.parseColor throws IllegalArgumentException for an unknown colour string; it is logged
     * and the previous colour stays.
     */
    fun setButtonTextColor(tvGroupButtonMoreColor: String) {
        try {
            val buttonTextView = findViewById<View>(R.id.tvGroupButtonMore) as Button
            buttonTextView.setTextColor(Color.parseColor(tvGroupButtonMoreColor))
        } catch (e: IllegalArgumentException) {
            logError("Error while setButtonTextColor in the RenderableHeader, error: ${e.message}")
        }
    }

    fun setCategoryId(categoryId: String) {
        this.categoryId = categoryId
    }

    /**
     * The map is kept for the more-button click payload as well as handed to ContainerTagUtils.
     */
    override fun setData(data: HashMap<String, Any>) {
        mData = data
        ContainerTagUtils.setContentFromMap(this, data)
    }

    fun setTitle(title: String) {
        val headerTextView = findViewById<View>(R.id.tvGroupName) as TextView
        headerTextView.text = title
    }

    fun setTitleTextColor(tvGroupTitleColor: String) {
        try {
            val headerTextView = findViewById<View>(R.id.tvGroupName) as TextView
            headerTextView.setTextColor(Color.parseColor(tvGroupTitleColor))
        } catch (e: IllegalArgumentException) {
            logError("Error while setHeaderTextColor in the RenderableHeader, error: ${e.message}")
        }
    }
}
