/*
 * Renders a dismissible banner view from a data map passed to setData. setupBanner decides whether
 * the banner shows, using display rules evaluated by a ConditionsProcessor or, without rules, a
 * stored closed flag. It then fills the texts and icon, wires both buttons and any configured
 * swipe gestures. Every click or swipe ends in handleButtonClick, which posts
 * BannerVisibilityChanged on the default EventBus, stores the closed flag, publishes tracking and
 * opens the URL. Banners registered between attach and detach receive that event and animate
 * themselves out, and condition observers are subscribed on attach and removed on detach.
 */
package com.quaravex.nitro.templates

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import com.google.gson.JsonObject
import com.quaravex.nitro.Library
import com.quaravex.nitro.managers.SettingsManager
import com.quaravex.nitro.templates.gestures.OnSwipeTouchListener
import com.quaravex.nitro.tools.ConditionsProcessor
import com.quaravex.nitro.tools.Utils
import de.o2.android.app.games.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.render.helpers.publishEvent
import app.render.helpers.publishPageViewFromMap

class RenderableBanner : RenderableConstraintLayout {

    /**
     * Null until setData supplies non-empty display rules; once set, its result replaces the
     * stored closed flag in isVisible and its callbacks drive toggleBannerVisibility.
     */
    private var conditionsProcessor: ConditionsProcessor? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    companion object {
        const val KEY_TITLE = "title"
        const val KEY_DESCRIPTION = "description"
        const val KEY_POSITIVE_BUTTON_CLICK_URL = "positiveButtonClickUrl"
        const val KEY_POSITIVE_BUTTON_TEXT = "positiveButtonText"
        const val KEY_NEGATIVE_BUTTON_CLICK_URL = "negativeButtonClickUrl"
        const val KEY_NEGATIVE_BUTTON_TEXT = "negativeButtonText"
        const val KEY_ICON = "icon"
        const val KEY_POSITIVE_BUTTON_TRACKING_CONFIG = "positiveButtonTrackingConfig"
        const val KEY_NEGATIVE_BUTTON_TRACKING_CONFIG = "negativeButtonTrackingConfig"
        const val KEY_DISPLAY_RULES = "displayRules"
        // SettingsManager key set to true by closeBanner and read by isVisible only when no
        // processor result is available.
        const val BANNER_WAS_CLOSED = "BANNER_WAS_CLOSED"
        const val KEY_GESTURES = "gestures"
        const val KEY_SWIPES = "swipes"
        const val KEY_SWIPE_HORIZONTAL_THRESHOLD = "horizontalSwipeThreshold"
        const val KEY_SWIPE_VERTICAL_THRESHOLD = "verticalSwipeThreshold"
        const val KEY_SWIPE_HORIZONTAL_VELOCITY_THRESHOLD = "horizontalVelocityThreshold"
        const val KEY_SWIPE_VERTICAL_VELOCITY_THRESHOLD = "verticalVelocityThreshold"
        const val KEY_SWIPE_TO_LEFT = "left"
        const val KEY_SWIPE_TO_RIGHT = "right"
        const val KEY_SWIPE_TO_TOP = "top"
        const val KEY_SWIPE_TO_BOTTOM = "bottom"
        const val KEY_EXIT_ACTION = "exitAction"
        const val BANNER_CLOSING_TIME = "BANNER_CLOSING_TIME"
        const val SIGN_UP_WAS_CLICKED = "SIGN_UP_WAS_CLICKED"
        // Hide duration in milliseconds for closeBanner and setupBanner; dismiss uses its own
        // fixed 100 ms.
        const val ANIMATION_DURATION = 250L
    }

    /**
     * Hiding goes through the event rather than a direct call, so it runs on the main thread in
     * every registered banner, including this one only while it is attached; the stored flag keeps
     * rule-less banners hidden after later setData calls.
     */
    private fun closeBanner() {
        EventBus.getDefault().post(BannerVisibilityChanged(false, ANIMATION_DURATION))
        SettingsManager.storeValue(BANNER_WAS_CLOSED, true)
    }

    /**
     * Moves the view to the absolute position (posX, posY) over 100 ms, then runs endAction; the
     * swipe handlers pass off-screen targets, e.g. x = -400 for a 400 px wide banner swiped left.
     */
    fun dismiss(posX: Float, posY: Float, endAction: Runnable) {
        this.animate()
            .y(posY)
            .x(posX)
            .setDuration(100)
            .withEndAction(endAction)
            .start()
    }

