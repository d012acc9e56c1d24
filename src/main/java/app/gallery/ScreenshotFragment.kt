/*
 * Shows one artwork as a pager page, loading its templateUrl into a zoomable image view with a
 * progress bar placeholder. While resumed, resuming and each tap restart a five-second timer that,
 * if the toolbar is visible, asks the host's visibility listener to hide it; pausing cancels the
 * timer and the tap handler. Views are looked up by id and cached until the view is destroyed.
 */
package app.gallery

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.quaravex.gamesshop.activities.artworks.RenderableGameArtworksActivity
import com.quaravex.nitro.templates.scalable.ScalableDynamicImageView
import com.quaravex.nitro.tools.Utils
import de.o2.android.app.games.R

class ScreenshotFragment : Fragment() {
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * getOrPut treats a stored null as absent, so an id not yet found is searched again; found
     * views are reused until onDestroyView clears the cache.
     */
    private fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        return viewCache!!.getOrPut(id) { view?.findViewById(id) }
    }
    var artwork : HashMap<String, Any>? = null
    var clickListener : ScreenshotClickListener? = null
    var visibilityListener : VisibilityListener? = null
    private val handler = Handler()
    private val hideToolbarTask = HideToolbarTask()

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is ScreenshotClickListener) {
            clickListener = context
        }

        if (context is VisibilityListener) {
            visibilityListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        artwork = arguments?.getSerializable("artwork") as HashMap<String, Any>?
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_game_screenshot, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val artwork = artwork ?: return       // return silently when artwork is NULL
        // A missing templateUrl entry becomes the text "null" through toString before reaching
        // Utils.buildImageUrl.
        val url = Uri.parse(Utils.buildImageUrl(0, 0, artwork["templateUrl"].toString()))
        val hierarchy = (findCachedView(R.id.screenshot_imageView) as ScalableDynamicImageView).hierarchy
        hierarchy.setPlaceholderImage(null)

        Utils.setProgressBarColor(findCachedView(R.id.pbScreenshots) as ProgressBar?, R.color.progressBar_indeterminate)
        (findCachedView(R.id.screenshot_imageView) as ScalableDynamicImageView).setPlaceHolderProgressBar(findCachedView(R.id.pbScreenshots) as ProgressBar?)
        (findCachedView(R.id.screenshot_imageView) as ScalableDynamicImageView).setContent(url)
        // Bundle.getBoolean and getFloat return false and 0f for missing keys, so whenever
        // arguments exist these setters run, possibly with those defaults.
        arguments?.getBoolean("imageArtworksScaleEnabled")?.let { (findCachedView(R.id.screenshot_imageView) as ScalableDynamicImageView).setScaleEnabled(it) }
        arguments?.getFloat("imageArtworksMaxScaleFactor")?.let { (findCachedView(R.id.screenshot_imageView) as ScalableDynamicImageView).setMaxScaleFactor(it) }
    }

    override fun onResume() {
        super.onResume()

        (findCachedView(R.id.screenshot_imageView) as ScalableDynamicImageView).setOnClickListener {
            clickListener?.onScreenshotClicked()
            scheduleHideToolbar()
        }

        // So a visible toolbar hides five seconds after resuming even without a tap.
        scheduleHideToolbar()
    }

    override fun onPause() {
        super.onPause()

        (findCachedView(R.id.screenshot_imageView) as ScalableDynamicImageView).setOnClickListener(null)
        handler.removeCallbacks(hideToolbarTask)
    }

    override fun onDetach() {
        super.onDetach()

        clickListener = null
        visibilityListener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache?.clear()
    }

    private fun scheduleHideToolbar() {
        // The toolbar is looked up in the activity, not in this fragment's view, and the cast
        // requires the context to be RenderableGameArtworksActivity.
        val toolbar = (context as RenderableGameArtworksActivity).findViewById<Toolbar>(R.id.toolbar)
        // Removing first keeps at most one hide queued, due 5000 ms after the latest call; when
        // the toolbar is not visible nothing is queued.
        handler.removeCallbacks(hideToolbarTask)
        if (toolbar.visibility == View.VISIBLE) {
            handler.postDelayed(hideToolbarTask, 5000)
        }

    }

    private inner class HideToolbarTask : Runnable {

        override fun run() {
            // Only tells the visibility listener to use View.GONE; without a listener the task
            // does nothing.
            visibilityListener?.onVisibilityChange(View.GONE)
        }

    }

    interface VisibilityListener {

        fun onVisibilityChange(visibility: Int)

    }

    interface ScreenshotClickListener {

        fun onScreenshotClicked()

    }
}
