/*
 * Player control view with a mute toggle that sets the shared player's volume to 0 when checked
 * and 1 otherwise. The toggle's checked state is written as one byte after the parent's saved
 * state and put back on the toggle on restore.
 */
package com.quaravex.gamesshop.templates

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View.BaseSavedState

import app.video.VideoPlaybackHelper

import com.google.android.exoplayer2.ui.PlayerControlView

import de.o2.android.app.games.R

/**
 * Extends [PlayerControlView] adding mute button volume control.
 */
class DynamicGameVideoControlView : PlayerControlView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<TogglePlayerControl>(R.id.muteToggle)?.setOnCheckedChangeListener { _, isChecked ->
            VideoPlaybackHelper.player?.volume = if (isChecked) 0f else 1f
        }

    }

    /**
     * Returning false reports every media key as unhandled, so these controls never act on them.
     */
    override fun dispatchMediaKeyEvent(event: KeyEvent): Boolean = false

    class SavedState : BaseSavedState {
        var muteChecked: Boolean = false

        constructor(superState: Parcelable?) : super(superState)
        constructor(source: Parcel?) : super(source) {
            // A null parcel leaves muteChecked at its default of false.
            if(source == null){
                return
            }
            // Any nonzero byte means muted, which matches writeToParcel writing 1 or 0.
            muteChecked = source.readByte() != 0.toByte()
        }

        companion object CREATOR : Parcelable.Creator<SavedState> {
            override fun createFromParcel(parcel: Parcel): SavedState {
                return SavedState(parcel)
            }

            override fun newArray(size: Int): Array<SavedState?> = arrayOfNulls(size)
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeByte(if (muteChecked) 1 else 0)
        }
    }

    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState()
        val ss = SavedState(superState)
        // If the layout has no mute toggle, muted (true) is saved by default.
        ss.muteChecked = findViewById<TogglePlayerControl>(R.id.muteToggle)?.isChecked ?: true
        return ss
    }
    override fun onRestoreInstanceState(state: Parcelable?) {
        // A state this class did not create goes straight to the parent, and the toggle keeps its
        // current value.
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }

        val ss: SavedState = state
        super.onRestoreInstanceState(ss.superState)

        findViewById<TogglePlayerControl>(R.id.muteToggle)?.isChecked = ss.muteChecked
    }

    /**
     * Sets the mute toggle from outside, and does nothing when the layout lacks the toggle.
     */
    fun toggleMute(value: Boolean) {
        findViewById<TogglePlayerControl>(R.id.muteToggle)?.isChecked = value
    }
}
