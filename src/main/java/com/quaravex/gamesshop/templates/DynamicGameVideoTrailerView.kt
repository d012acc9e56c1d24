/*
 * A frame layout that shows a trailer banner (background image and play button) and swaps it for a
 * shared video player when the view gains focus or the play button is tapped. setContent stores
 * the video URI and sizes the view's width from its height. Focus capture or a play click runs
 * initVideoViewAndPlay, which inflates the player stub on first use and starts playback through
 * VideoPlaybackHelper. The banner hides once a first frame renders, or when the player attaches
 * already ready or buffering. It returns on focus loss or player detach, and an autoplay setting,
 * observed while attached, decides whether focus starts playback.
 */
package com.quaravex.gamesshop.templates

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.view.ViewStub
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.view.ViewCompat
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.video.VideoListener
import com.quaravex.gamesshop.managers.GamesSettingsManager
import com.quaravex.nitro.templates.DynamicImageView
import com.quaravex.nitro.templates.DynamicView
import com.quaravex.nitro.templates.interfaces.Focusable
import com.quaravex.nitro.templates.DynamicViewContent
import com.quaravex.nitro.tools.inflate

import de.o2.android.app.games.R

import java.util.HashMap

import com.quaravex.gamesshop.managers.ArticleHelper
import app.video.VideoPlaybackHelper

