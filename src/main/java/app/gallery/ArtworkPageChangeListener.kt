/*
 * Reacts to swipes in the artworks pager: each selected page updates the activity's page indicator
 * and posts an ArtworkSelectedEvent carrying that page's artwork map on the default EventBus.
 */
package app.gallery

import androidx.viewpager.widget.ViewPager
import com.quaravex.gamesshop.activities.artworks.RenderableGameArtworksActivity
import com.quaravex.nitro.NitroApplication
import org.greenrobot.eventbus.EventBus

/**
 * Handles page changes of the artworks
 */

class ArtworkPageChangeListener(private val activity : RenderableGameArtworksActivity) : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Called repeatedly while a page moves, so one swipe can record several user actions.
        NitroApplication.instance.settingsManager.incrementUserAction(false)
    }

    override fun onPageSelected(position: Int) {
        activity.updatePagesIndicator(position, activity.artworks.size)
        EventBus.getDefault().post(RenderableGameArtworksActivity.ArtworkSelectedEvent(position, activity.artworks[position] as HashMap<String, Any>))
    }
}
