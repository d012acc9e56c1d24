package app.video

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.Surface
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.i0_2
import com.google.android.exoplayer2.k0_2
import com.google.android.exoplayer2.n_2
import com.google.android.exoplayer2.u_2
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.y_2
import com.quaravex.gamesshop.activities.RenderableFullscreenVideoActivity
import com.quaravex.gamesshop.templates.DynamicGameVideoView
import com.quaravex.nitro.NitroApplication
import java.io.IOException
import java.lang.ref.WeakReference
import k4.a_2
import logging.Logger
import o5.i_2
import r3.b_2
import s3.d_2
import t4.p_2

object VideoPlaybackHelper {
    /**
     * The cache is created on first access to cache.
     */
    val holder = lazy { PlayerViewCache() }

    val cache: PlayerViewCache get() = holder.value

    var player: SimpleExoPlayer? = null
    /**
     * Starts muted and outlives stop(), so every new player inherits the last recorded volume
     * state.
     */
    var muteSettings = PlayerViewSettings(muteVolume = true)

    /**
     * Does nothing until play() has created a player.
     */
    fun attachView(playerView: PlayerView?) {
        val player = player ?: return
        // The old view is read before it is overwritten so that switchTargetView can move output
        // off it.
        val oldView = cache.playerView?.get()
        cache.playerView = playerView?.let { WeakReference(it) }
        (playerView as? PlayerSettingsTarget)?.setPlayerSettings(muteSettings)
        PlayerView.switchTargetView(player, oldView, playerView)
        // Detaching with null also releases the player through stop().
        if (playerView == null) {
            stop()
        }
    }

    fun toUri(url: String?): Uri? = url?.let { src ->
        val uriString = when {
            src.startsWith("http://") -> src
            else -> "https:$src"
        }
        Uri.parse(uriString)
    }

    fun openFullscreen(activity: Activity, uri: Uri, view: DynamicGameVideoView) {
        // The view is stored under uri.toString() before the activity starts, and the same uri
        // travels as the "videoUri" extra.
        cache.putView(uri, view)
        val intent = Intent(activity, RenderableFullscreenVideoActivity::class.java)
        intent.putExtra("videoUri", uri)
        activity.startActivity(intent)
    }

    fun stop() {
        Logger.logDebug("VideoPlaybackHelper: stop")
        // Clearing currentUri makes the next play() prepare the media again even if the URI is the
        // same.
        cache.currentUri = null
        // The view is detached before release so it never holds a released player.
        cache.playerView?.get()?.setPlaybackPreparer(null)
        cache.playerView?.get()?.setPlayer(null)
        cache.playerView = null
        player?.release()
        player = null
    }

    /**
     * Creates the player on first use, applying the mute state and the shared analytics listener
     * once per player instance.
     */
    fun play(source: Uri, playerView: DynamicGameVideoView, listener: k0_2.c_2?) {
        Logger.logDebug("VideoPlaybackHelper.play is called with uri = $source")

        val context = NitroApplication.instance

        if (player == null) {
            player = SimpleExoPlayer.a_2(context).a()
            player?.setVolume(if (muteSettings.muteVolume) 0f else 1f)
            player?.addAnalyticsListener(analyticsListener)
        }

        playerView.setPlaybackPreparer(androidx.constraintlayout.widget.i_2.H)
        val player = player ?: return

        // The view is attached before the same-URI check, so a new view still takes over a playing
        // video.
        attachView(playerView)

        // On a repeated URI, the listener passed in is not added.
        if (cache.currentUri == source) {
            return // The same URI, don't re-attach listeners
        }
        cache.currentUri = source
        listener?.let {
            player.addListener(it)
        }

        // Set media item and prepare playback
        val mediaItemBuilder = y_2.a_2()
        mediaItemBuilder.b = source
        val mediaItem = mediaItemBuilder.a()

        player.setMediaItem(mediaItem)

        // Configure the player
        player.prepare()
        player.setRepeatMode(1) // repeat the current item
        // Passing true lets the player handle audio focus.
        player.setAudioAttributes(d_2.f, true)
        player.setPlayWhenReady(true)
    }

