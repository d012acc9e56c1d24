package com.quaravex.nitro.templates

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.google.gson.JsonObject
import com.quaravex.nitro.api.APIManager
import com.quaravex.nitro.event.RenderLazyViewsEvent
import com.quaravex.nitro.interfaces.Refreshable
import com.quaravex.nitro.interfaces.ReloadOnPropertyChangeHandler
import com.quaravex.nitro.interfaces.Renderable
import com.quaravex.nitro.rendering.DynamicRenderer
import com.quaravex.nitro.rendering.ReloadDelegate
import com.quaravex.nitro.tools.Property
import org.greenrobot.eventbus.EventBus
import app.render.helpers.FocusHelper
import app.render.helpers.ReloadHelper

/**
 * FrameLayout that acts as a Renderable by passing nearly every call to the shared helper objects.
 * It keeps only its own reload registration, the always-reload flag, the overlay flag and its
 * render delegate.
 */
open class RenderableFrameLayout : FrameLayout, Renderable, Refreshable, ReloadOnPropertyChangeHandler {

    /**
     * Only setShowOverlay changes this, and each change is posted on the event bus so subscribers
     * can read the new value.
     */
    var isShowOverlay = false
        private set
    /**
     * Reload key handed to the reload delegate on registration. It may be null.
     */
    private var mId: String? = null
    /**
     * The caller's map is stored as given, not copied, and the getter returns the same instance.
     */
    private var mReloadChangeProperties: HashMap<Property<*>, Int>? = null
    /**
     * Stays null until setReloadChangeProperties runs. Until then every register and unregister
     * call below does nothing.
     */
    private var mReloadDelegate: ReloadDelegate? = null
    /**
     * Set by initDynamicRenderer. Reading it earlier, for example through getRenderDelegate on a
     * view built in code that never called initDynamicRenderer, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mRenderDelegate: DynamicRenderer
    private var mAlwaysReload = false
    /**
     * The setter re-checks registration at once, so turning this off on an attached view
     * unregisters it right away.
     */
    var useReloadDelegate: Boolean = true
        set(useReloadDelegate) {
            field = useReloadDelegate
            updateReloadDelegateState()
        }

    constructor(context: Context) : super(context) {
        _init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        _init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        _init()
    }

    private fun _init() {

    }

    // Registers with the reload delegate only while reloading is wanted, otherwise unregisters
    private fun updateReloadDelegateState() {
        // Both conditions must hold. If either is false the view is unregistered, even if it was
        // registered before.
        if (shouldReload() && useReloadDelegate) {
            mReloadDelegate?.register(this, reloadKey = mId)
        } else {
            mReloadDelegate?.unregister()
        }
    }

    override fun canViewSetNavigation(): Boolean = super<Renderable>.canViewSetNavigation()

    override fun deliverFocusToChildren(element: Renderable?) =
        super<Renderable>.deliverFocusToChildren(element)

    override fun getAPIManager(): APIManager? = super<Renderable>.getAPIManager()

    override fun getActivity(view: View?): Activity? = super<Renderable>.getActivity(view)

    override fun getClickUrl(): String? = super<Renderable>.getClickUrl()

    override fun getClickUrlParams(): String? = super<Renderable>.getClickUrlParams()

    override fun getCurrentViewInFocus(): com.quaravex.nitro.templates.interfaces.Focusable? = super<Renderable>.getCurrentViewInFocus()

    /**
     * Looks up a child with android.R.id.empty and returns null when there is none.
     */
    override fun getEmptyView(): View? = findViewById(android.R.id.empty)

    override fun getEmptyViewText(): String? = super<Refreshable>.getEmptyViewText()

    override fun getHasBack(): String? = super<Renderable>.getHasBack()

    override fun getJson(): JsonObject? = super<Renderable>.getJson()

    override fun getLocalProvider(): String? = super<Renderable>.getLocalProvider()

    override fun getQueryParameters(): HashMap<*, *>? =
        super<Renderable>.getQueryParameters()

    override fun getQueryValue(): String? = super<Renderable>.getQueryValue()

    override fun getRefreshView(): View = this

    override fun getReloadChangeProperties(): Map<Property<*>, Int>? {
        return mReloadChangeProperties
    }

    override fun getReloadProperty(): String? = super<Renderable>.getReloadProperty()

    override fun getRenderDelegate(): DynamicRenderer = mRenderDelegate

    override fun getRenderState(): DynamicRenderer.RenderState? =
        super<Renderable>.getRenderState()

    override fun getRootStructureName(): String? = super<Renderable>.getRootStructureName()

    override fun getStructureCustomScheme(): String? =
        super<Renderable>.getStructureCustomScheme()

    override fun getStructureId(): String? = super<Renderable>.getStructureId()

    override fun getStructureName(): String? = super<Renderable>.getStructureName()

