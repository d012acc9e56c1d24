/*
 * Feeds a ViewPager one fragment per artwork map: screenshots get a ScreenshotFragment with the
 * scale options in its arguments, and everything else gets a VideoFullscreenFragment.
 * setPrimaryItem records the shown page in currentPosition, and finishUpdate then lets only that
 * page's video fragment, among pages within the offscreen limit, keep playing on pause.
 */
package app.gallery

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.quaravex.gamesshop.managers.ArticleHelper
import app.video.VideoPlaybackHelper

@SuppressLint("WrongConstant")
class ArtworkPagerAdapter(
    val items: List<HashMap<String, Any>>,
    fm: FragmentManager,
    val scaleEnabled: Boolean,
    val maxScaleFactor: Float
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Fragment {
        val artwork = items[position]
        // Only the exact string SCREENSHOT selects a screenshot; a missing or different
        // artworkClass falls through to the video branch.
        return if (artwork["artworkClass"] == "SCREENSHOT") {
            ScreenshotFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("artwork", artwork)
                    putSerializable("imageArtworksScaleEnabled", scaleEnabled)
                    putSerializable("imageArtworksMaxScaleFactor", maxScaleFactor)
                }
            }
        } else {
            // The banner prefers templateUrl and falls back to imageUrl.
            VideoFullscreenFragment.newInstance(
                videoUri = VideoPlaybackHelper.toUri(artwork["url"].toString()),
                bannerUri = (artwork["templateUrl"] ?: artwork["imageUrl"]).toString(),
                isLandscape = ArticleHelper.isWideArtwork(artwork)
            )
        }
    }

    var currentPosition: Int = 0

    override fun finishUpdate(container: ViewGroup) {
        if (container is ViewPager) {
            // Example: page 5 with an offscreen limit of 1 walks pages 4 to 6, clamped to 0 and
            // count - 1.
            val startIndex = Math.max(0, currentPosition - container.offscreenPageLimit)
            val endIndex = Math.min(count - 1, currentPosition + container.offscreenPageLimit)
            for (n in startIndex..endIndex) {
                val item = instantiateItem(container, n)
                if (item is VideoFullscreenFragment) {
                    item.keepPlaybackOnPause = n == currentPosition
                }
            }
        }
        super.finishUpdate(container)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
        // Stored after super, so the next finishUpdate treats this page as current.
        currentPosition = position
    }
}
