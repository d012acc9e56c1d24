/*
 * Shows a game cell whose favorite checkbox stays checked and turns each user toggle into an
 * unlike request. setData keeps the cell's map, and the listener sends that map through Library
 * with flag_like false and the popup setting. The width overrides tell the base cell how much room
 * the checkbox and header margin take.
 */
package com.quaravex.gamesshop.templates

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import com.facebook.R.id as ResourceIds
import de.o2.android.app.games.R.id as ViewIds
import com.quaravex.nitro.Library
import com.quaravex.nitro.tools.Utils
import androidx.core.view.MarginLayoutParamsCompat

class RenderableCellListGameLikeable : RenderableCellListGame {

    private lateinit var cbFavorite: CheckBox
    /**
     * Set only by setData; a toggle before setData reaches the listener with this unset and
     * throws.
     */
    private lateinit var data: HashMap<String, Any>
    /**
     * True unless setShowConfirmationPopup changes it; read at dispatch time, so a later change
     * applies to the next toggle.
     */
    private var showConfirmationPopup = true

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()
        cbFavorite = findViewById(ViewIds.cbFavorite)
        // Checked before the listener is attached, so this initial state does not dispatch a
        // click.
        cbFavorite.isChecked = true
        cbFavorite.setOnCheckedChangeListener(dislikingListener)
    }

    override fun setData(data: HashMap<String, Any>) {
        super.setData(data)
        this.data = data
    }

    /**
     * Sums the checkbox width, its end margin and the header view's end margin, e.g. 48 + 8 + 16 =
     * 72 px; layout params without margins add nothing.
     */
    override fun getContentOverlappingWidth(): Int {
        var width = cbFavorite.width
        val layoutParams = cbFavorite.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams)
            width += MarginLayoutParamsCompat.getMarginEnd(layoutParams)

        var container = findViewById<View>(ViewIds.game_header_view)
        val containerLayoutParams = container.layoutParams
        if (containerLayoutParams is ViewGroup.MarginLayoutParams)
            width += MarginLayoutParamsCompat.getMarginEnd(containerLayoutParams)
        return width
    }

    override fun getTitleOverlappingWidth() = getContentOverlappingWidth()
    override fun getCategoryOverlappingWidth(data: HashMap<String, Any>): Int {
        // When the title wraps to two or more lines, only the default spacing is reserved instead
        // of the checkbox width.
        if (findViewById<TextView>(ResourceIds.title).lineCount > 1)
            return resources.getDimension(de.o2.android.app.games.R.dimen.material_defaultSpacing).toInt()

        return getContentOverlappingWidth()
    }

    fun setShowConfirmationPopup(showPopup: String) {
        this.showConfirmationPopup = Utils.toBoolean(showPopup)
    }

    // The box stays checked; unliking is handled by the dispatched click.
    private val dislikingListener = CompoundButton.OnCheckedChangeListener { _, _ ->
        cbFavorite.isChecked = true
        Library.dispatchClickWithDefaultKey(context, "clickChangeLikeArticleFlag", cbFavorite, object : HashMap<String, Any>() {
            init {
                // Copied first so the two puts below override any same keys already in data.
                putAll(data)
                put("flag_like", false)
                put(SHOW_CONFIRMATION_POPUP, showConfirmationPopup)
            }
        })
    }

    companion object {

        const val SHOW_CONFIRMATION_POPUP = "showConfirmationPopup"
    }
}