    override fun getStructureQueryParams(): HashMap<*, *>? =
        super<Renderable>.getStructureQueryParams()

    override fun getTrackingConfig(): HashMap<*, *>? =
        super<Renderable>.getTrackingConfig()

    override fun getViewByViewTagPath(viewTagPath: String?): View? =
        super<Renderable>.getViewByViewTagPath(viewTagPath)

    override fun getViewTag(): String? = super<Renderable>.getViewTag()

    override fun getViewTagPath(viewTag: String?): Array<String>? =
        super<Renderable>.getViewTagPath(viewTag)

    override fun getVisibilityPercentageThreshold(): Int =
        super<Renderable>.getVisibilityPercentageThreshold()

    override fun handleReloadWithAndCondition(reloadProperty: Property<*>?) =
        ReloadHelper.handleReloadWithAndCondition(this, reloadProperty)

    /**
     * Safe to call more than once. A renderer that already exists is kept, so its state survives a
     * second inflate or a manual call.
     */
    fun initDynamicRenderer() {
        if (!::mRenderDelegate.isInitialized) {
            mRenderDelegate = DynamicRenderer(this, context)
        }
    }

    override fun isActivityFinished(): Boolean = super<Renderable>.isActivityFinished()

    override fun isAlwaysReload(): Boolean {
        return mAlwaysReload
    }

    override fun isFocusHandlingEnabled(): Boolean =
        super<Renderable>.isFocusHandlingEnabled()

    override fun isInFocus(): Boolean = super<Renderable>.isInFocus()

    override fun isLazyRenderOnEvent(): Boolean = super<Renderable>.isLazyRenderOnEvent()

    override fun isLazyRenderingEnabled(): Boolean =
        super<Renderable>.isLazyRenderingEnabled()

    override fun lazyRender() {
        super<Renderable>.lazyRender()
    }

