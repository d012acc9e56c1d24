/*
 * A video card that shows a background image and a play button, and swaps in a shared video player
 * when it gains focus or the button is tapped. setData stores the map and extracts the video URI,
 * then onAutoplaySettingChanged sets the buttons and may start playback. initVideoViewAndPlay
 * inflates the player once, moves its play control into the root layout and starts playback
 * through VideoPlaybackHelper; the first rendered frame hides the background image.
 * VideoPlaybackHelper's player and cache.currentUri are read by this view to decide whether its
 * own video is the one playing. A footer view is pinned to the bottom, and its height sizes the
 * gradient and the bottom margins of the controls.
 */
package com.quaravex.gamesshop.templates

import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.video.VideoListener
import com.quaravex.gamesshop.managers.GamesSettingsManager
import com.quaravex.nitro.api.APIManager
import com.quaravex.nitro.event.RenderLazyViewsEvent
import com.quaravex.nitro.interfaces.Renderable
import com.quaravex.nitro.templates.ContainerTagUtils
import com.quaravex.nitro.templates.DynamicDummyView
import com.quaravex.nitro.templates.DynamicImageView
import com.quaravex.nitro.templates.RenderableConstraintLayout
import com.quaravex.nitro.templates.interfaces.Focusable
import com.quaravex.nitro.templates.interfaces.FocusableContainer
import com.quaravex.nitro.tools.Utils
import com.quaravex.nitro.tools.inflate

import de.o2.android.app.games.R

