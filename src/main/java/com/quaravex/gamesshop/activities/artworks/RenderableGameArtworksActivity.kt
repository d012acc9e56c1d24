/*
 * Shows a swipeable, full-screen gallery of the artwork maps passed in the launching intent, with
 * an optional "n of m" page counter. onCreate reads the intent extras, builds the ViewPager
 * adapter and then picks one of two layouts from the "newDesign" client-config flag. With the new
 * design the toolbar fades in and out when the screenshot fragments report a tap or a visibility
 * change, and orientation changes toggle the system bars. With the old design the screen is locked
 * to portrait and a close image handles back. The lateinit fields are set only in onCreate, so the
 * callbacks rely on it having completed.
 */
package com.quaravex.gamesshop.activities.artworks

import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_BEHIND
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.res.Configuration
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.transition.Fade
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import androidx.viewpager.widget.ViewPager
import app.gallery.ArtworkPageChangeListener
import app.gallery.ArtworkPagerAdapter
import app.gallery.ScreenshotFragment.ScreenshotClickListener
import app.gallery.ScreenshotFragment.VisibilityListener
import app.gallery.VideoFullscreenFragment.FullscreenHost
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.templates.RenderableActivity
import com.quaravex.nitro.tools.Utils
import com.quaravex.nitro.tools.hideSystemUI
import com.quaravex.nitro.tools.showSystemUI
import de.o2.android.app.games.R