    fun handleButtonClick(aView: View?, url: String?, trackingConfig: HashMap<String, Any>?) {
        closeBanner()
        publishEvent(trackingConfig)
        url?.let {
            val uri = Uri.parse(url)
            if (uri.scheme != null) {
                Library.handleClickUrl(context, aView, "clickUrl", HashMap<String, Any>().apply {
                    put("clickUrl", url)
                })
            } else {
                Library.dispatchClickWithDefaultKey(context, url, null, null)
            }
        }
    }

    /**
     * A null map leaves the banner untouched, including its previous content and listeners.
     */
    private fun setupBanner(dataMap: HashMap<String, Any>?) {
        if (dataMap == null) return
        val displayRules = dataMap[KEY_DISPLAY_RULES] as HashMap<String, Any?>?
        if (displayRules.isNullOrEmpty()) {
            // Without display rules the banner stays hidden once it has been closed
            toggleBannerVisibility(isVisible(), ANIMATION_DURATION)
        } else {
            // The old processor's observers are detached before the field is replaced; in this
            // class the new processor is subscribed by setupPropertyObservers, which
            // onAttachedToWindow calls.
            removePropertyObservers()
            conditionsProcessor =
                ConditionsProcessor(displayRules, object : ConditionsProcessor.ConditionsObserver {
                    override fun onConditionsValueChanged(result: Boolean) {
                        toggleBannerVisibility(result, ANIMATION_DURATION)
                    }
                })
        }
        // Content, clicks and gestures are set up in both visibility branches, so a hidden banner
        // is ready when its rules later turn true.
        setupContent(dataMap)
        setupClicks(dataMap)
        setupGestures(dataMap)
    }

