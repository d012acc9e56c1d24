package com.quaravex.gamesshop.templates

import android.animation.LayoutTransition
import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AdOverlayInfo
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import de.o2.android.app.games.R
import app.video.PlayerSettingsTarget
import app.video.PlayerViewSettings

/**
 * Video player view for the dynamic game templates with an optional click handling for the
 * fullscreen mode.
 */
class DynamicGameVideoView : PlayerView, PlayerSettingsTarget {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Callback for events related to the attached player for this [DynamicGameVideoView]
     * instance.
     *
     * @see OnPlayerAttachedChangeListener.onPlayerAttachmentChanged
     */
    var onPlayerAttachedChangeListener: OnPlayerAttachedChangeListener? = null

    /**
     * Callback for clicks on the [DynamicGameVideoView] instance.
     *
     * **Important notes about this property:**
     * - Only works for players that include a [PlayerControlView][com.google.android.exoplayer2.ui.PlayerControlView]
     *   instance.
     * - To support clicking on the fullscreen mode button, this also rebinds an on-click listener
     *   on the PlayerControlView component.
     * - Once the PlayerControlView component is visible, no clicks on the video player are dispatched.
     * - The listener is only bound while [fullscreenModeEnabled] is `true`.
     */
    var fullscreenModeClickListener: OnClickListener? = null
        set(value) {
            field = value

            // While the mode is off, the stored listener stays unbound until it is enabled.
            onFullscreenModeSettingsChanged()
        }

    /**
     * The [DynamicGameVideoView] instance ships with a dedicated interaction model for using the
     * fullscreen mode button of players.
     *
     * Define an on-click listener using [fullscreenModeClickListener] property if you enable this
     * setting. See the notes on [fullscreenModeClickListener] as well.
     */
    var fullscreenModeEnabled = false
        set(value) {
            field = value

            onFullscreenModeSettingsChanged()
        }

    /**
     * Rebinds or unbinds the controller's click listener and its visibility tracking. Both setters
     * call it, so a new listener takes effect at once while the mode is on. It requires a
     * controller with id exo_controller in the layout.
     */
    private fun onFullscreenModeSettingsChanged() {
        if (fullscreenModeEnabled) {
            findViewById<DynamicGameVideoControlView>(R.id.exo_controller).setOnClickListener(fullscreenModeClickListener)

            findViewById<DynamicGameVideoControlView>(R.id.exo_controller).removeVisibilityListener(controlVisibilityListener)
            findViewById<DynamicGameVideoControlView>(R.id.exo_controller).addVisibilityListener(controlVisibilityListener)
        }
        else {
            findViewById<DynamicGameVideoControlView>(R.id.exo_controller).setOnClickListener(null)
            setOnClickListener(null)

            findViewById<DynamicGameVideoControlView>(R.id.exo_controller).removeVisibilityListener(controlVisibilityListener)
        }
    }

    /**
     * While the controls are visible they take the clicks, so the view's own listener is dropped.
     * It is restored once they hide, so taps on the bare video still reach the fullscreen handler.
     */
    private val controlVisibilityListener = PlayerControlView.VisibilityListener {
        if (it == View.VISIBLE) {
            setOnClickListener(null) // Controls are visible, they handle the clicks
        }
        else {
            setOnClickListener(fullscreenModeClickListener)
        }
    }

    override fun getAdOverlayInfos(): List<AdOverlayInfo> {
        // No views are reported as ad overlays
        return listOf()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // `layoutTransition` is null unless the layout enables animated changes, hence the safe
        // calls. Only the appearing and disappearing animations of children are kept.
        layoutTransition?.disableTransitionType(LayoutTransition.CHANGE_APPEARING)
        layoutTransition?.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING)
        layoutTransition?.disableTransitionType(LayoutTransition.CHANGING)
    }

    override fun setPlayer(player: Player?) {
        super.setPlayer(player)

        // Runs after `super.setPlayer`, so the new player is already attached when listeners are
        // told. Passing null reports a detach.
        onPlayerAttachedChangeListener?.onPlayerAttachmentChanged(player != null)
    }

    override fun setPlayerSettings(settings: PlayerViewSettings) {
        // Of the given settings, only the mute state is applied here, through the controller.
        findViewById<DynamicGameVideoControlView>(R.id.exo_controller).toggleMute(settings.muteVolume)
    }

    /**
     * Callback for events related to the attached player for this [DynamicGameVideoView] instance.
     *
     * @see OnPlayerAttachedChangeListener.onPlayerAttachmentChanged
     */
    fun interface OnPlayerAttachedChangeListener {
        /**
         * Called when the attached player for this [DynamicGameVideoView] has changed.
         *
         * @param isPlayerAttached `true` if a player is currently attached to the view,
         * otherwise `false`.
         */
        fun onPlayerAttachmentChanged(isPlayerAttached: Boolean)
    }
}
