package com.quaravex.gamesshop.templates

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatImageButton

/**
 * Image button of the player controls (exo_play, exo_pause) that can be kept hidden: the player
 * shows and hides these buttons itself, and while [shouldBeDisplayed] is false they stay GONE.
 * The image counterpart of [TogglePlayerControl].
 */
class ImagePlayerControl : AppCompatImageButton {

    /**
     * Remembers the last requested visibility so it can be restored when shouldBeDisplayed turns
     * true again.
     */
    private var _visibility = visibility
    var shouldBeDisplayed = true
        set(value) {
            field = value
            visibility = _visibility
        }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The request is stored even while the view is forced to GONE.
     */
    override fun setVisibility(visibility: Int) {
        this._visibility = visibility
        if (shouldBeDisplayed) {
            super.setVisibility(visibility)
        } else {
            super.setVisibility(View.GONE)
        }
    }
}