class RenderableGameArtworksActivity : RenderableActivity(), FullscreenHost,
    VisibilityListener, ScreenshotClickListener {

    /**
     * Artwork entries taken unchanged from the "artworks" intent extra and handed to the pager
     * adapter.
     */
    lateinit var artworks: List<HashMap<String, Any>>
    /**
     * Index of the page opened first, taken from "selectedArtworkPosition" and defaulting to 0.
     */
    var selectedPosition = 0

    /**
     * Read lazily once per activity from the client config, so a config change takes effect only
     * for a new activity instance.
     */
    private val newDesignEnabled by lazy {
        Utils.toBoolean(NitroApplication.getInstance().settingsManager.getValueFromClientConfig("newDesign", "false"))
    }

    /**
     * Fade transition shared by the screenshot-click and visibility callbacks.
     */
    lateinit var transition : TransitionSet
    /**
     * Toggles the toolbar between VISIBLE and GONE with a fade, and does nothing in the old
     * design.
     */
    override fun onScreenshotClicked() {
        if (newDesignEnabled) {
            TransitionManager.beginDelayedTransition(findViewById(R.id.root), transition)
            findViewById<Toolbar>(R.id.toolbar).visibility = if (findViewById<Toolbar>(
                    R.id.toolbar
                ).visibility == View.VISIBLE
            ) View.GONE else View.VISIBLE
        }
    }

    override fun finish() {
        // Drops the navigation listener so a tap during finishing no longer calls onBackPressed.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(null)
        // Releases the portrait lock set in the old design, so the closing screen takes the
        // orientation of the activity below it.
        requestedOrientation = SCREEN_ORIENTATION_BEHIND
        super.finish()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Keeps the system bars in step with rotations that the activity handles without being
        // recreated.
        updateUI(newConfig.orientation)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.renderable_game_screenshots)
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        supportActionBar?.hide()

        @Suppress("UNCHECKED_CAST")
        artworks = intent.getSerializableExtra("artworks") as List<HashMap<String, Any>>?
            ?: return
        val showPageCount =
            intent.getBooleanExtra("showCounterInDetailedScreenshotScreen", false)
        selectedPosition = intent.getIntExtra("selectedArtworkPosition", 0)

        // Fade-out and fade-in run together, so one fade shows or hides the toolbar. The pager is
        // excluded so its pages are not animated.
        transition = TransitionSet().apply {
            setOrdering(TransitionSet.ORDERING_TOGETHER)
            addTransition(Fade(Fade.OUT))
            addTransition(Fade(Fade.IN))
            excludeTarget(findViewById<ViewPager>(R.id.artworksPager), true)
        }

        findViewById<ViewPager>(R.id.artworksPager).apply {

            // ViewPager page margin, in pixels.
            pageMargin = 20
            val scaleEnabled = intent.getBooleanExtra("imageArtworksScaleEnabled", true)
            // The dimension resource is the fallback when the intent carries no max scale factor.
            val maxScaleFactor = intent.getFloatExtra("imageArtworksMaxScaleFactor", Utils.getFloatResource(R.dimen.default_image_artworks_max_scale_factor, context))
            adapter = ArtworkPagerAdapter(artworks, supportFragmentManager, scaleEnabled, maxScaleFactor)
            // Jumps straight to the chosen page without a scroll animation.
            setCurrentItem(selectedPosition, false)
            // Seeds the counter for the first page, for example position 2 of 5 artworks shows 3
            // and 5.
            updatePagesIndicator(selectedPosition, artworks.size)
            addOnPageChangeListener(ArtworkPageChangeListener(this@RenderableGameArtworksActivity))
        }

        findViewById<TextView>(R.id.pagesIndicator).apply {
            visibility = if (showPageCount) View.VISIBLE else View.GONE
        }

        if (newDesignEnabled) {
            findViewById<ImageView>(R.id.close).visibility = View.GONE
            showBackButton()
            findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }

            // Use the toolbar root's left offset as its right padding once the toolbar is laid out
            if (ViewCompat.isLaidOut(findViewById(R.id.toolbar)) && !findViewById<Toolbar>(
                    R.id.toolbar
                ).isLayoutRequested) {
                findViewById<FrameLayout>(R.id.toolbarRoot).run {
                    setPadding(paddingLeft, paddingTop, findViewById<FrameLayout>(R.id.toolbarRoot).getLeft(), paddingBottom)
                }
            } else {
                findViewById<Toolbar>(R.id.toolbar).addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View, left: Int, top: Int, right: Int, bottom: Int,
                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                    ) {
                        v.removeOnLayoutChangeListener(this)
                        findViewById<FrameLayout>(R.id.toolbarRoot).run {
                            setPadding(paddingLeft, paddingTop, findViewById<FrameLayout>(R.id.toolbarRoot).getLeft(), paddingBottom)
                        }
                    }
                })
            }

            // Applies the current orientation now, because onConfigurationChanged fires only on
            // later changes.
            updateUI(resources.configuration.orientation)
        } else {
            // The old design locks the screen to portrait and uses the close image instead of the
            // toolbar for back.
            requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
            findViewById<ImageView>(R.id.close).setOnClickListener { onBackPressed() }

            supportActionBar?.setDisplayHomeAsUpEnabled(false)
        }


    }

    /**
     * Applies the visibility code from the fragment directly to the toolbar, for example View.GONE
     * hides it with a fade.
     */
    override fun onVisibilityChange(visibility: Int) {
        if (newDesignEnabled) {
            TransitionManager.beginDelayedTransition(findViewById(R.id.root), transition)
            findViewById<Toolbar>(R.id.toolbar).visibility = visibility
        }
    }

    /**
     * In landscape the root stops fitting system windows and the bars are hidden, so artwork fills
     * the screen. Other orientations restore both.
     */
    fun updateUI(orientation: Int) {
        if (orientation == ORIENTATION_LANDSCAPE) {
            findViewById<CoordinatorLayout>(R.id.root).fitsSystemWindows = false
            hideSystemUI()
        } else {
            findViewById<CoordinatorLayout>(R.id.root).fitsSystemWindows = true
            showSystemUI()
        }
    }

    fun updatePagesIndicator(selectedPage : Int, pagesCount: Int) {
        // Converts the zero-based page to a one-based number: page 0 of 4 is formatted with 1 and
        // 4.
        findViewById<TextView>(R.id.pagesIndicator)?.apply {
            text = resources.getString(R.string.indicator_progress, selectedPage+1, pagesCount)
        }
    }

    /**
     * Pairs a page index with its artwork map.
     */
    data class ArtworkSelectedEvent(val position: Int, val artwork: HashMap<String, Any>)
}
