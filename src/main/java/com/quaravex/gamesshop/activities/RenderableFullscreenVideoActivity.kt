/*
 * Plays one video full screen by hosting a VideoFullscreenFragment for the Uri passed in
 * EXTRA_VIDEO_URI. Landscape hides the system bars and portrait shows them, both at creation and
 * on later configuration changes. The fragment calls back through onVisibilityChange, which fades
 * the toolbar in or out. finish detaches the toolbar's back handler and lets the screen beneath
 * set the orientation.
 */
package com.quaravex.gamesshop.activities

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import app.gallery.VideoFullscreenFragment
import com.quaravex.nitro.templates.RenderableActivity
import com.quaravex.nitro.tools.hideSystemUI
import com.quaravex.nitro.tools.showSystemUI
import de.o2.android.app.games.R

class RenderableFullscreenVideoActivity : RenderableActivity(), VideoFullscreenFragment.FullscreenHost {

    private lateinit var transition: Transition

    override fun finish() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(null)
        // The orientation then follows the activity underneath.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND
        super.finish()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateUI(newConfig.orientation)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fullscreen_video)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.hide()
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        showBackButton()
        updateUI(resources.configuration.orientation)

        // Both fades run together, and the video container is excluded, so only the toolbar is
        // animated.
        transition = TransitionSet().apply {
            ordering = TransitionSet.ORDERING_TOGETHER
            addTransition(Fade(Fade.OUT))
            addTransition(Fade(Fade.IN))
            excludeTarget(findViewById<FrameLayout>(R.id.fragmentContainer), true)
        }

        // On recreation the fragment manager restores the existing fragment, so this check stops a
        // second one being added.
        if (supportFragmentManager.findFragmentById(R.id.fragmentContainer) == null) {
            val uri = intent.getParcelableExtra<Uri>(EXTRA_VIDEO_URI)
            val videoFragment = VideoFullscreenFragment.newInstance(uri, null, true)
            supportFragmentManager.beginTransaction()
                .add(R.id.fragmentContainer, videoFragment, null)
                .commit()
        }
    }

    private fun updateUI(orientation: Int) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape drops the system window insets so the content fills the space of the
            // hidden bars.
            findViewById<CoordinatorLayout>(R.id.root).fitsSystemWindows = false
            hideSystemUI()
        } else {
            findViewById<CoordinatorLayout>(R.id.root).fitsSystemWindows = true
            showSystemUI()
        }
    }

    override fun onVisibilityChange(visibility: Int) {
        val rootLayout = findViewById<CoordinatorLayout>(R.id.root)
        // The delayed transition is started before the visibility change so that the change is
        // animated.
        TransitionManager.beginDelayedTransition(rootLayout, transition)
        findViewById<Toolbar>(R.id.toolbar).visibility = visibility
    }

    companion object {
        const val EXTRA_VIDEO_URI = "videoUri"
    }
}
