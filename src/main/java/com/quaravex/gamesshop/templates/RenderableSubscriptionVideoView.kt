/*
 * Shows a large promo video whose content depends on the user's account state, choosing between a
 * subscription promo and a game's gameplay video. setData pulls the article from substructure
 * index 0 and banner artwork from indexes 0 and 2 of the template json, and extractVideoUris picks
 * the two video URIs from artwork lists. After rendering, updateView posts updateState, which
 * shows the gameplay video when the user is signed in and subscribed and the subscription video
 * otherwise, falling back to the banner carousel on error data. Observers registered on attach
 * rerun updateState whenever signedIn or subscribed changes, and they are removed on detach.
 */
package com.quaravex.gamesshop.templates

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintSet

import com.google.gson.JsonObject
import com.quaravex.nitro.DialogWebView
import com.quaravex.nitro.Library
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.interfaces.Observing
import com.quaravex.nitro.templates.DynamicDummyView
import com.quaravex.nitro.templates.DynamicImageView
import com.quaravex.nitro.templates.DynamicTextView
import com.quaravex.nitro.tools.ClickBridge
import com.quaravex.nitro.tools.UsedByReflection
import com.quaravex.nitro.tools.Utils
import com.quaravex.nitro.templates.interfaces.FocusableViewsChangedEvent

import de.o2.android.app.games.R

import app.render.helpers.publishEvent
import app.video.VideoPlaybackHelper
import org.greenrobot.eventbus.EventBus

import java.nio.charset.StandardCharsets.UTF_8
import java.util.Locale

class RenderableSubscriptionVideoView : BaseLargeDynamicVideoView {

    /**
     * Both URIs come from extractVideoUris: gameplay from the article's "Video Gameplay Square"
     * artwork, subscription from the artwork list in substructure index 2.
     */
    private var gamePlayVideoUri: Uri? = null
    private var subscriptionVideoUri: Uri? = null
    /**
     * Set in setData: the gameplay banner from the article, the subscription banner from
     * substructure index 2.
     */
    private var gamePlayBannerUrl: String? = null
    private var subscriptionBannerUrl: String? = null
    /**
     * Asset whose "%content%" placeholder showDisclaimer replaces with the localized disclaimer
     * text.
     */
    private val htmlTemplateName: String = "dialog_template.html"
    /**
     * When null, a button click only publishes tracking and does not navigate.
     */
    private var buttonClickUrl: String? = null
    /**
     * Data of substructure index 2; when it is null or carries an "errorCode", the subscription
     * state falls back to the carousel.
     */
    private var dummySubscriptionArticle: HashMap<String, Any?>? = null
    private var buttonTrackingConfig: HashMap<String, Any?>? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    @UsedByReflection
    fun setButtonClickUrl(url: String?) {
        buttonClickUrl = url
    }

    @UsedByReflection
    fun setButtonTrackingConfig(config: String?) {
        // A null or blank config clears tracking; anything else is parsed as a JSON object and
        // turned into a map.
        if (config.isNullOrBlank().not()) {
            buttonTrackingConfig = Utils.toHashMap(Utils.gson.fromJson(config, JsonObject::class.java), true) as HashMap<String, Any?>
        } else {
            buttonTrackingConfig = null
        }
    }

