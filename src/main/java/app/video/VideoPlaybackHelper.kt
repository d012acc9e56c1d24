/*
 * Keeps one app-wide ExoPlayer and moves it between player views. play creates the player on
 * demand and attaches the view. Only when the URI differs from the last one does play swap the
 * event listener and load the new item, looping it and starting automatically. Attaching a null
 * view, or calling stop, releases the player and clears the cache. muteSettings follows player
 * volume changes through analyticsListener and is pushed to views that accept settings.
 */
package app.video

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.Surface
import app.codec.CodecHelper
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ui.PlayerView
import com.quaravex.gamesshop.activities.RenderableFullscreenVideoActivity
import com.quaravex.gamesshop.templates.DynamicGameVideoView
import com.quaravex.nitro.NitroApplication
import java.lang.ref.WeakReference

object VideoPlaybackHelper {
    val holder = lazy { PlayerViewCache() }

    val cache: PlayerViewCache get() = holder.value

    var player: SimpleExoPlayer? = null
    private var listener: Player.EventListener? = null
    var muteSettings = PlayerViewSettings(muteVolume = true)

    fun attachView(playerView: PlayerView?) {
        // Without a player there is nothing to move, so the view is not recorded.
        val player = player ?: return
        val oldView = cache.playerView?.get()
        cache.playerView = playerView?.let { WeakReference(it) }
        (playerView as? PlayerSettingsTarget)?.setPlayerSettings(muteSettings)
        // Moves the player's output from the previously cached view to the new one.
        PlayerView.switchTargetView(player, oldView, playerView)
        if (playerView == null) {
            stop()
        }
    }

    fun toUri(url: String?): Uri? = url?.let { src ->
        val uriString = when {
            // A scheme-relative value starting with // gets https: in front, http and https values
            // pass through, and a null url yields null.
            src.startsWith("http://") -> src
            src.startsWith("https://") -> src
            else -> "https:$src"
        }
        Uri.parse(uriString)
    }

    fun openFullscreen(activity: Activity, uri: Uri, view: DynamicGameVideoView) {
        // Stored under uri.toString(), the same URI that is sent as the videoUri extra.
        cache.putView(uri, view)
        val intent = Intent(activity, RenderableFullscreenVideoActivity::class.java)
        intent.putExtra("videoUri", uri)
        activity.startActivity(intent)
    }

    fun stop() {
        CodecHelper.logDebug("VideoPlaybackHelper: stop")
        cache.currentUri = null
        cache.playerView?.get()?.setPlaybackPreparer(null)
        cache.playerView?.get()?.setPlayer(null)
        cache.playerView = null
        player?.release()
        player = null
        listener = null
    }

    fun play(source: Uri, playerView: DynamicGameVideoView, listener: Player.EventListener?) {
        CodecHelper.logDebug("VideoPlaybackHelper.play is called with uri = $source")

        val context = NitroApplication.instance

        if (player == null) {
            player = SimpleExoPlayer.Builder(context).build()
            // A new player starts at volume 0 or 1 according to the current mute setting.
            player?.setVolume(if (muteSettings.muteVolume) 0f else 1f)
            player?.addAnalyticsListener(analyticsListener)
        }

        // The lambda reads the field when it is called, so it prepares whichever player exists at
        // that time.
        playerView.setPlaybackPreparer { this.player?.prepare() }
        val player = player ?: return

        // This runs before the URI check, so a repeat call for the same URI still moves playback
        // to this view.
        attachView(playerView)

        if (cache.currentUri == source) {
            return // The same URI, don't re-attach listeners
        }
        cache.currentUri = source
        // Only the listener of the current video hears the player.
        this.listener?.let { player.removeListener(it) }
        this.listener = listener
        listener?.let {
            player.addListener(it)
        }

        // Set media item and prepare playback
        val mediaItemBuilder = MediaItem.Builder()
        mediaItemBuilder.setUri(source)
        val mediaItem = mediaItemBuilder.build()

        player.setMediaItem(mediaItem)

        // Configure the player
        player.prepare()
        player.setRepeatMode(Player.REPEAT_MODE_ONE) // repeat the current item
        // Passing true lets the player manage audio focus itself.
        player.setAudioAttributes(AudioAttributes.DEFAULT, true)
        player.setPlayWhenReady(true)
    }

    /**
     * Only the volume callback is overridden: a volume of exactly 0 counts as muted, and any other
     * value counts as unmuted.
     */
    class PlayerEventListener : AnalyticsListener {
        override fun onVolumeChanged(eventTime: AnalyticsListener.EventTime, volume: Float) {
            muteSettings = muteSettings.copy(muteVolume = volume == 0f)
        }
    }

    val analyticsListener: PlayerEventListener = PlayerEventListener()
}