    /**
     * Only the volume callback does any work: a volume of exactly 0 counts as muted, and any other
     * value counts as unmuted.
     */
    class PlayerEventListener : b_2 {
        override fun j(eventTime: b_2.a_2, volume: Float) {
            muteSettings = muteSettings.copy(muteVolume = volume == 0f)
        }

        /** UNUSED **/
        override fun A(eventTime: b_2.a_2, state: Int, totalBufferedDurationMs: Int) {}
        override fun B(eventTime: b_2.a_2, sampleRateHz: Int) {}
        override fun C(eventTime: b_2.a_2, value: Int) {}
        override fun D(eventTime: b_2.a_2) {}
        override fun E(eventTime: b_2.a_2, shuffleModeEnabled: Boolean) {}
        override fun F(eventTime: b_2.a_2) {}
        override fun G(eventTime: b_2.a_2, isLoading: Boolean) {}
        override fun H(eventTime: b_2.a_2, format: u_2) {}
        override fun I() {}
        override fun J(eventTime: b_2.a_2, outputPath: String) {}
        override fun K(eventTime: b_2.a_2, format: u_2) {}
        override fun L() {}
        override fun M(eventTime: b_2.a_2) {}
        override fun N(eventTime: b_2.a_2) {}
        override fun O(eventTime: b_2.a_2, repeatMode: Int) {}
        override fun P() {}
        override fun Q(eventTime: b_2.a_2) {}
        override fun R(eventTime: b_2.a_2, error: IOException) {}
        override fun S(eventTime: b_2.a_2, playWhenReady: Boolean, reason: Int) {}
        override fun T(eventTime: b_2.a_2, enabled: Boolean) {}
        override fun U(eventTime: b_2.a_2, reason: Int) {}
        override fun V(eventTime: b_2.a_2, mediaItem: i0_2) {}
        override fun W(eventTime: b_2.a_2, audioAttributes: d_2) {}
        override fun X() {}
        override fun Y(eventTime: b_2.a_2, videoSize: p_2) {}
        override fun Z(eventTime: b_2.a_2, audioSessionId: Int) {}
        override fun a() {}
        override fun b(eventTime: b_2.a_2, state: Int, playbackState: Int) {}
        override fun c(eventTime: b_2.a_2, error: Exception) {}
        override fun d() {}
        override fun e(
            eventTime: b_2.a_2, discontinuityReason: Int,
            oldPosition: Long, newPosition: Long
        ) {
        }

        override fun f() {}
        override fun g(eventTime: b_2.a_2) {}
        override fun h() {}
        override fun i(eventTime: b_2.a_2) {}
        override fun k(eventTime: b_2.a_2, metadata: a_2) {}
        override fun l(eventTime: b_2.a_2, playbackParameters: n_2) {}
        override fun m(eventTime: b_2.a_2) {}
        override fun n(eventTime: b_2.a_2, position: Int) {}
        override fun o(eventTime: b_2.a_2, text: String) {}
        override fun onSeekProcessed() {}
        override fun p(eventTime: b_2.a_2, totalLoadTimeMs: Int) {}
        override fun q(
            state: Int,
            eventTime: b_2.a_2
        ) {
        }

        override fun r(eventTime: b_2.a_2, shuffleModeEnabled: Boolean) {}
        override fun s(eventTime: b_2.a_2, cues: i_2) {}
        override fun t(eventTime: b_2.a_2) {}
        override fun u() {}
        override fun v(eventTime: b_2.a_2, output: Surface) {}
        override fun w(eventTime: b_2.a_2, channelCount: p_2) {}
        override fun x(eventTime: b_2.a_2) {}
        override fun y() {}
        override fun z() {}
    }

    /**
     * One shared instance is added to every player that play() creates.
     */
    val analyticsListener: PlayerEventListener = PlayerEventListener()
}