    private fun addGameCaptionView() {
        // Inflated without attaching (false), so setFooterView alone places it.
        val newFooterView = LayoutInflater.from(context).inflate(R.layout.game_play_video_caption_view, this, false)
        val article = videoData?.get("article") as? Map<*, *>

        val divIcon = newFooterView.findViewById<DynamicImageView>(R.id.divIcon)
        divIcon.setContent(Utils.buildImageUrlWithFormat(article?.get("imageUrl") as? String, divIcon.width, divIcon.height, "png"))

        newFooterView.findViewById<DynamicTextView>(R.id.dtvTitle).setContent(article?.get("title"))

        newFooterView.findViewById<DynamicGamePromoButton>(R.id.button).setOnClickListener {
            handleButtonClick(it)
        }

        // The area outside the button always opens the game details structure and ignores
        // buttonClickUrl.
        newFooterView.findViewById<View>(R.id.llClickableArea).setOnClickListener {
            val extraParams = videoData ?: return@setOnClickListener

            // extraParams is videoData itself, so "id" is written into the shared map; the copy
            // below keeps "clickUrl" out of it.
            extraParams["id"] = Utils.findStringRecursive("id", videoData)

            Library.handleClickUrl(context, it, "clickUrl", HashMap(extraParams).apply {
                put("clickUrl", "structureref://%s".format(Utils.getAppString(R.string.structure_game_details_id)))
            })
        }

        setFooterView(newFooterView)
    }

    private fun addSubscriptionCaptionView() {
        val newFooterView = LayoutInflater.from(context).inflate(R.layout.subscription_video_caption_view, this, false)
        // A null setting counts as signed out, and a null cancelled list counts as empty; for
        // example, signed in with one cancelled subscription selects the "subscribed before"
        // texts.
        val isSignedIn = NitroApplication.getInstance().settingsManager.signedIn.value ?: false
        val cancelledSubscriptions = NitroApplication.getInstance().settingsManager.cancelledSubscriptions.value
        val isCancelledSubscriptionAvailable = cancelledSubscriptions?.isEmpty()?.not() ?: false

        if (isSignedIn && isCancelledSubscriptionAvailable) {
            newFooterView.findViewById<DynamicTextView>(R.id.dtvTitle).setContent(videoData?.get(KEY_TITLE_SUBSCRIBED_BEFORE))
            newFooterView.findViewById<DynamicTextView>(R.id.dtvSubTitle).setContent(videoData?.get(KEY_SUBTITLE_SUBSCRIBED_BEFORE))
            newFooterView.findViewById<DynamicTextView>(R.id.dtvCaptionText).setContent(videoData?.get(KEY_CAPTION_TEXT_SUBSCRIBED_BEFORE))
        } else {
            newFooterView.findViewById<DynamicTextView>(R.id.dtvTitle).setContent(videoData?.get(KEY_TITLE))
            newFooterView.findViewById<DynamicTextView>(R.id.dtvSubTitle).setContent(videoData?.get(KEY_SUBTITLE))
            newFooterView.findViewById<DynamicTextView>(R.id.dtvCaptionText).setContent(videoData?.get(KEY_CAPTION_TEXT))
        }

        newFooterView.findViewById<DynamicGamePromoButton>(R.id.button).setOnClickListener {
            handleButtonClick(it)
        }

        // The disclaimer web view is loaded only when shouldShowDisclaimer allows it; otherwise it
        // is left untouched.
        if (shouldShowDisclaimer()) {
            showDisclaimer(newFooterView)
        }

        setFooterView(newFooterView)
    }

    private fun appendArticleData(videoData: HashMap<String, Any?>?) {
        videoData ?: return

        // The article is the data object at substructure index 0, stored under "article" for the
        // caption and gameplay URI lookup.
        val child1 = Utils.getJsonElementByPath(json, "substructure.0.data")
        videoData["article"] = Utils.toHashMap(child1 as? JsonObject, true)
    }