    /**
     * Both listeners capture the data map and look up tracking and URL only at click time; each
     * stores its own marker before handleButtonClick runs.
     */
    private fun setupClicks(data: HashMap<String, Any>) {
        val positiveButton: DynamicButton = findViewById(R.id.button_positive)
        positiveButton.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                val trackingConfig =
                    data[KEY_POSITIVE_BUTTON_TRACKING_CONFIG] as HashMap<String, Any>?
                val clickUrl = Utils.findStringRecursive(KEY_POSITIVE_BUTTON_CLICK_URL, data)
                SettingsManager.storeValue(SIGN_UP_WAS_CLICKED, true)
                handleButtonClick(v, clickUrl, trackingConfig)
            }
        })
        val negativeButton: DynamicButton = findViewById(R.id.button_negative)
        negativeButton.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                val trackingConfig =
                    data[KEY_NEGATIVE_BUTTON_TRACKING_CONFIG] as HashMap<String, Any>?
                val clickUrl = Utils.findStringRecursive(KEY_NEGATIVE_BUTTON_CLICK_URL, data)
                // The negative button records the close moment as epoch milliseconds from
                // Utils.currentTimeMillis.
                SettingsManager.storeValue(BANNER_CLOSING_TIME, Utils.currentTimeMillis())
                handleButtonClick(v, clickUrl, trackingConfig)
            }
        })
    }

    /**
     * Each value is searched recursively by its key in the map; the layout must contain all five
     * ids, because assigning a missing view to these non-null types throws.
     */
    private fun setupContent(data: HashMap<String, Any>) {
        val title: DynamicTextView = findViewById(R.id.title)
        title.setContent(Utils.findStringRecursive(KEY_TITLE, data))

        val description: DynamicTextView = findViewById(R.id.description)
        description.setContent(Utils.findStringRecursive(KEY_DESCRIPTION, data))

        val icon: DynamicImageView = findViewById(R.id.image)
        icon.setContent(Utils.findStringRecursive(KEY_ICON, data))

        val positiveButton: DynamicButton = findViewById(R.id.button_positive)
        positiveButton.setContent(Utils.findStringRecursive(KEY_POSITIVE_BUTTON_TEXT, data))

        val negativeButton: DynamicButton = findViewById(R.id.button_negative)
        negativeButton.setContent(Utils.findStringRecursive(KEY_NEGATIVE_BUTTON_TEXT, data))
    }

    /**
     * Without a gestures map holding a swipes map it returns before setOnTouchListener, leaving
     * any listener from an earlier setData in place.
     */
    private fun setupGestures(dataMap: HashMap<String, Any>) {
        val gestures = dataMap.get(KEY_GESTURES) as HashMap<String, Any>? ?: return
        val swipes = gestures.get(KEY_SWIPES) as HashMap<String, Any>?
        swipes ?: return

        val builder = OnSwipeTouchListener.Builder(context)

        // A threshold is applied only when its key exists and its value is an integer string, e.g.
        // "120" sets 120; otherwise the builder keeps its own default.
        if (swipes.containsKey(KEY_SWIPE_HORIZONTAL_THRESHOLD)) {
            val horizontalSwipeThreshold =
                Utils.findStringRecursive(KEY_SWIPE_HORIZONTAL_THRESHOLD, swipes)
            if (Utils.isIntegerString(horizontalSwipeThreshold)) {
                builder.setHorizontalSwipeThreshold(horizontalSwipeThreshold.toInt())
            }
        }
        if (swipes.containsKey(KEY_SWIPE_VERTICAL_THRESHOLD)) {
            val verticalSwipeThreshold =
                Utils.findStringRecursive(KEY_SWIPE_VERTICAL_THRESHOLD, swipes)
            if (Utils.isIntegerString(verticalSwipeThreshold)) {
                builder.setVerticalSwipeThreshold(verticalSwipeThreshold.toInt())
            }
        }
        if (swipes.containsKey(KEY_SWIPE_HORIZONTAL_VELOCITY_THRESHOLD)) {
            val horizontalVelocityThreshold =
                Utils.findStringRecursive(KEY_SWIPE_HORIZONTAL_VELOCITY_THRESHOLD, swipes)
            if (Utils.isIntegerString(horizontalVelocityThreshold)) {
                builder.setHorizontalVelocityThreshold(horizontalVelocityThreshold.toInt())
            }
        }
        if (swipes.containsKey(KEY_SWIPE_VERTICAL_VELOCITY_THRESHOLD)) {
            val verticalVelocityThreshold =
                Utils.findStringRecursive(KEY_SWIPE_VERTICAL_VELOCITY_THRESHOLD, swipes)
            if (Utils.isIntegerString(verticalVelocityThreshold)) {
                builder.setVerticalVelocityThreshold(verticalVelocityThreshold.toInt())
            }
        }
        // Presence of the key alone enables the direction; the nested map, if present, supplies
        // the tracking config and the exitAction URL used like a button click URL.
        if (swipes.containsKey(KEY_SWIPE_TO_LEFT)) {
            builder.setSwipeToLeftEnabled(true)
            val swipeLeft = swipes[KEY_SWIPE_TO_LEFT] as HashMap<String, Any>?
            val trackingConfig = swipeLeft?.get("trackingConfig") as HashMap<String, Any>?
            val exitAction = Utils.findStringRecursive(KEY_EXIT_ACTION, swipeLeft)
            builder.setOnSwipeLeftAction(object : Runnable {
                override fun run() {
                    // Slides the banner left by its own width while keeping y, and only after that
                    // 100 ms move does the close, tracking and navigation run.
                    dismiss(-width.toFloat(), y, Runnable {
                        handleButtonClick(null, exitAction, trackingConfig)
                    })
                }
            })
        }
        if (swipes.containsKey(KEY_SWIPE_TO_TOP)) {
            builder.setSwipeToTopEnabled(true)
            val swipeTop = swipes[KEY_SWIPE_TO_TOP] as HashMap<String, Any>?
            val trackingConfig = swipeTop?.get("trackingConfig") as HashMap<String, Any>?
            val exitAction = Utils.findStringRecursive(KEY_EXIT_ACTION, swipeTop)
            builder.setOnSwipeTopAction(object : Runnable {
                override fun run() {
                    // Keeps x and moves y to minus the height, placing the banner above its
                    // parent's top edge.
                    dismiss(x, -height.toFloat(), Runnable {
                        handleButtonClick(null, exitAction, trackingConfig)
                    })
                }
            })
        }
        if (swipes.containsKey(KEY_SWIPE_TO_RIGHT)) {
            builder.setSwipeToRightEnabled(true)
            val swipeRight = swipes[KEY_SWIPE_TO_RIGHT] as HashMap<String, Any>?
            val trackingConfig = swipeRight?.get("trackingConfig") as HashMap<String, Any>?
            val exitAction = Utils.findStringRecursive(KEY_EXIT_ACTION, swipeRight)
            builder.setOnSwipeRightAction(object : Runnable {
                override fun run() {
                    // Absolute x equal to the width; for a banner at x = 0 that spans its parent,
                    // this puts it just past the right edge.
                    dismiss(width.toFloat(), y, Runnable {
                        handleButtonClick(null, exitAction, trackingConfig)
                    })
                }
            })
        }
        if (swipes.containsKey(KEY_SWIPE_TO_BOTTOM)) {
            builder.setSwipeToBottomEnabled(true)
            val swipeBottom = swipes[KEY_SWIPE_TO_BOTTOM] as HashMap<String, Any>?
            val trackingConfig = swipeBottom?.get("trackingConfig") as HashMap<String, Any>?
            val exitAction = Utils.findStringRecursive(KEY_EXIT_ACTION, swipeBottom)
            builder.setOnSwipeBottomAction(object : Runnable {
                override fun run() {
                    // Absolute y equal to the height moves the banner down by that much from a
                    // top-aligned position.
                    dismiss(x, height.toFloat(), Runnable {
                        handleButtonClick(null, exitAction, trackingConfig)
                    })
                }
            })
        }
        // Replaces any earlier touch listener with one carrying every direction and threshold
        // configured above.
        setOnTouchListener(builder.build())
    }

    /**
     * Runs on the main thread whatever thread posted the event, and only while registered between
     * attach and detach.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bannerVisibilityChanged(event: BannerVisibilityChanged) {
        toggleBannerVisibility(event.visible, event.animationDuration)
    }

    /**
     * The processor result wins when non-null; otherwise the banner counts as visible unless the
     * stored flag is exactly true, so a missing value means visible.
     */
    fun isVisible(): Boolean {
        return conditionsProcessor?.conditionsMet ?:
        (SettingsManager.fetchValue(BANNER_WAS_CLOSED) != true)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // EventBus rejects a second registration of the same subscriber, so registration stays
        // paired with the unregister in onDetachedFromWindow.
        EventBus.getDefault().register(this)
        setupPropertyObservers()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
        removePropertyObservers()
    }

    /**
     * The initialized flag tracks whether the processor observes its conditions' properties;
     * removal happens once and resets the flag so setupPropertyObservers can subscribe again.
     */
    fun removePropertyObservers() {
        conditionsProcessor?.apply {
            if (initialized) {
                for (condition in allConditions) {
                    condition.property?.removeObserver(this)
                }
                for (condition in anyConditions) {
                    condition.property?.removeObserver(this)
                }
                initialized = false
            }
        }
    }

    override fun setData(data: HashMap<String, Any>?) {
        // The parent stores the data first so the render delegate holds it before the banner reads
        // it.
        super<RenderableConstraintLayout>.setData(data)
        setupBanner(data)
    }

    override fun setTrackingConfig(trackingConfig: String?) {
        // Gson returns null for null JSON, which ends the method without touching the existing
        // tracking config.
        val tracking: JsonObject = Utils.gson.fromJson(trackingConfig, JsonObject::class.java) ?: return
        var deepTracking = true
        getRenderDelegate().trackingConfig = Utils.toHashMap(tracking, deepTracking) as HashMap<String, Any>
        // A page view is published only if the banner counts as visible now; becoming visible
        // later does not publish one from here.
        if (isVisible()) {
            publishPageViewFromMap(getRenderDelegate().trackingConfig)
        }
    }

    fun setupPropertyObservers() {
        conditionsProcessor?.apply {
            // The guard prevents double subscription when the view is attached repeatedly or
            // setData ran while attached.
            if (!initialized) {
                subscribe(allConditions)
                subscribe(anyConditions)
                initialized = true
            }
        }
    }

    fun toggleBannerVisibility(visible: Boolean, animationDuration: Long) {
        if (visible) {
            // Showing is immediate and restores y and alpha, while hiding slides up by the banner's
            // own height and fades out. GONE is set only when that animation ends, so the layout
            // does not collapse while the banner is still on screen.
            this@RenderableBanner.animate().cancel()
            this@RenderableBanner.alpha = 1f
            // Translation 0 returns the view to its layout position, undoing the negative y set by
            // a hide.
            this@RenderableBanner.translationY = 0f
            this@RenderableBanner.visibility = if (visible) VISIBLE else GONE
        } else {
            // Absolute y of minus the height, e.g. -200 for a 200 px banner, moves it fully above
            // its parent's top edge while alpha fades to 0.
            this@RenderableBanner.animate()
                .y(-this@RenderableBanner.height.toFloat())
                .alpha(0f)
                .setDuration(animationDuration)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        this@RenderableBanner.visibility = if (visible) VISIBLE else GONE
                    }
                })
        }
    }
}