import app.codec.CodecHelper
import app.video.VideoPlaybackHelper

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class BaseLargeDynamicVideoView : RenderableConstraintLayout, com.quaravex.nitro.templates.interfaces.Focusable {
    /**
     * The last map passed to setData; rerender copies its entries into a new map.
     */
    var videoData : HashMap<String, Any?>? = null
    /**
     * Current footer; its height sets the gradient height and the control margins, and 0 is used
     * while it is null.
     */
    private var footerView: View? = null
    /**
     * Set by extractVideoUris and compared with VideoPlaybackHelper.cache.currentUri to tell
     * whether this view's video is the current one.
     */
    var videoUri : Uri? = null
    /**
     * The player's exo_play control after it has been moved into parent_layout;
     * disposeVideoViewAndStop removes it and initVideoViewAndPlay adds it back.
     */
    private var playButton: ImagePlayerControl? = null
    var playerView : DynamicGameVideoView? = null
    /**
     * True only while initPlayerView calls onAutoplaySettingChanged, so that call updates the
     * buttons without starting playback again from inside initVideoViewAndPlay.
     */
    private var initializingPlayer = false

    /**
     * Every constructor inflates the same layout and attaches it to this view.
     */
    constructor(context: Context) : super(context) {
        this.inflate(R.layout.base_large_dynamic_video_view_layout, true)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.inflate(R.layout.base_large_dynamic_video_view_layout, true)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.inflate(R.layout.base_large_dynamic_video_view_layout, true)
    }

    /**
     * ConstraintSet addresses views by id, so the footer gets a fresh one first. Inserting at
     * childCount - 1 places it just before the last child: with 4 children the footer takes index
     * 3 and the old last child moves to 4, staying drawn on top. Only the bottom, start and end
     * are constrained, so the footer keeps its own height.
     */
    private fun addFooterView(view: View) {
        val constraintSet = ConstraintSet()
        view.id = View.generateViewId()

        val parent = findViewById<ConstraintLayout>(R.id.parent_layout)
        parent.addView(view, parent.childCount - 1)
        constraintSet.clone(parent)
        constraintSet.connect(view.id, ConstraintSet.BOTTOM, parent.id, ConstraintSet.BOTTOM, 0)
        constraintSet.connect(view.id, ConstraintSet.START, parent.id, ConstraintSet.START, 0)
        constraintSet.connect(view.id, ConstraintSet.END, parent.id, ConstraintSet.END, 0)
        constraintSet.applyTo(parent)

        view.addOnLayoutChangeListener(gradientHeightController)
    }

    /**
     * Held in a field so setFooterView can remove the same instance from the old footer.
     */
    private val gradientHeightController = OnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
        showBottomGradient(view.height)
        updateControllerViewsMargin()
    }

    /**
     * Restores the image and play button, and stops the player only when the current URI is this
     * view's, then detaches the relocated play control from the layout.
     */
    private fun disposeVideoViewAndStop() {
        showVideo(false)
        if(videoUri == VideoPlaybackHelper.cache.currentUri) {
            /* only stop playback when this view's video is the one playing */
            VideoPlaybackHelper.stop()
        }
        this.findViewById<ConstraintLayout>(R.id.parent_layout).removeView(this.findViewById(R.id.exo_play))
    }

    /**
     * One-shot listener: it removes itself on the first rendered frame, so later frames do not
     * repeat the swap from image to video.
     */
    private var videoListener = object : VideoListener {

        override fun onRenderedFirstFrame() {
            VideoPlaybackHelper.player?.removeVideoListener(this)
            showVideo(true)
            updateControllerViewsMargin()
        }

        override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {}
        override fun onSurfaceSizeChanged(width: Int, height: Int) {}

    }

    /**
     * A ViewStub can be inflated only once, which is why initVideoViewAndPlay calls this only
     * while playerView is null. Width and height are both set to the display width from
     * Resources.getSystem(), so a 1080-pixel-wide display gives a 1080×1080 player.
     */
    private fun initPlayerView() {
        playerView = findViewById<ViewStub>(R.id.playerViewStub).inflate() as DynamicGameVideoView
        playerView?.let { v ->
            v.layoutParams?.let {
                it.width = Resources.getSystem().displayMetrics.widthPixels
            }
            v.layoutParams?.let {
                it.height = Resources.getSystem().displayMetrics.widthPixels
            }
        }

        playerView?.let {
            it.onPlayerAttachedChangeListener = onPlayerAttachedChangeListener

            val control = it.findViewById<DynamicGameVideoControlView>(R.id.exo_controller)
            val imagePlayerControl = control?.findViewById<ImagePlayerControl>(R.id.exo_play)

            // The control is placed at the static play image's x and y with gravity cleared, then
            // taken out of the controller and added to parent_layout.
            imagePlayerControl?.let {
                val play = findViewById<ImageView>(R.id.play)
                it.x = play.x
                it.y = play.y
                val params = it.layoutParams
                if (params is FrameLayout.LayoutParams) {
                    params.gravity = Gravity.NO_GRAVITY
                }
                it.layoutParams = params
                playButton = it
                (it.parent as? ViewGroup)?.removeView(playButton)
                val parent = findViewById<ConstraintLayout>(R.id.parent_layout)
                parent.addView(playButton)
            }
        }

        // playerView exists only now, so this call can finally set exo_pause's shouldBeDisplayed.
        val autoplay = GamesSettingsManager.instance!!.autoPlayVideo.value()
        initializingPlayer = true
        onAutoplaySettingChanged(autoplay)
        initializingPlayer = false
    }

    private val onPlayerAttachedChangeListener: DynamicGameVideoView.OnPlayerAttachedChangeListener = object : DynamicGameVideoView.OnPlayerAttachedChangeListener {
        override fun onPlayerAttachmentChanged(isAttached: Boolean) {
            // A player that is already READY or BUFFERING has frames to show, so the video is
            // shown at once; otherwise the view waits for the first frame through videoListener.
            if (isAttached) {
                val previouslyWarmedUpOrSeekedInPlayer = VideoPlaybackHelper.player?.playbackState == Player.STATE_READY || VideoPlaybackHelper.player?.playbackState == Player.STATE_BUFFERING
                if (previouslyWarmedUpOrSeekedInPlayer) {
                    showVideo(true)
                } else {
                    VideoPlaybackHelper.player?.addVideoListener(videoListener)
                }
            } else {
                // On detach the listener is removed and the background image comes back.
                VideoPlaybackHelper.player?.removeVideoListener(videoListener)
                showVideo(false)
            }
        }
    }

    private fun onAutoplaySettingChanged(autoplayEnabled: Boolean) {
        val currentUriPlayed = VideoPlaybackHelper.cache.currentUri
        val playButton : ImageView? = findViewById(R.id.play)
        // The play image shows only when autoplay is off and this view's URI is not the current
        // one. With autoplay off and currentUri equal to videoUri it stays INVISIBLE because the
        // video is already playing here; with autoplay on it is always INVISIBLE.
        val showPlayButton : Boolean = !autoplayEnabled && (currentUriPlayed == null || currentUriPlayed != videoUri)
        playButton?.visibility = if(showPlayButton) View.VISIBLE else View.INVISIBLE
        val pauseButton1: ImagePlayerControl? = playerView?.findViewById<DynamicGameVideoControlView?>(R.id.exo_controller)?.findViewById(R.id.exo_pause)
        pauseButton1?.shouldBeDisplayed = !autoplayEnabled

        // Playback starts only when autoplay is on, outside initPlayerView, while focused, and
        // when this URI is not already current.
        if (autoplayEnabled && !initializingPlayer && isInFocus() && (currentUriPlayed == null || currentUriPlayed != videoUri)) {
            this.initVideoViewAndPlay(videoUri)
        }
    }

    /**
     * Both the mute toggle and the pause control get the footer height as bottom margin, or 0 with
     * no footer.
     */
    internal fun updateControllerViewsMargin() {
        // Keep the mute and pause controls above the footer
        playerView?.findViewById<DynamicGameVideoControlView?>(R.id.exo_controller)?.findViewById<TogglePlayerControl?>(R.id.muteToggle)?.let {
            Utils.setBottomMargin(it, footerView?.height ?: 0, false)
        }
        playerView?.findViewById<DynamicGameVideoControlView?>(R.id.exo_controller)?.findViewById<ImagePlayerControl?>(R.id.exo_pause)?.let {
            Utils.setBottomMargin(it, footerView?.height ?: 0, false)
        }
    }

    /**
     * Reads the "url" entry as a string; subclasses may override this to choose the URI
     * differently.
     */
    open fun extractVideoUris(data: HashMap<String, Any?>?) {
        videoUri = VideoPlaybackHelper.toUri(data?.get("url").toString())
    }

    fun initVideoViewAndPlay(videoUri: Uri?) {
        CodecHelper.logError("initVideoViewAndPlay $videoUri")
        // Without a URI nothing is created or played.
        videoUri ?: return
        if (playerView == null) {
            initPlayerView()
        }

        // Puts the relocated play control back after disposeVideoViewAndStop has removed it.
        if (playButton?.parent == null) {
            findViewById<ConstraintLayout>(R.id.parent_layout).addView(playButton)
        }

        VideoPlaybackHelper.play(
            videoUri,
            playerView ?: throw NullPointerException(),
            object : Player.EventListener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                }
                override fun onIsLoadingChanged(isLoading: Boolean) {
                    onLoadingChanged(isLoading)
                }
                // The mute toggle is displayed only while the player is playing.
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    val pauseButton1: TogglePlayerControl? =
                        playerView?.findViewById<DynamicGameVideoControlView?>(R.id.exo_controller)
                            ?.findViewById<TogglePlayerControl?>(R.id.muteToggle)
                    pauseButton1?.shouldBeDisplayed = isPlaying
                }
                @Deprecated("Deprecated in Java")
                override fun onLoadingChanged(isLoading: Boolean) {}

            }
        )

        // Lets the first rendered frame swap the background image for the video.
        VideoPlaybackHelper.player?.addVideoListener(videoListener)


    }

    /**
     * With autoplay off, focus only shows the controller of a player view that already exists;
     * before the first play it is null and nothing happens.
     */
    override fun onCapturedFocus() {
        setInFocus(true)
        val autoPlayVideo = GamesSettingsManager.instance!!.autoPlayVideo.value()
        if (autoPlayVideo) {
            initVideoViewAndPlay(videoUri)
        } else {
            val contoller = this.playerView
            contoller?.showController()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val shimmerAnimatedView = findViewWithTag<View>("bannerCarousel")
        if (shimmerAnimatedView != null) {
            shimmerAnimatedView.visibility = INVISIBLE
        }

        // Applies the current setting first, then observes changes with this view as owner, so
        // onDetachedFromWindow can remove the observer.
        val autoPlayVideo = GamesSettingsManager.instance!!.autoPlayVideo
        onAutoplaySettingChanged(autoPlayVideo.value())
        autoPlayVideo.observeChanges(this) { value: Boolean ->
            onAutoplaySettingChanged(value)
        }
        // Event delivery is registered only for views that render lazily on an event.
        if (isLazyRenderOnEvent) {
            Utils.registerSubscriber(this)
        }
    }

    override fun onLostFocus() {
        setInFocus(false)
        disposeVideoViewAndStop()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        GamesSettingsManager.instance!!.autoPlayVideo.removeObserver(this)
        Utils.unregisterSubscriber(this)
    }

    /**
     * Content is applied before the URI is extracted, and the buttons are re-evaluated last
     * because the new URI decides whether the play image shows.
     */
    override fun setData(data: HashMap<String, Any?>?) {
        ContainerTagUtils.setContentFromMap(this, data)
        videoData = data
        extractVideoUris(videoData)
        val autoplay = GamesSettingsManager.instance!!.autoPlayVideo.value()
        onAutoplaySettingChanged(autoplay)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        id = View.generateViewId()
        // Taps are ignored while autoplay is on; otherwise playback starts and the play image is
        // hidden.
        findViewById<ImageView?>(R.id.play)?.setOnClickListener(
            object : OnClickListener { override fun onClick(view: View?) {
                val autoPlayVideo = GamesSettingsManager.instance!!.autoPlayVideo
                if (autoPlayVideo.value()) return
                initVideoViewAndPlay(videoUri)
                findViewById<ImageView?>(R.id.play)?.setVisibility(INVISIBLE)
            }
        })
    }

    /**
     * The old footer loses its listener and is removed from its parent before the new one is
     * added; passing null only removes the old footer.
     */
    fun setFooterView(view: View?) {
        footerView?.removeOnLayoutChangeListener(gradientHeightController)
        (footerView?.parent as? ViewGroup)?.removeView(footerView)
        view?.let {
            addFooterView(it)
        }
        footerView = view
    }

    /**
     * Clones the current constraints and sets the gradient's layout height to the given pixel
     * value, so it matches the footer height.
     */
    fun showBottomGradient(height: Int) {
        findViewById<DynamicDummyView>(R.id.gradient).visibility = View.VISIBLE
        val set = ConstraintSet()
        set.clone(findViewById<ConstraintLayout>(R.id.parent_layout))
        set.getConstraint(findViewById<DynamicDummyView>(R.id.gradient).id).layout.mHeight = height
        set.applyTo(findViewById<ConstraintLayout>(R.id.parent_layout))
    }

    fun showVideo(visible: Boolean) {
        findViewById<DynamicImageView>(R.id.background_image)?.visibility = if (visible) View.GONE else View.VISIBLE
        // With the video hidden, the play image shows only when autoplay is off.
        findViewById<ImageView>(R.id.play)?.visibility = if (visible || GamesSettingsManager.instance!!.autoPlayVideo.value()) View.INVISIBLE else View.VISIBLE
    }

    /**
     * When the parent is a FocusableContainer that is not in focus, nothing is loaded. Otherwise
     * the shimmer starts and the fragment is requested with the default "structure" service
     * parameters.
     */
    override fun lazyRender() {
        val parent = parent
        if (parent is FocusableContainer) {
            if (!(parent as FocusableContainer).isInFocus) {
                return
            }
        }
        findViewById<ShimmerFrameLayout>(R.id.shimmer_container).startShimmer()

        val params = APIManager.getDefaultParamsForService("structure")

        refreshWithURL(
            Utils.buildFragmentUri(rootStructureName, structureId),
            true,
            false,
            true,
            false,
            object : Renderable.RenderCallback {
                override fun onResult(obj: Any?) {
                }
            },
            params
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onRenderLazyViewsEvent(event: RenderLazyViewsEvent) {
        super.onRenderLazyViewsEvent(event)
    }

    override fun onFinishRender() {
        super.onFinishRender()
        if (isLazyRenderOnEvent) {
            findViewById<ShimmerFrameLayout>(R.id.shimmer_container).startShimmer()
        }
    }

    /**
     * The new JSON is rendered under the root structure name, and the view tagged "bannerCarousel"
     * is hidden once rendering reports a result.
     */
    override fun rerender(data: Any) {
        val json = Utils.toJsonObject(data)
        renderDelegate.setJson(json)
        render(renderDelegate.rootStructureName, object : Renderable.RenderCallback {
            override fun onResult(obj: Any?) {
                val shimmerAnimatedView = findViewWithTag<View>("bannerCarousel")
                if (shimmerAnimatedView != null) {
                    shimmerAnimatedView.visibility = INVISIBLE
                }
            }
        })
        val di = HashMap<String, Any?>()

        videoData?.let {
            di.putAll(it)
        }

        di["json"] = Utils.toHashMap(json, true)

        // The shimmer stops on this view's next layout pass; the listener removes itself first, so
        // it runs only once.
        addOnLayoutChangeListener(object : OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                v.removeOnLayoutChangeListener(this)
                findViewById<ShimmerFrameLayout>(R.id.shimmer_container).stopShimmer()
            }
        })
    }

}