    private fun changeVideoTo(uri: Uri?) {
        videoUri = uri

        // Running the focus handlers again lets them pick up the new videoUri; an unfocused view
        // only stores the URI.
        if (isInFocus) {
            onLostFocus()
            onCapturedFocus()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun enableJavaScript(webView: WebView) {
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        // Exposes ClickBridge to the disclaimer page's scripts under the name "mDelegate".
        webView.addJavascriptInterface(ClickBridge(), "mDelegate")
    }

    private fun handleButtonClick(it: View) {
        // Tracking is published before any early return, so a click is tracked even when videoData
        // or buttonClickUrl is null.
        publishEvent(buttonTrackingConfig)

        val extraParams = videoData ?: return

        extraParams["id"] = Utils.findStringRecursive("id", videoData)

        val clickUrl = buttonClickUrl ?: return
        val uri = Uri.parse(clickUrl)

        if (uri.scheme != null) {
            Library.handleClickUrl(context, it, "clickUrl", HashMap(extraParams).apply {
                put("clickUrl", clickUrl)
            })

        } else {
            Library.dispatchClickWithDefaultKey(context, clickUrl, it, HashMap(extraParams))
        }
    }

    private fun observeProperties() {
        val signedInNotifier = NitroApplication.getInstance().settingsManager.signedIn
        val subscribedNotifier = NitroApplication.getInstance().settingsManager.subscribed

        // One observer serves both settings; it ignores the value because updateState reads both
        // settings fresh.
        val observer = object : Observing<Boolean> {
            override fun onUpdate(value: Boolean?) {
                updateState()
            }
        }

        // The view itself is the owner key, matching removeObserver(this) in
        // removePropertyObservers.
        signedInNotifier.observeChanges(this, observer)
        subscribedNotifier.observeChanges(this, observer)
    }

    private fun removePropertyObservers() {
        NitroApplication.getInstance().settingsManager.signedIn.removeObserver(this)
        NitroApplication.getInstance().settingsManager.subscribed.removeObserver(this)
    }

    private fun setCarouselState() {
        // The footer is removed first, so without a carousel the view is left with no caption and
        // nothing else changes.
        setFooterView(null)

        val carousel = findViewWithTag<View>("bannerCarousel") ?: return

        carousel.visibility = View.VISIBLE

        onLostFocus()
        // Focus handling is turned off and FocusableViewsChangedEvent is posted so listeners drop
        // this view from the focusable set.
        setFocusHandlingEnabled(false)
        requestLayout()
        // The carousel's current height is used; the view takes that height on the layout pass
        // that requestLayout schedules.
        layoutParams.height = carousel.height
        EventBus.getDefault().post(FocusableViewsChangedEvent())

        val gradient = findViewById<DynamicDummyView>(R.id.gradient)
        gradient.visibility = View.GONE
    }

    private fun setGamePlayVideoState() {
        val article = videoData?.get("article") as? Map<*, *>

        if (article?.get("errorCode") != null) {
            setCarouselState()
            return
        }

        val carousel = findViewWithTag<View>("bannerCarousel")

        // INVISIBLE hides the carousel but keeps its space, unlike GONE.
        carousel?.visibility = View.INVISIBLE

        val backgroundImage = findViewById<DynamicImageView>(R.id.background_image)

        backgroundImage.setContent(gamePlayBannerUrl)
        // Makes the view square: on a display 1080 px wide, the height becomes 1080 px.
        layoutParams.height = Resources.getSystem().displayMetrics.widthPixels

        // Checking for the caption id keeps repeated state updates from inflating a second footer.
        if (findViewById<View>(R.id.gamePlayVideoCaptionView) == null) {
            addGameCaptionView()
        }

        if (shouldChangeVideoTo(gamePlayVideoUri)) {
            changeVideoTo(gamePlayVideoUri)
        }

        // The event is posted only when focus handling actually flips from off to on, not on every
        // update.
        if (isFocusHandlingEnabled().not()) {
            setFocusHandlingEnabled(true)
            EventBus.getDefault().post(FocusableViewsChangedEvent())
        }
    }

    private fun setSubscriptionVideoState() {
        if (dummySubscriptionArticle == null || dummySubscriptionArticle?.get("errorCode") != null) {
            setCarouselState()
            return
        }

        val carousel = findViewWithTag<View>("bannerCarousel")

        carousel?.visibility = View.INVISIBLE

        val backgroundImage = findViewById<DynamicImageView>(R.id.background_image)

        backgroundImage.setContent(subscriptionBannerUrl)
        layoutParams.height = Resources.getSystem().displayMetrics.widthPixels

        if (findViewById<View>(R.id.subscriptionVideoCaptionView) == null) {
            addSubscriptionCaptionView()
        }

        if (shouldChangeVideoTo(subscriptionVideoUri)) {
            changeVideoTo(subscriptionVideoUri)
        }

        if (isFocusHandlingEnabled().not()) {
            setFocusHandlingEnabled(true)
            EventBus.getDefault().post(FocusableViewsChangedEvent())
        }
    }

    private fun shouldChangeVideoTo(uri: Uri?): Boolean {
        // Uri equality compares the string forms, so an unchanged URI never triggers a restart
        // through changeVideoTo.
        return uri != videoUri
    }

    private fun shouldShowDisclaimer(): Boolean {
        val value = Utils.toBoolean(videoData?.get(KEY_SHOULD_SHOW_VIDEO_DISCLAIMER))
        val isOneClickFlowToSubscribeEnabled = NitroApplication.getInstance().applicationManager.isOneClickFlowToSubscribeEnabled()
        // The one-click subscribe flow forces the disclaimer even when the data flag is false.
        return (isOneClickFlowToSubscribeEnabled || value)
    }

    private fun showDisclaimer(view: View) {
        val disclaimer = view.findViewById<DialogWebView>(R.id.disclaimer)

        disclaimer.setBackgroundColor(Color.TRANSPARENT)

        enableJavaScript(disclaimer)

        val disclaimerText = Utils.getLocalizedText(videoData?.get(KEY_DISCLAIMER))
        var content = (Utils.loadAsset(htmlTemplateName, false) as String)
        content = content.replace("%content%", disclaimerText)
        // This builds "text/html; charset=utf-8", because the charset name "UTF-8" is lowercased.
        val mimeType = "text/html; charset=" + UTF_8.name().lowercase(Locale.ROOT)

        disclaimer.loadDataWithBaseURL(null, content, mimeType, UTF_8.name(), null)
    }

    private fun updateState() {
        // Posting defers the switch to the view's UI thread queue, whichever thread triggers it.
        post {
            val signedIn = NitroApplication.getInstance().settingsManager.signedIn.value ?: false
            val subscribed = NitroApplication.getInstance().settingsManager.subscribed.value ?: false

            // Only signed in and subscribed together select gameplay; signed out, or signed in
            // without a subscription, selects the subscription video.
            if (signedIn && subscribed) {
                setGamePlayVideoState()
            } else {
                setSubscriptionVideoState()
            }

            if (visibility != View.VISIBLE) {
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * Because updateState is posted, initVideoViewAndPlay here uses the current videoUri; the
     * posted switch later calls changeVideoTo if the chosen URI differs.
     */
    private fun updateView() {
        updateState()

        if (isInFocus) {
            initVideoViewAndPlay(videoUri)
        }
    }

    override fun isFocusHandlingEnabled(): Boolean {
        // A GONE view, as after a hidden state, is excluded from focus handling, while an
        // INVISIBLE one still counts.
        return renderDelegate.isFocusHandlingEnabled() && visibility != View.GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        observeProperties()
    }

    override fun onCapturedFocus() {
        // The flag is set before super, so changeVideoTo and updateView see this view as focused.
        isInFocus = true

        super.onCapturedFocus()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        removePropertyObservers()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        val constraintSet = ConstraintSet()

        constraintSet.clone(this)

        val play = findViewById<ImageView>(R.id.play)

        play?.let { it ->
            val bias = Utils.getFloatResource(R.integer.large_game_video_play_vertical_bias, context)
            constraintSet.setVerticalBias(it.id, bias)
        }

        constraintSet.applyTo(this)
    }

    override fun onFinishRender() {
        super.onFinishRender()

        val data = videoData
        // The update runs when "lazyRenderingEnabled" is missing or false; with true the state is
        // first chosen on rerender or on a settings change.
        if (data != null && (!data.containsKey("lazyRenderingEnabled") || !Utils.toBoolean(data["lazyRenderingEnabled"]))) {
            updateView()
        }
    }

    override fun rerender(data: Any) {
        val carousel = findViewWithTag<View>("bannerCarousel")

        // The existing carousel is removed before the base re-render, and updateView then chooses
        // the state again.
        carousel?.let {
            removeView(it)
        }

        super.rerender(data)

        updateView()
    }

    override fun setData(videoData: HashMap<String, Any?>?) {
        // Without a substructure the given data is used as the video data directly.
        if (Utils.getJsonElementByPath(json, "substructure").asJsonArray.size() > 0) {
            // The article is added before super.setData, so the base class already sees "article"
            // in the data.
            appendArticleData(videoData)
            super.setData(videoData)

            // With null data, only the article step and super.setData run, and both banner URLs
            // keep their previous values.
            videoData ?: return

            val additionalArtworks = Utils.toHashMap(Utils.getJsonElementByPath(json, "substructure.2.data").asJsonObject, true) as Map<String, Any?>

            subscriptionBannerUrl = RenderableGamePlayVideoView.getGamePlayBannerArtworkUrl(additionalArtworks)

            gamePlayBannerUrl = RenderableGamePlayVideoView.getGamePlayBannerArtworkUrl(videoData["article"] as? Map<String, Any?>)
        } else {
            this.videoData = videoData
        }
    }

    /**
     * The subscription URI also requires artworkClass "VIDEO_GAMEPLAY", while the gameplay URI
     * only needs the "Video Gameplay Square" group.
     */
    override fun extractVideoUris(videoData: HashMap<String, Any?>?) {
        videoData ?: return

        dummySubscriptionArticle = Utils.toHashMap(Utils.getJsonElementByPath(json, "substructure.2.data").asJsonObject, true) as HashMap<String, Any?>

        val gamePlayVideos = dummySubscriptionArticle?.get("additionalArtworks") as Collection<Map<String, Any?>>?
        val subscriptionVideoData = gamePlayVideos?.firstOrNull { it["artworkClass"] == "VIDEO_GAMEPLAY" && it["group"] == "Video Gameplay Square" }

        subscriptionVideoUri = VideoPlaybackHelper.toUri(subscriptionVideoData?.get("url") as String?)

        val article = videoData["article"] as Map<String, Any?>?
        val additionalArtworks = article?.get("additionalArtworks") as ArrayList<HashMap<String, Any?>>?

        if (Utils.isNullOrEmpty(additionalArtworks)) {
            return
        }

        val gamePlayVideoData = additionalArtworks
            ?.firstOrNull { it["group"] == "Video Gameplay Square" }

        val videoUri = VideoPlaybackHelper.toUri(gamePlayVideoData?.get("url") as String?)

        // A null URI returns early, so the previous gameplay URI is kept.
        gamePlayVideoUri = videoUri ?: return
    }

    /**
     * These keys are read from videoData; the "subscribed before" variants are used when the user
     * is signed in and has cancelled subscriptions.
     */
    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_SUBTITLE = "subTitle"
        private const val KEY_CAPTION_TEXT = "captionText"
        private const val KEY_DISCLAIMER = "disclaimer"
        private const val KEY_TITLE_SUBSCRIBED_BEFORE = "titleSubscribedBefore"
        private const val KEY_SUBTITLE_SUBSCRIBED_BEFORE = "subTitleSubscribedBefore"
        private const val KEY_CAPTION_TEXT_SUBSCRIBED_BEFORE = "captionTextSubscribedBefore"
        private const val KEY_SHOULD_SHOW_VIDEO_DISCLAIMER = "shouldShowVideoDisclaimer"
    }
}