class DynamicGameVideoTrailerView : FrameLayout,
    DynamicView, com.quaravex.nitro.templates.interfaces.Focusable {

    /**
     * Set by the focus container; isFocusHandlingEnabled also requires the view to be visible.
     */
    private var _focusHandlingEnabled = false

    /**
     * True from onCapturedFocus until onLostFocus; an autoplay change starts playback only while
     * this is set.
     */
    private var _isInFocus = false

    /**
     * Null until the player stub is inflated on first playback, then reused for later plays.
     */
    private var playerView: DynamicGameVideoView? = null

    /**
     * The value is kept even before the player exists; initPlayerView applies it once the player
     * view is inflated.
     */
    var fullscreenModeEnabled: Boolean = false
        set(shouldDisplay) {
            field = shouldDisplay
            updateFullscreenSettings()
        }

    /**
     * The default listener does nothing until a URI is set and the player is inflated. It marks
     * fullscreen as launched so that losing focus doesn't stop playback, and it requires the
     * view's context to be an Activity for the cast.
     */
    var fullscreenModeClickListener: View.OnClickListener = View.OnClickListener {
        val movie = videoUri ?: return@OnClickListener
        val playerView = playerView ?: return@OnClickListener

        fullscreenLunched = true
        VideoPlaybackHelper.openFullscreen(context as Activity, movie, playerView)
    }
        set(value) {
            // A replacement listener is forwarded to the player view at once, or later by
            // initPlayerView.
            field = value
            updateFullscreenSettings()
        }

    private var videoUri: Uri? = null
    /**
     * Cleared on each focus capture; while set, disposeVideoViewAndStop leaves the banner and
     * playback alone.
     */
    var fullscreenLunched: Boolean = false

    constructor(context: Context) : super(context) {
        // Each constructor inflates the same layout into this view, which supplies the play
        // button, the background image and the player stub.
        this.inflate(R.layout.dynamic_game_video_trailer_layout, true)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.inflate(R.layout.dynamic_game_video_trailer_layout, true)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        this.inflate(R.layout.dynamic_game_video_trailer_layout, true)
    }

    private val onPlayerAttachedChangeListener =
        object : DynamicGameVideoView.OnPlayerAttachedChangeListener {
            override fun onPlayerAttachmentChanged(isPlayerAttached: Boolean) {
                if (isPlayerAttached) {

                    // This is true unless a player exists and is READY or BUFFERING. In that case
                    // the banner can go now; otherwise it waits for the first rendered frame.
                    if ((VideoPlaybackHelper.player == null
                            || VideoPlaybackHelper.player?.playbackState != Player.STATE_READY)
                        && (VideoPlaybackHelper.player == null
                            || VideoPlaybackHelper.player?.playbackState != Player.STATE_BUFFERING)
                    ) {
                        //video isn't playing now so add video listener for showing view update
                        VideoPlaybackHelper.player?.addVideoListener(videoListener)
                    } else {
                        //video is ready or buffering, so hide the banner
                        showBanner(false)
                    }
                } else {
                    // Dropping the pending first-frame listener keeps a later frame from hiding
                    // this view's banner after the player has left it.
                    VideoPlaybackHelper.player?.removeVideoListener(videoListener)
                    showBanner(true)
                }
            }
        }

    private fun initPlayerView() {
        // A ViewStub inflates only once, which is why initVideoViewAndPlay calls this only while
        // playerView is null.
        val stub = findViewById<ViewStub>(R.id.playerViewStub)
        playerView = (stub.inflate() as DynamicGameVideoView).also {
            it.onPlayerAttachedChangeListener = onPlayerAttachedChangeListener
        }
        // Applies fullscreen values that were assigned before the player view existed.
        updateFullscreenSettings()
        // The pause button is shown only when autoplay is off. Playback is started by the caller.
        val autoplay = GamesSettingsManager.instance!!.autoPlayVideo.value()
        playerView?.findViewById<DynamicGameVideoControlView>(R.id.exo_controller)
            ?.findViewById<ImagePlayerControl>(R.id.exo_pause)?.shouldBeDisplayed = !autoplay
    }

    private fun initVideoViewAndPlay() {
        // Without a URI from setContent, nothing plays.
        val movie = videoUri ?: return
        // The banner also stays up while BUFFERING, since only READY skips it here.
        if (VideoPlaybackHelper.player == null
            || VideoPlaybackHelper.player?.playbackState != Player.STATE_READY
        ) {
            //video isn't playing now so set banner
            showBanner(true)
        }
        if (playerView == null) {
            initPlayerView()
        }
        playerView?.showController()
        // playerView is non-null here because initPlayerView has just assigned it. The mute toggle
        // is shown only while the player is actually playing.
        VideoPlaybackHelper.play(movie, playerView!!, object : Player.EventListener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                //playerView->controllerView->muteToggle->setShouldBeDisplayed(isPlaying)
                playerView?.findViewById<DynamicGameVideoControlView>(R.id.exo_controller)
                    ?.findViewById<TogglePlayerControl>(R.id.muteToggle)
                    ?.shouldBeDisplayed = isPlaying
            }
        })
        // Registering here lets onRenderedFirstFrame hide the banner once video appears.
        VideoPlaybackHelper.player?.addVideoListener(videoListener)
    }

    private val videoListener: VideoListener =
        object : VideoListener {
            override fun onVideoSizeChanged(
                width: Int, height: Int, unappliedRotationDegrees: Int,
                pixelWidthHeightRatio: Float
            ) {
            }

            override fun onSurfaceSizeChanged(width: Int, height: Int) {}
            override fun onRenderedFirstFrame() {
                // One-shot: the listener removes itself so that later frames and other views are
                // unaffected.
                VideoPlaybackHelper.player?.removeVideoListener(this)
                showBanner(false)
            }
        }

    /**
     * Called by the settings observer. Playback restarts only if autoplay was switched on, this
     * view is focused and the cached current URI is not this view's URI, so a trailer that is
     * already cached isn't restarted.
     */
    private fun onAutoplaySettingChanged(autoplay: Boolean) {
        playerView?.findViewById<DynamicGameVideoControlView>(R.id.exo_controller)
            ?.findViewById<ImagePlayerControl>(R.id.exo_pause)?.shouldBeDisplayed = !autoplay

        val currentUri = VideoPlaybackHelper.cache.currentUri
        if (autoplay
            && _isInFocus
            && (currentUri == null || currentUri != videoUri)
        ) {
            initVideoViewAndPlay()
        }
    }

    internal fun showBanner(shouldDisplay: Boolean) {
        // The banner is the play button together with the background image, and both always share
        // one visibility.
        findViewById<ImageView>(R.id.play).visibility = if (shouldDisplay) View.VISIBLE else View.GONE
        findViewById<DynamicImageView>(R.id.background_image).visibility = if (shouldDisplay) View.VISIBLE else View.GONE
    }

    private fun updateFullscreenSettings() {
        playerView?.fullscreenModeEnabled = fullscreenModeEnabled
        playerView?.fullscreenModeClickListener = fullscreenModeClickListener
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The observer is keyed by this view and removed on detach, so only attached views react
        // to setting changes.
        GamesSettingsManager.instance!!.autoPlayVideo.observeChanges(this) { o ->
            onAutoplaySettingChanged(o as Boolean)
        }
    }

    override fun onCapturedFocus() {
        _isInFocus = true
        // A fresh focus clears the fullscreen flag, so a later loss of focus stops playback again.
        fullscreenLunched = false
        val autoplayEnabled = GamesSettingsManager.instance!!.autoPlayVideo.value()
        if (autoplayEnabled) {
            initVideoViewAndPlay()
        } else {
            // Without autoplay, only the controls are shown, and the user starts playback with the
            // play button.
            playerView?.showController()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        GamesSettingsManager.instance!!.autoPlayVideo.removeObserver(this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<ImageView>(R.id.play).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val autoplayEnabled = GamesSettingsManager.instance!!.autoPlayVideo.value()
                // With autoplay on, playback is driven by focus, so the click is ignored.
                if (autoplayEnabled) {
                    return
                }
                initVideoViewAndPlay()
            }
        })
    }

    override fun onLostFocus() {
        _isInFocus = false
        disposeVideoViewAndStop()
    }

    private fun disposeVideoViewAndStop() {
        // This is skipped after fullscreen was launched from this view, so the fullscreen player
        // keeps running.
        if (!fullscreenLunched) {
            showBanner(true)
            VideoPlaybackHelper.stop()
        }
    }

    override fun setContent(content: Any?) {
        // Null content returns with no change, and a non-null value that isn't a HashMap throws
        // ClassCastException from the cast.
        val nonNullContent = content as HashMap<String, Any?>? ?: return

        findViewById<DynamicImageView>(R.id.background_image).setContent(nonNullContent["imageUrl"])

        //prepare layoutParams
        if (!ViewCompat.isLaidOut(this) || isLayoutRequested) {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    // Wide artwork gives a 16:9 width, so a height of 360 becomes 640. Otherwise
                    // the ratio is 9:16, so 360 × 0.5625 = 202.5, which truncates to 202.
                    val rate = if (ArticleHelper.isWideArtwork(nonNullContent)) 16f / 9f else 9f / 16f
                    layoutParams.width = (height * rate).toInt()
                    requestLayout()
                }
            })

        } else {
            val rate = if (ArticleHelper.isWideArtwork(nonNullContent)) 16f / 9f else 9f / 16f
            layoutParams.width = (height * rate).toInt()
            requestLayout()
        }

        // Only the URI is stored; playback starts later, on focus or on a play click.
        videoUri = VideoPlaybackHelper.toUri(nonNullContent["url"]?.toString())
    }

    override fun getTranslatedStringById(stringResId: Int): String {
        return DynamicViewContent.translateById(this, stringResId)
    }

    override fun setFocusHandlingEnabled(enabled: Boolean) {
        this._focusHandlingEnabled = enabled
    }

    override fun isFocusHandlingEnabled(): Boolean {
        // A view that is INVISIBLE or GONE reports focus handling as disabled even if it was
        // enabled.
        return _focusHandlingEnabled && visibility == View.VISIBLE
    }

    /**
     * Shows the banner and pulses the play button: it fades in over 500 ms, fades out over the
     * next 500 ms, and repeats.
     */
    fun showLoading() {
        showBanner(true)
        val playButtonView = findViewById<ImageView>(R.id.play)
        val fadeIn = AlphaAnimation(0.0f, 1.0f)
        fadeIn.interpolator = DecelerateInterpolator()
        fadeIn.duration = 500

        val fadeOut = AlphaAnimation(1.0f, 0.0f)
        fadeOut.interpolator = AccelerateInterpolator()
        fadeOut.startOffset = 500
        fadeOut.duration = 500

        val animation = AnimationSet(false)
        animation.addAnimation(fadeIn)
        animation.addAnimation(fadeOut)
        // -1 equals Animation.INFINITE, so the pulse runs until hideLoading clears it.
        animation.repeatCount = -1
        playButtonView.startAnimation(animation)
    }

    fun hideLoading(retainBanner: Boolean) {
        findViewById<ImageView>(R.id.play).clearAnimation()
        // retainBanner decides whether the banner stays visible after the pulse stops.
        showBanner(retainBanner)
    }
}
