package app.gallery

import android.animation.LayoutTransition
import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.quaravex.gamesshop.templates.DynamicGameVideoView
import com.quaravex.nitro.templates.DynamicImageView
import com.quaravex.nitro.tools.Utils
import de.o2.android.app.games.R
import app.video.VideoPlaybackHelper

/**
 * Fullscreen player for one video. A banner with a play button covers the player until the first
 * frame is rendered. A back press hands playback back to the view registered for the current URI.
 */
class VideoFullscreenFragment : Fragment() {
    private var viewCache: HashMap<Int, View?>? = null
    private fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // getOrPut calls findViewById again while the stored value is null, so a lookup made
        // before the view exists is not kept. onDestroyView clears the map so views of a destroyed
        // layout are never returned.
        return viewCache!!.getOrPut(id) { view?.findViewById(id) }
    }

    var videoUri: Uri? = null
    var bannerUri: String? = null
    var isLandscape = true

    var autoPlay = true
    var playbackPosition: Long = 0

    var hasSavedState = false

    /** Whether the playback position is kept when the fragment is paused **/
    var keepPlaybackOnPause = true

    /** Whether the fragment was stopped while it was visible **/
    var wasStoppedWhenVisible = false

    var host: FullscreenHost? = null

    interface FullscreenHost : PlayerControlView.VisibilityListener
    /**
     * Starts disabled and is enabled only from onResume to onPause, so back presses are
     * intercepted only while this fragment is resumed.
     */
    inner class BackPressedCallback : OnBackPressedCallback(false) {

        var backPressed = false

        override fun handleOnBackPressed() {
            // onPause reads this flag to decide between handing playback back and stopping it.
            backPressed = true
            // Disabled before re-dispatching, otherwise activity.onBackPressed would route
            // straight back into this callback.
            isEnabled = false
            activity?.onBackPressed()
        }
    }

    val backPressedCallback = BackPressedCallback()

    private inner class PlayerAttachListener : DynamicGameVideoView.OnPlayerAttachedChangeListener{
        override fun onPlayerAttachmentChanged(playerAttached: Boolean) {
            if (playerAttached) {
                // A ready or buffering player already has frames coming, so the overlay hides at
                // once. Otherwise it waits for onRenderedFirstFrame.
                if (VideoPlaybackHelper.player?.playbackState == Player.STATE_READY || VideoPlaybackHelper.player?.playbackState == Player.STATE_BUFFERING) {
                    updateOverlayVisibility(false)
                } else {
                    VideoPlaybackHelper.player?.addVideoListener(firstFrameListener)
                }
            } else {
                // Once detached, a pending first-frame callback must not hide the overlay again.
                VideoPlaybackHelper.player?.removeVideoListener(firstFrameListener)
                updateOverlayVisibility(true)
            }
        }
    }

    private inner class FirstFrameListener : com.google.android.exoplayer2.video.VideoListener {
        override fun onVideoSizeChanged(
            width: Int,
            height: Int,
            unappliedRotationDegrees: Int,
            pixelWidthHeightRatio: Float
        ) {
        }

        override fun onRenderedFirstFrame() {
            // One-shot: removing itself first means the controller is shown once per registration.
            VideoPlaybackHelper.player?.removeVideoListener(this)
            (findCachedView(R.id.playerView) as DynamicGameVideoView).showController()
            this@VideoFullscreenFragment.updateOverlayVisibility(false)
        }

        override fun onSurfaceSizeChanged(width: Int, height: Int) {}
    }

    private val firstFrameListener = FirstFrameListener()
    private val attachListener = PlayerAttachListener()

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is FullscreenHost) {
            host = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored values mark hasSavedState, so onResume reapplies playWhenReady and the seek
        // position.
        savedInstanceState?.apply {
            hasSavedState = true
            autoPlay = getBoolean(ARG_PLAYER_AUTO_PLAY)
            playbackPosition = getLong(ARG_PLAYER_POSITION)
            wasStoppedWhenVisible = getBoolean(ARG_WAS_STOPPED_WHEN_VISIBLE)
        }

        arguments?.apply {
            videoUri = getParcelable(ARG_VIDEO_URI)
            bannerUri = getString(ARG_BANNER_URI)
            // getBoolean returns false when the key is missing, which overrides the field's
            // default of true.
            isLandscape = getBoolean(ARG_IS_LANDSCAPE)
        }

        // Listen in on the system UI back press dispatcher: but only when we are configured for onPlay (onResume)
        (activity as? ComponentActivity)?.onBackPressedDispatcher?.apply {
            // The callback is still disabled here, so registering it intercepts nothing until
            // onResume.
            addCallback(this@VideoFullscreenFragment, backPressedCallback)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_game_fullscreen_video, container, false).apply {

            // Disable certain layout transitions
            with(findViewById<ConstraintLayout>(R.id.playerViewRoot).layoutTransition) {
                // Without this, the constraint changes made in applyOrientation and the overlay
                // toggles would animate.
                this?.disableTransitionType(LayoutTransition.CHANGE_APPEARING)
                this?.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING)
                this?.disableTransitionType(LayoutTransition.CHANGING)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set the correct overlay visibility depending on the current playback state
        updateOverlayVisibility(true)

        (findCachedView(R.id.banner) as DynamicImageView).setContent(bannerUri?.let { Utils.buildImageUrl(0, 0, it) })
        (findCachedView(R.id.playerView) as DynamicGameVideoView).onPlayerAttachedChangeListener = attachListener

        // Adjust the controller title
        applyOrientation(resources.configuration.orientation)
    }

    private fun setControllerBanner(text: String?) {
        ConstraintSet().apply {
            val constraintLayout = findCachedView(R.id.playerViewRoot) as? ConstraintLayout
            // Copies the current constraints so that only the controller's ratio changes. A null
            // text clears the ratio.
            clone(constraintLayout)
            val controllerTitle = getConstraint(R.id.exo_controller)

            // Apply the aspect ratio to the controller
            controllerTitle.layout.dimensionRatio = text

            applyTo(findCachedView(R.id.playerViewRoot) as? ConstraintLayout)
        }
    }

    private fun setBannerContent(text: String?) {
        ConstraintSet().apply {
            // Apply the aspect ratio to the banner
            val constraintLayout = findCachedView(R.id.rootView) as? ConstraintLayout
            // Same clone-modify-apply as setControllerBanner, but for the banner inside rootView.
            clone(constraintLayout)

            val bannerView = findCachedView(R.id.banner) as DynamicImageView
            getConstraint(bannerView.id).layout.dimensionRatio = text

            applyTo(findCachedView(R.id.rootView) as? ConstraintLayout)
        }
    }

    /**
     * @param allowVisible is a flag that the state of the playback might allow the play button to be visible
     *  - If false, the overlay is always hidden.
     *  - Otherwise it is shown when a banner is set and the video was not stopped while visible
     */
    private fun updateOverlayVisibility(allowVisible: Boolean) {
        // The overlay shows only when the caller allows it, a banner exists and playback was not
        // stopped while visible.
        val visible = allowVisible && bannerUri != null && !wasStoppedWhenVisible
        (findCachedView(R.id.play) as ImageView).visibility = if (visible) View.VISIBLE else View.GONE
        (findCachedView(R.id.banner) as DynamicImageView).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onResume() {
        super.onResume()

        this.backPressedCallback.isEnabled = true

        (findCachedView(R.id.playerView) as DynamicGameVideoView).setControllerVisibilityListener(host)

        videoUri?.let {
            // With a null videoUri nothing is started, and the calls below act on whatever player
            // the helper already holds.
            VideoPlaybackHelper.play(it, findCachedView(R.id.playerView) as DynamicGameVideoView, null)
        }

        val player = VideoPlaybackHelper.player

        // On first display the player's own state is left alone. Only after a save or restore are
        // the captured values applied.
        if (hasSavedState) {
            player?.playWhenReady = autoPlay
            player?.seekTo(playbackPosition)
        }

        // Only STATE_READY counts here. The attach listener also treats BUFFERING as playing.
        if (player?.playbackState == Player.STATE_READY) {
            (findCachedView(R.id.playerView) as DynamicGameVideoView).showController()
            updateOverlayVisibility(false)
        } else {
            player?.addVideoListener(firstFrameListener)
            updateOverlayVisibility(true)
        }

        // Cleared after the overlay decision above, so the restored flag affects only the first
        // resume.
        wasStoppedWhenVisible = false
    }

    override fun onPause() {
        super.onPause()

        with (backPressedCallback) {
            isEnabled = false
        }

        // If the user pressed the back navigation of the system UI: Transfer the playback to the view registered for the current video
        // - Else leave the video where it is stopped and configure the next onResume() to resume at the playback position we return to here
        if (backPressedCallback.backPressed) {
            // Reset so that a later ordinary pause takes the stop branch.
            backPressedCallback.backPressed = false

            VideoPlaybackHelper.cache.currentUri?.let {
                // If no view is registered for the URI, attachView receives null.
                VideoPlaybackHelper.attachView(VideoPlaybackHelper.cache.viewsByUrl[it.toString()]?.get() as PlayerView?)

                // Clear all registered player views
                VideoPlaybackHelper.cache.viewsByUrl.clear()
            }
        } else {
            val mustBlackOutVideo = !keepPlaybackOnPause

            VideoPlaybackHelper.player?.let {
                if (mustBlackOutVideo) {
                    // With keepPlaybackOnPause off, the next resume starts from 0 but keeps the
                    // play/pause intent.
                    autoPlay = it.playWhenReady
                    playbackPosition = 0
                } else {
                    autoPlay = it.playWhenReady
                    // Clamped so a negative content position is stored as 0.
                    playbackPosition = Math.max(0, it.contentPosition)
                }
            }

            // Must come after the reads above, which need the player's live position and
            // playWhenReady.
            VideoPlaybackHelper.stop()

            (findCachedView(R.id.playerView) as DynamicGameVideoView).setControllerVisibilityListener(null)
            (findCachedView(R.id.playerView) as DynamicGameVideoView).hideController()
            updateOverlayVisibility(true)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // When the position is kept, the restored fragment starts with the overlay hidden.
        wasStoppedWhenVisible = keepPlaybackOnPause

        // If this instance resumes again without being recreated, onResume still reapplies
        // autoPlay and the position.
        hasSavedState = true
        outState.apply {
            putBoolean(ARG_PLAYER_AUTO_PLAY, autoPlay)
            putLong(ARG_PLAYER_POSITION, playbackPosition)
            putBoolean(ARG_WAS_STOPPED_WHEN_VISIBLE, wasStoppedWhenVisible)
        }
    }

    /**
     * Re-measures the video in the given target player view according to the
     * given orientation (landscape/portrait). In landscape orientation a landscape video is zoomed to fill
     * the player view, otherwise the video is fitted and may leave black boxes.
     *
     * Sets the aspect ratio of the controller and the banner depending on the orientation (landscape/portrait)
     */
    private fun applyOrientation(newOrientation: Int) {
        // Example: on a landscape screen, a landscape video zooms with no ratio and a portrait
        // video fits with the portrait ratio. On a portrait screen the video always fits, with the
        // ratio matching the video's orientation.
        if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            (findCachedView(R.id.playerView) as DynamicGameVideoView).resizeMode =
                if (isLandscape) AspectRatioFrameLayout.RESIZE_MODE_ZOOM else AspectRatioFrameLayout.RESIZE_MODE_FIT
            val text = if (isLandscape) null else getString(R.string.video_aspect_ratio_portrait)
            setControllerBanner(text)
            setBannerContent(text)
        } else {
            (findCachedView(R.id.playerView) as DynamicGameVideoView).resizeMode =
                AspectRatioFrameLayout.RESIZE_MODE_FIT
            val text = getString(if (isLandscape) R.string.video_aspect_ratio_landscape else R.string.video_aspect_ratio_portrait)
            setControllerBanner(text)
            setBannerContent(text)
        }
    }

    /**
     * Called only when the activity handles configuration changes itself. Otherwise onViewCreated
     * applies the orientation on recreation.
     */
    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)
        applyOrientation(configuration.orientation)
    }

    override fun onDetach() {
        super.onDetach()

        // Drops the activity reference once detached.
        host = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache?.clear()
    }

    companion object {
        const val ARG_BANNER_URI = "bannerUri"
        const val ARG_VIDEO_URI = "videoUri"
        const val ARG_IS_LANDSCAPE = "isLandscape"

        const val ARG_PLAYER_AUTO_PLAY = "player.autoPlay"
        const val ARG_PLAYER_POSITION = "player.position"
        const val ARG_WAS_STOPPED_WHEN_VISIBLE = "wasStoppedWhenVisible"

        /**
         * Values go into arguments so they survive fragment recreation.
         */
        fun newInstance(videoUri: Uri?, bannerUri: String?, isLandscape: Boolean) = VideoFullscreenFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_VIDEO_URI, videoUri)
                putString(ARG_BANNER_URI, bannerUri)
                putBoolean(ARG_IS_LANDSCAPE, isLandscape)
            }
        }
    }
}
