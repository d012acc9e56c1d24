/*
 * Renders a subscription promotion card whose layout, title, button label and HTML description
 * come from a placeholder map. setData fills the content, starts watching sign-in and subscription
 * state, then inflates the horizontal or vertical layout and wires the button. onFinishRender
 * hooks the activity's app bar so the card's bottom margin tracks the collapsing bar. Each state
 * change recomputes shouldShowPromoBar and slides the card in or out, but only while
 * actionButtonIsVisibleInParent is false. A button press publishes tracking and dispatches the
 * click URL with the first purchasable subscription type's data.
 */
package com.quaravex.nitro.templates

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewStub
import android.webkit.WebView
import com.google.android.material.appbar.AppBarLayout
import com.quaravex.nitro.DialogWebView
import com.quaravex.nitro.Library
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.tools.ClickBridge
import com.quaravex.nitro.tools.Utils
import de.o2.android.app.games.R
import app.render.helpers.publishEvent
import java.nio.charset.StandardCharsets
import java.util.Locale
import kotlin.properties.Delegates

class RenderableSubscriptionPromoBar : RenderableCardView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Reading this before setupObservers assigns it makes the delegate throw
     * IllegalStateException; it is true when the user is signed out or unsubscribed.
     */
    var shouldShowPromoBar: Boolean by Delegates.notNull()
    var actionButtonIsVisibleInParent = true

    companion object {
        const val KEY_TITLE = "title"
        const val KEY_DESCRIPTION = "description"
        const val KEY_BUTTON_TEXT = "buttonText"
        const val KEY_BUTTON_CLICK_URL = "buttonClickUrl"
        const val KEY_ORIENTATION = "orientation"
        const val HORIZONTAL_ORIENTATION = "horizontal"
        const val KEY_BUTTON_TRACKING_CONFIG = "buttonTrackingConfig"
    }

    private fun setupObservers() {
        val signedIn = NitroApplication.getInstance().settingsManager.signedIn
        val subscribed = NitroApplication.getInstance().settingsManager.subscribed
        // The bar is hidden only for a signed-in subscriber: signed in but unsubscribed gives
        // !(true && false) = true.
        shouldShowPromoBar = !(signedIn.value && subscribed.value)

        // Each callback combines its new value with the other flag's current value, matching the
        // initial rule.
        signedIn.observeChanges(this) { isSignedIn ->
            shouldShowPromoBar = !isSignedIn || !subscribed.value
            handlePromoBarVisibility()
        }

        subscribed.observeChanges(this) { isSubscribed ->
            shouldShowPromoBar = !signedIn.value || !isSubscribed
            handlePromoBarVisibility()
        }
    }

    private fun setupContent(placeholder: HashMap<String, Any>?) {
        findViewById<DynamicTextView>(R.id.title).setContent(Utils.findStringRecursive(KEY_TITLE, placeholder))
        findViewById<DynamicButton>(R.id.button).setContent(Utils.findStringRecursive(KEY_BUTTON_TEXT, placeholder))
        setupDescription(placeholder)
    }

    private fun setupDescription(placeholder: HashMap<String, Any>?) {
        val webView = findViewById<DialogWebView>(R.id.description)
        webView.setBackgroundColor(Color.TRANSPARENT)
        enableJavaScript(webView)

        val htmlContent = Utils.localize(placeholder?.get(KEY_DESCRIPTION))
        // The asset's %content% marker is replaced with the localized description text.
        val html = (Utils.loadAsset("dialog_template.html", false) as String).replace("%content%", htmlContent)
        val charset = StandardCharsets.UTF_8.name().lowercase(Locale.getDefault())
        webView.loadDataWithBaseURL(null, html, "text/html; charset=$charset", StandardCharsets.UTF_8.name(), null)
    }

    private fun enableJavaScript(webView: WebView) {
        webView.settings.apply {
            javaScriptEnabled = true
            // Lets scripts in the description page call ClickBridge as mDelegate, which works only
            // because JavaScript is enabled just above.
            webView.addJavascriptInterface(ClickBridge(), "mDelegate")
        }
    }

    private fun setupSubscriptionPromoBar(placeholder: HashMap<String, Any>?) {
        // With no placeholder nothing is inflated, so the card gets no title, button or click
        // handler.
        if (placeholder == null) return
        val orientation = Utils.findStringRecursive(KEY_ORIENTATION, placeholder)

        if (orientation == HORIZONTAL_ORIENTATION) {
            findViewById<ViewStub>(R.id.simpleViewStub).layoutResource =
                R.layout.subscription_promo_bar_horizontal
        } else {
            findViewById<ViewStub>(R.id.simpleViewStub).layoutResource =
                R.layout.subscription_promo_bar_vertical
        }

        // Inflating replaces the stub in the hierarchy, so the stub lookups above find it only on
        // the first setData.
        findViewById<ViewStub>(R.id.simpleViewStub).inflate()

        // This must follow inflation because the title and button views come from the inflated
        // layout.
        setupContent(placeholder)

        findViewById<DynamicButton>(R.id.button).setOnClickListener {
            handleButtonClick(it, placeholder)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun handleButtonClick(it: View, placeholder: HashMap<String, Any>) {
        val buttonClickUrl = Utils.findStringRecursive(KEY_BUTTON_CLICK_URL, placeholder)
        if (buttonClickUrl != null) {

            val buttonTrackingConfig = placeholder[KEY_BUTTON_TRACKING_CONFIG] as HashMap<String, Any>?
            val oneClickFlowToSubscribeEnabled = placeholder["oneClickFlowToSubscribeEnabled"]

            (NitroApplication.getInstance().flavorDelegate.purchasableSubscriptionTypes?.values?.first() as HashMap<String, Any?>?)
                ?.apply {
                    put("subscriptionTypeId", this["id"])
                    put("oneClickFlowToSubscribeEnabled", oneClickFlowToSubscribeEnabled)
                    publishEvent(buttonTrackingConfig)
                    Library.dispatchClickWithDefaultKey(context, buttonClickUrl, it, this)
                }
        }
    }

    private fun observeAppBar() {
        (context as Activity).findViewById<AppBarLayout?>(R.id.appBar)?.apply {
            addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
                override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                    if (this@RenderableSubscriptionPromoBar.visibility == View.VISIBLE) {
                        // verticalOffset runs from 0 when expanded to -totalScrollRange when
                        // collapsed, e.g. a range of 200 and an offset of -50 give a margin of
                        // 150, and fully collapsed gives 0.
                        val bottomMargin = appBarLayout.totalScrollRange + verticalOffset
                        // Reassigning layoutParams requests a layout, so it is skipped when the
                        // margin is already correct.
                        if ((this@RenderableSubscriptionPromoBar.layoutParams as MarginLayoutParams).bottomMargin != bottomMargin) {
                            this@RenderableSubscriptionPromoBar.layoutParams =
                                (this@RenderableSubscriptionPromoBar.layoutParams as MarginLayoutParams).apply {
                                    this.bottomMargin = bottomMargin
                                }
                        }
                    }
                }
            })
        }
    }

    override fun setData(placeholder: HashMap<String, Any>?) {
        ContainerTagUtils.setContentFromMap(this, placeholder)
        // Observers are set up before inflation, even for a null placeholder, so
        // shouldShowPromoBar is assigned before any visibility callback reads it.
        setupObservers()
        setupSubscriptionPromoBar(placeholder)
    }

    private fun handlePromoBarVisibility() {
        when {
            // While the parent's action button is visible, neither branch matches and the card is
            // left as it is.
            !shouldShowPromoBar && !actionButtonIsVisibleInParent -> animateVisibility(true)
            shouldShowPromoBar && !actionButtonIsVisibleInParent -> animateVisibility(false)
        }
    }

    fun animateVisibility(invisible: Boolean) {
        // Slides the card down by its own height while fading it out, or back to its resting place
        // while fading in.
        animate()
            .translationY(if (invisible) height.toFloat() else 0f)
            .alpha(if (invisible) 0f else 1f)
            .setDuration(200)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    this@RenderableSubscriptionPromoBar.visibility =
                        if (invisible) View.INVISIBLE else View.VISIBLE

                    layoutParams = (layoutParams as MarginLayoutParams).apply {
                        // Hiding lowers the margin by one pixel and showing raises it by one, so a
                        // hide followed by a show returns it, e.g. 150 to 149 to 150.
                        bottomMargin = if (invisible) bottomMargin - 1 else bottomMargin + 1
                    }
                }
            })
    }

    override fun onFinishRender() {
        super.onFinishRender()
        observeAppBar()
    }
}