    /**
     * Registers again after re-attachment, because onDetachedFromWindow may have unregistered this
     * view.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateReloadDelegateState()
    }

    override fun onCapturedFocus() = super<Renderable>.onCapturedFocus()

    override fun onDestroyActivity() = super<Renderable>.onDestroyActivity()

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Views marked always-reload stay registered while detached, so they can still receive
        // reload triggers off screen.
        if (!isAlwaysReload() && mReloadDelegate != null) {
            mReloadDelegate!!.unregister()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Views inflated from XML get their renderer here. Views created in code must call
        // initDynamicRenderer themselves.
        initDynamicRenderer()
    }

    override fun onFinishRender() {
        super<Renderable>.onFinishRender()
    }

    override fun onLostFocus() = super<Renderable>.onLostFocus()

    override fun onNewFocusCaptured(newFocus: com.quaravex.nitro.templates.interfaces.Focusable?) =
        FocusHelper.onNewFocusCaptured(this, newFocus)

    override fun onPauseActivity() = super<Renderable>.onPauseActivity()

    override fun onRenderLazyViewsEvent(lazyViewEvent: RenderLazyViewsEvent?) =
        super<Renderable>.onRenderLazyViewsEvent(lazyViewEvent)

    override fun onResumeActivity() = super<Renderable>.onResumeActivity()

    override fun onStartActivity() = super<Renderable>.onStartActivity()

    override fun onStopActivity() = super<Renderable>.onStopActivity()

    override fun refreshWithURL(
        url: String?,
        resolve: Boolean?,
        callback: Renderable.RenderCallback?,
        vararg payload: Any?
    ) = super<Renderable>.refreshWithURL(url, resolve, callback, *payload)

    override fun refreshWithURL(
        url: String?,
        resolve: Boolean?,
        skipCache: Boolean,
        callback: Renderable.RenderCallback?,
        vararg payload: Any?
    ) = super<Renderable>.refreshWithURL(url, resolve, skipCache, callback, *payload)

    override fun refreshWithURL(
        url: String?,
        resolve: Boolean?,
        skipCache: Boolean,
        appendId: Boolean,
        addRandomId: Boolean,
        callback: Renderable.RenderCallback?,
        vararg payload: Any?
    ) = super<Renderable>.refreshWithURL(url,
        resolve,
        skipCache,
        appendId,
        addRandomId,
        callback,
        *payload
    )

    override fun refreshWithURL(
        url: String?,
        resolve: Boolean?,
        skipCache: Boolean,
        appendId: Boolean,
        addRandomId: Boolean,
        data: JsonObject?,
        callback: Renderable.RenderCallback?,
        vararg payload: Any?
    ) = super<Renderable>.refreshWithURL(url,
        resolve,
        skipCache,
        appendId,
        addRandomId,
        data,
        callback,
        *payload
    )

    override fun render(
        url: String?,
        onlyNew: Boolean,
        data: JsonObject?,
        callback: Renderable.RenderCallback?
    ) = super<Renderable>.render(url, onlyNew, data, callback)

    override fun render(
        url: String?,
        onlyNew: Boolean,
        callback: Renderable.RenderCallback?
    ) = super<Renderable>.render(url, onlyNew, callback)

    override fun render(url: String?, callback: Renderable.RenderCallback?) =
        super<Renderable>.render(url, callback)

    override fun rerender(resetLoadingView: Any?) =
        super<Renderable>.rerender(resetLoadingView)

    override fun sendReloadEvent() = ReloadHelper.sendReloadEvent(this)

    override fun setAlwaysReload(alwaysReload: String?) {
        // String.toBoolean is true only for "true" in any letter case. For example, "TRUE" gives
        // true, but "yes", "1" and null all give false.
        mAlwaysReload = alwaysReload?.toBoolean() ?: false
    }

    override fun setAnimateLayoutChanges(animate: String?) =
        super<Renderable>.setAnimateLayoutChanges(animate)

    override fun setBackgroundColor(backgroundColor: String?) =
        super<Renderable>.setBackgroundColor(backgroundColor)

    override fun setBackgroundResourceName(backgroundResourceName: String?) =
        super<Renderable>.setBackgroundResourceName(backgroundResourceName)

    override fun setClickUrl(clickUrl: String?) = super<Renderable>.setClickUrl(clickUrl)

    override fun setClickUrlParams(clickUrlParams: String?) =
        super<Renderable>.setClickUrlParams(clickUrlParams)

    override fun setCollapseMode(collapseMode: String?) =
        super<Renderable>.setCollapseMode(collapseMode)

    override fun setCoordinatorBehavior(coordinatorBehavior: String?) =
        super<Renderable>.setCoordinatorBehavior(coordinatorBehavior)

    override fun setCurrentViewInFocus(currentFocus: com.quaravex.nitro.templates.interfaces.Focusable?) =
        super<Renderable>.setCurrentViewInFocus(currentFocus)

    override fun setDimenHeight(dimenHeight: String?) =
        super<Renderable>.setDimenHeight(dimenHeight)

    override fun setDimenPaddingEnd(dimenPaddingEnd: String?) =
        super<Renderable>.setDimenPaddingEnd(dimenPaddingEnd)

    override fun setDimenPaddingStart(dimenPaddingStart: String?) =
        super<Renderable>.setDimenPaddingStart(dimenPaddingStart)

    override fun setDimenWidth(dimenWidth: String?) =
        super<Renderable>.setDimenWidth(dimenWidth)

    override fun setElevation(elevation: String?) =
        super<Renderable>.setElevation(elevation)

    override fun setFocusHandlingEnabled(focusHandlingEnabled: String?) =
        super<Renderable>.setFocusHandlingEnabled(focusHandlingEnabled)

    override fun setFocusHandlingEnabled(focusHandlingEnabled: Boolean) =
        super<Renderable>.setFocusHandlingEnabled(focusHandlingEnabled)

    override fun setGradientBackground(gradientBackground: String?) =
        super<Renderable>.setGradientBackground(gradientBackground)

    override fun setHasBack(hasBack: String?) =
        super<Renderable>.setHasBack(hasBack)

    override fun setHeight(height: String?) =
        super<Renderable>.setHeight(height)

    override fun setInFocus(inFocus: Boolean) =
        super<Renderable>.setInFocus(inFocus)

    override fun setJson(json: Any?) =
        super<Renderable>.setJson(json)

    override fun setLazyRenderOnEvent(lazyRenderOnEvent: String?) =
        super<Renderable>.setLazyRenderOnEvent(lazyRenderOnEvent)

    override fun setLazyRenderOnEvent(lazyRenderOnEvent: Boolean) =
        super<Renderable>.setLazyRenderOnEvent(lazyRenderOnEvent)

    override fun setLazyRenderingEnabled(lazyRenderingEnabled: String?) =
        super<Renderable>.setLazyRenderingEnabled(lazyRenderingEnabled)

    override fun setLazyRenderingEnabled(lazyRenderingEnabled: Boolean) =
        super<Renderable>.setLazyRenderingEnabled(lazyRenderingEnabled)

    override fun setLocalProvider(localProvider: String?) =
        super<Renderable>.setLocalProvider(localProvider)

    override fun setMarginBottom(marginBottom: String?) =
        super<Renderable>.setMarginBottom(marginBottom)

    override fun setMarginLeft(marginLeft: String?) =
        super<Renderable>.setMarginLeft(marginLeft)

    override fun setMarginRight(marginRight: String?) =
        super<Renderable>.setMarginRight(marginRight)

    override fun setMarginTop(marginTop: String?) =
        super<Renderable>.setMarginTop(marginTop)

    override fun setNavigation(navigation: String?) =
        super<Renderable>.setNavigation(navigation)

    override fun setPadding(padding: Int) =
        super<Renderable>.setPadding(padding)

    override fun setPadding(padding: String?) =
        super<Renderable>.setPadding(padding)

    override fun setPaddingBottom(paddingBottom: Int) =
        super<Renderable>.setPaddingBottom(paddingBottom)

    override fun setPaddingBottom(paddingBottom: String?) =
        super<Renderable>.setPaddingBottom(paddingBottom)

    override fun setPaddingLeft(paddingLeft: Int) =
        super<Renderable>.setPaddingLeft(paddingLeft)

    override fun setPaddingLeft(paddingLeft: String?) =
        super<Renderable>.setPaddingLeft(paddingLeft)

    override fun setPaddingRight(paddingRight: Int) =
        super<Renderable>.setPaddingRight(paddingRight)

    override fun setPaddingRight(paddingRight: String?) =
        super<Renderable>.setPaddingRight(paddingRight)

    override fun setPaddingTop(paddingTop: Int) =
        super<Renderable>.setPaddingTop(paddingTop)

    override fun setPaddingTop(paddingTop: String?) =
        super<Renderable>.setPaddingTop(paddingTop)

    override fun setQueryParameters(queryParameters: HashMap<String, Any>?) =
        super<Renderable>.setQueryParameters(queryParameters)

    override fun setQueryValue(queryValue: String?) =
        super<Renderable>.setQueryValue(queryValue)

    /**
     * The properties are stored before the delegate is created, so they are already in place when
     * registration happens.
     */
    override fun setReloadChangeProperties(reloadChangeProperties: HashMap<Property<*>, Int>?) {
        mReloadChangeProperties = reloadChangeProperties
        // The delegate is created only once. Later calls just replace the map, and if
        // useReloadDelegate is false no delegate is created at all.
        if (mReloadDelegate == null && useReloadDelegate) {
            mReloadDelegate = ReloadDelegate().apply {
                // This first registration does not check shouldReload(), unlike
                // updateReloadDelegateState. It uses whatever mId holds at this moment, so a
                // reload key set afterwards is applied only on the next attach or
                // useReloadDelegate change.
                register(this@RenderableFrameLayout, reloadKey = mId)
            }
        }
    }

