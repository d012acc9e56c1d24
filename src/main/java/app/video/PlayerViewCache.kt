/*
 * Shared playback state: the current player view, the playing URI, and views keyed by URI string,
 * all held through weak references.
 */
package app.video

import android.net.Uri
import com.google.android.exoplayer2.ui.PlayerView
import java.lang.ref.WeakReference

class PlayerViewCache {
    var playerView: WeakReference<PlayerView>? = null
    var currentUri: Uri? = null

    val viewsByUrl: MutableMap<String, WeakReference<PlayerView>> by lazy {
        LinkedHashMap<String, WeakReference<PlayerView>>()
    }

    fun putView(uri: Uri, value: PlayerView) {
        val key = uri.toString()
        // A later view for the same URI replaces the earlier entry.
        viewsByUrl[key] = WeakReference(value)
    }
}