    override fun setReloadOnChange(reloadOnChange: String?) =
        ReloadHelper.setReloadOnChange(this, reloadOnChange)

    override fun setReloadProperty(reloadProperty: String?) =
        super<Renderable>.setReloadProperty(reloadProperty)

    override fun setRootStructureName(rootStructureName: String?) =
        super<Renderable>.setRootStructureName(rootStructureName)

    override fun setScrollFlags(scrollFlags: String?) =
        super<Renderable>.setScrollFlags(scrollFlags)

    fun setShowOverlay(isShowOverlay: String?) {
        // Parsed the same way as setAlwaysReload: null or any text other than "true" (in any case)
        // gives false.
        this@RenderableFrameLayout.isShowOverlay = isShowOverlay?.toBoolean() ?: false
        // Posts on every call, even when the value has not changed. It posts the view itself, not
        // the flag.
        EventBus.getDefault().post(this)
    }

    override fun setStructureCustomScheme(structureCustomScheme: String?) =
        super<Renderable>.setStructureCustomScheme(structureCustomScheme)

    override fun setStructureId(structureId: String?) =
        super<Renderable>.setStructureId(structureId)

    override fun setStructureName(structureName: String?) =
        super<Renderable>.setStructureName(structureName)

    override fun setStructureQueryParams(structureQueryParams: Any?) =
        super<Renderable>.setStructureQueryParams(structureQueryParams)

    override fun setStructureQueryParams(structureQueryParams: String?) =
        super<Renderable>.setStructureQueryParams(structureQueryParams)

    override fun setTrackingConfig(trackingConfig: String?) =
        super<Renderable>.setTrackingConfig(trackingConfig)

    override fun setViewReloadKey(viewReloadKey: String?) {
        // Only stores the key. An existing registration keeps its old key until the next
        // updateReloadDelegateState.
        this.mId = viewReloadKey
    }

    override fun setViewTag(viewTag: String?) =
        super<Renderable>.setViewTag(viewTag)

    override fun setVisibilityPercentageThreshold(visibilityPercentageThreshold: String?) =
        super<Renderable>.setVisibilityPercentageThreshold(visibilityPercentageThreshold)

    override fun setWidth(width: String?) =
        super<Renderable>.setWidth(width)

    override fun shouldReload(): Boolean =
        ReloadHelper.shouldReload(this)

    override fun showEmptyView(shouldShow: Boolean) =
        super<Refreshable>.showEmptyView(shouldShow)

    /**
     * Does nothing here, because getRefreshView returns this view and there is no separate refresh
     * indicator.
     */
    override fun showRefreshView(shouldShow: Boolean) {}
}
