/*
 * A FrameLayout that acts as a renderable, refreshable template container, with most of its
 * interface methods forwarded to static helpers (RenderableHelpers, ReloadHelper, FocusHelper,
 * EmptyViewHelper, ViewAttributeApplier) that take this view as their first argument. The view
 * keeps only a little state of its own: the reload key, the reload-change property map, an
 * optional ReloadDelegate, the DynamicRenderer, the always-reload flag and the overlay flag.
 * Reload registration follows the window lifecycle. The delegate is created when reload-change
 * properties are first set, registration is re-checked on attach and whenever useReloadDelegate
 * changes, and it is released on detach unless always-reload is on. The DynamicRenderer is created
 * in onFinishInflate, so it exists only after inflation or an explicit initDynamicRenderer call.
 */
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
import com.quaravex.nitro.templates.interfaces.Focusable
import com.quaravex.nitro.tools.Property
import org.greenrobot.eventbus.EventBus
import app.render.helpers.FocusHelper
import app.render.helpers.EmptyViewHelper
import app.render.helpers.ReloadHelper
import app.render.helpers.RenderableHelpers
import app.render.helpers.ViewAttributeApplier

/**
 * Open class: a subclass that overrides onAttachedToWindow, onDetachedFromWindow or
 * onFinishInflate must call super, or reload registration or renderer creation is skipped.
 */
open class RenderableFrameLayout : FrameLayout, Renderable, Refreshable, ReloadOnPropertyChangeHandler {

    /**
     * Changed only through setShowOverlay(String?), which also posts this view on the event bus;
     * the Boolean setter is private.
     */
    var isShowOverlay = false
        private set
    /**
     * Reload key passed to the delegate on every register call; it stays null until
     * setViewReloadKey runs.
     */
    private var mId: String? = null
    /**
     * Null until setReloadChangeProperties runs, and that same call is what creates
     * mReloadDelegate.
     */
    private var mReloadChangeProperties: HashMap<Property<*>, Int>? = null
    private var mReloadDelegate: ReloadDelegate? = null
    /**
     * Reading this, including through getRenderDelegate, before onFinishInflate or
     * initDynamicRenderer has run throws UninitializedPropertyAccessException.
     */
    lateinit var mRenderDelegate: DynamicRenderer
    /**
     * When true, onDetachedFromWindow leaves the delegate registered.
     */
    private var mAlwaysReload = false
    /**
     * The initializer writes the backing field directly, so the custom setter and its registration
     * update do not run at construction; only later assignments trigger them.
     */
    var useReloadDelegate: Boolean = true
        set(useReloadDelegate) {
            // Store the value first so updateReloadDelegateState reads the new value through the
            // getter.
            field = useReloadDelegate
            // Does nothing while no delegate exists; setting true before setReloadChangeProperties
            // has been called does not create one.
            updateReloadDelegateState()
        }

    constructor(context: Context) : super(context) {
        // Empty hook shared by all three constructors, so setup placed here runs for code-built
        // and inflated views alike.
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
        if (shouldReload() && useReloadDelegate) {
            // Registers under the current mId, which is still null if setViewReloadKey has not
            // been called. The safe call makes this a no-op while no delegate exists.
            mReloadDelegate?.register(this, reloadKey = mId)
        } else {
            // Also reached when useReloadDelegate is false, so turning it off releases an existing
            // registration even if shouldReload() is true.
            mReloadDelegate?.unregister()
        }
    }

    override fun canViewSetNavigation(): Boolean = RenderableHelpers.isNotRenderableCell(this)

    override fun deliverFocusToChildren(element: Renderable?) =
        RenderableHelpers.deliverFocusToChildren(this, element)

    override fun getAPIManager(): APIManager? = RenderableHelpers.getAPIManager0(this)

    override fun getActivity(view: View?): Activity? = RenderableHelpers.getActivity(this, view)

    override fun getClickUrl(): String? = RenderableHelpers.getClickUrl0(this)

    override fun getClickUrlParams(): String? = RenderableHelpers.getClickUrlParams0(this)

    override fun getCurrentViewInFocus(): com.quaravex.nitro.templates.interfaces.Focusable? = RenderableHelpers.getCurrentViewInFocus(this)

    /**
     * Looks for a descendant with android.R.id.empty and returns null when the layout has no such
     * child.
     */
    override fun getEmptyView(): View? = findViewById(android.R.id.empty)

    override fun getEmptyViewText(): String = EmptyViewHelper.getEmptyViewText0(this)

    override fun getHasBack(): String? = RenderableHelpers.getHasBack0(this)

    override fun getJson(): JsonObject? = RenderableHelpers.getJson0(this)

    override fun getLocalProvider(): String? = RenderableHelpers.getLocalProvider0(this)

    override fun getQueryParameters(): HashMap<String, Any?>? =
        RenderableHelpers.getQueryParameters0(this)

    override fun getQueryValue(): String? = RenderableHelpers.getQueryValue0(this)

    /**
     * The layout itself serves as the refresh view. showRefreshView at the end of the class does
     * nothing, so no separate indicator is toggled.
     */
    override fun getRefreshView(): View = this

    override fun getReloadChangeProperties(): Map<Property<*>, Int>? {
        // Returns the same instance given to setReloadChangeProperties, not a copy, typed as a
        // read-only Map.
        return mReloadChangeProperties
    }

    override fun getReloadProperty(): String? = RenderableHelpers.getReloadProperty0(this)

    /**
     * Throws if the lateinit renderer has not been created yet.
     */
    override fun getRenderDelegate(): DynamicRenderer = mRenderDelegate

    override fun getRenderState(): DynamicRenderer.RenderState? =
        RenderableHelpers.getRenderState0(this)

    override fun getRootStructureName(): String? = RenderableHelpers.getRootStructureName0(this)

    override fun getStructureCustomScheme(): String? =
        RenderableHelpers.getStructureCustomScheme0(this)

    override fun getStructureId(): String? = RenderableHelpers.getStructureId0(this)

    override fun getStructureName(): String? = RenderableHelpers.getStructureName0(this)

    override fun getStructureQueryParams(): HashMap<String, Any?>? =
        RenderableHelpers.getStructureQueryParams0(this)

    override fun getTrackingConfig(): HashMap<String, String>? =
        RenderableHelpers.getTrackingConfig0(this)

    override fun getViewByViewTagPath(viewTagPath: String?): View? =
        RenderableHelpers.getViewByViewTagPath(this, viewTagPath)

    override fun getViewTag(): String? = RenderableHelpers.getViewTag(this)

    override fun getViewTagPath(viewTag: String?): Array<String> =
        RenderableHelpers.getViewTagPath(this, viewTag)

    override fun getVisibilityPercentageThreshold(): Int =
        RenderableHelpers.getVisibilityPercentageThreshold0(this)

    override fun handleReloadWithAndCondition(reloadProperty: Property<*>?) =
        ReloadHelper.handleReloadWithAndCondition(this, reloadProperty)

    fun initDynamicRenderer() {
        // The guard makes repeated calls harmless: the first DynamicRenderer is kept, for example
        // when a subclass calls this before onFinishInflate does.
        if (!::mRenderDelegate.isInitialized) {
            // Views built in code are not inflated and never get onFinishInflate, so they must
            // call initDynamicRenderer before anything reads mRenderDelegate.
            mRenderDelegate = DynamicRenderer(this, context)
        }
    }

    override fun isActivityFinished(): Boolean = RenderableHelpers.isActivityFinished(this)

    override fun isAlwaysReload(): Boolean {
        return mAlwaysReload
    }

    override fun isFocusHandlingEnabled(): Boolean =
        RenderableHelpers.isFocusHandlingEnabled(this)

    override fun isInFocus(): Boolean = RenderableHelpers.isInFocus0(this)

    override fun isLazyRenderOnEvent(): Boolean = RenderableHelpers.isLazyRenderOnEvent0(this)

    override fun isLazyRenderingEnabled(): Boolean =
        RenderableHelpers.isLazyRenderingEnabled0(this)

    override fun lazyRender() {
        RenderableHelpers.lazyRender(this)
    }

    override fun onAttachedToWindow() {
        // super runs first, then registration is re-checked. A view that was detached and then
        // reattached registers again here if shouldReload() and useReloadDelegate both still hold.
        super.onAttachedToWindow()
        updateReloadDelegateState()
    }

    override fun onCapturedFocus() = RenderableHelpers.onCapturedFocus(this)

    override fun onDestroyActivity() = RenderableHelpers.onDestroyActivity(this)

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // With alwaysReload true, the registration is kept while the view is detached.
        if (!isAlwaysReload() && mReloadDelegate != null) {
            // Only unregisters; the delegate object stays in mReloadDelegate, so
            // onAttachedToWindow can register it again.
            mReloadDelegate!!.unregister()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Renderer creation is tied to the end of inflation, after the XML children have been
        // added.
        initDynamicRenderer()
    }

    override fun onFinishRender() {
        RenderableHelpers.onFinishRender(this)
    }

    override fun onLostFocus() = RenderableHelpers.onLostFocus(this)

    override fun onNewFocusCaptured(newFocus: com.quaravex.nitro.templates.interfaces.Focusable?) =
        FocusHelper.onNewFocusCaptured(this, newFocus)

    override fun onPauseActivity() = RenderableHelpers.onPauseActivity(this)

    override fun onRenderLazyViewsEvent(lazyViewEvent: RenderLazyViewsEvent?) =
        RenderableHelpers.onRenderLazyViewsEvent(this, lazyViewEvent)

    override fun onResumeActivity() = RenderableHelpers.onResumeActivity(this)

    override fun onStartActivity() = RenderableHelpers.onStartActivity(this)

    override fun onStopActivity() = RenderableHelpers.onStopActivity(this)

    /**
     * Four refreshWithURL overloads each add parameters: skipCache, then appendId and addRandomId,
     * then data. Each forwards its arguments unchanged. The spread operator passes payload's
     * elements individually rather than the array as a single element.
     */
    override fun refreshWithURL(
        url: String?,
        resolve: Boolean?,
        callback: Renderable.RenderCallback?,
        vararg payload: Any?
    ) = RenderableHelpers.refreshWithURL(this, url, resolve, callback, *payload)

    override fun refreshWithURL(
        url: String?,
        resolve: Boolean?,
        skipCache: Boolean,
        callback: Renderable.RenderCallback?,
        vararg payload: Any?
    ) = RenderableHelpers.refreshWithURL(this, url, resolve, skipCache, callback, *payload)

    override fun refreshWithURL(
        url: String?,
        resolve: Boolean?,
        skipCache: Boolean,
        appendId: Boolean,
        addRandomId: Boolean,
        callback: Renderable.RenderCallback?,
        vararg payload: Any?
    ) = RenderableHelpers.refreshWithURL(
        this,
        url,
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
    ) = RenderableHelpers.refreshWithURL(
        this,
        url,
        resolve,
        skipCache,
        appendId,
        addRandomId,
        data,
        callback,
        *payload
    )

    /**
     * Three render overloads, from the fullest to the shortest, each forwarding its arguments as
     * given.
     */
    override fun render(
        url: String?,
        onlyNew: Boolean,
        data: JsonObject?,
        callback: Renderable.RenderCallback?
    ) = RenderableHelpers.render(this, url, onlyNew, data, callback)

    override fun render(
        url: String?,
        onlyNew: Boolean,
        callback: Renderable.RenderCallback?
    ) = RenderableHelpers.render(this, url, onlyNew, callback)

    override fun render(url: String?, callback: Renderable.RenderCallback?) =
        RenderableHelpers.render(this, url, callback)

    override fun rerender(resetLoadingView: Any?) =
        RenderableHelpers.rerender(this, resetLoadingView)

    override fun sendReloadEvent() = ReloadHelper.sendReloadEvent(this)

    override fun setAlwaysReload(alwaysReload: String?) {
        // String.toBoolean is a case-insensitive match on "true", so "TRUE" gives true, while
        // "yes" or "1" give false; null also gives false.
        mAlwaysReload = alwaysReload?.toBoolean() ?: false
    }

    override fun setAnimateLayoutChanges(animate: String?) =
        ViewAttributeApplier.setAnimateLayoutChanges(this, animate)

    /**
     * Takes a String, so it sits beside View.setBackgroundColor(int) as an overload; calls with an
     * Int still reach the platform method.
     */
    override fun setBackgroundColor(backgroundColor: String?) =
        ViewAttributeApplier.setBackgroundColor(this, backgroundColor)

    override fun setBackgroundResourceName(backgroundResourceName: String?) =
        ViewAttributeApplier.setBackgroundResourceName(this, backgroundResourceName)

    override fun setClickUrl(clickUrl: String?) = RenderableHelpers.setClickUrl0(this, clickUrl)

    override fun setClickUrlParams(clickUrlParams: String?) =
        RenderableHelpers.setClickUrlParams0(this, clickUrlParams)

    override fun setCollapseMode(collapseMode: String?) =
        ViewAttributeApplier.setCollapseMode(this, collapseMode)

    override fun setCoordinatorBehavior(coordinatorBehavior: String?) =
        ViewAttributeApplier.setCoordinatorBehavior(this, coordinatorBehavior)

    override fun setCurrentViewInFocus(currentFocus: com.quaravex.nitro.templates.interfaces.Focusable?) =
        RenderableHelpers.setCurrentFocus(this, currentFocus)

    override fun setDimenHeight(dimenHeight: String?) =
        ViewAttributeApplier.setDimenHeight(this, dimenHeight)

    override fun setDimenPaddingEnd(dimenPaddingEnd: String?) =
        ViewAttributeApplier.setDimenPaddingEnd(this, dimenPaddingEnd)

    override fun setDimenPaddingStart(dimenPaddingStart: String?) =
        ViewAttributeApplier.setDimenPaddingStart(this, dimenPaddingStart)

    override fun setDimenWidth(dimenWidth: String?) =
        ViewAttributeApplier.setDimenWidth(this, dimenWidth)

    /**
     * The same overloading applies here: View.setElevation(float) stays reachable alongside this
     * String form.
     */
    override fun setElevation(elevation: String?) =
        ViewAttributeApplier.setElevation(this, elevation)

    /**
     * The String and Boolean forms of this flag go to separate helper methods; the String form
     * uses the FromString variant.
     */
    override fun setFocusHandlingEnabled(focusHandlingEnabled: String?) =
        RenderableHelpers.setFocusHandlingEnabledFromString(this, focusHandlingEnabled)

    override fun setFocusHandlingEnabled(focusHandlingEnabled: Boolean) =
        RenderableHelpers.setFocusHandlingEnabled(this, focusHandlingEnabled)

    override fun setGradientBackground(gradientBackground: String?) =
        ViewAttributeApplier.setGradientBackground(this, gradientBackground)

    override fun setHasBack(hasBack: String?) =
        RenderableHelpers.setHasBack0(this, hasBack)

    override fun setHeight(height: String?) =
        ViewAttributeApplier.setHeight(this, height)

    override fun setInFocus(inFocus: Boolean) =
        RenderableHelpers.setInFocus0(this, inFocus)

    override fun setJson(json: Any?) =
        RenderableHelpers.setJson0(this, json)

    override fun setLazyRenderOnEvent(lazyRenderOnEvent: String?) =
        RenderableHelpers.setLazyRenderOnEventFromString(this, lazyRenderOnEvent)

    override fun setLazyRenderOnEvent(lazyRenderOnEvent: Boolean) =
        RenderableHelpers.setLazyRenderOnEvent(this, lazyRenderOnEvent)

    override fun setLazyRenderingEnabled(lazyRenderingEnabled: String?) =
        RenderableHelpers.setLazyRenderingEnabledFromString(this, lazyRenderingEnabled)

    override fun setLazyRenderingEnabled(lazyRenderingEnabled: Boolean) =
        RenderableHelpers.setLazyRenderingEnabled(this, lazyRenderingEnabled)

    override fun setLocalProvider(localProvider: String?) =
        RenderableHelpers.setLocalProvider0(this, localProvider)

    override fun setMarginBottom(marginBottom: String?) =
        ViewAttributeApplier.setMarginBottom(this, marginBottom)

    override fun setMarginLeft(marginLeft: String?) =
        ViewAttributeApplier.setMarginLeft(this, marginLeft)

    override fun setMarginRight(marginRight: String?) =
        ViewAttributeApplier.setMarginRight(this, marginRight)

    override fun setMarginTop(marginTop: String?) =
        ViewAttributeApplier.setMarginTop(this, marginTop)

    override fun setNavigation(navigation: String?) =
        RenderableHelpers.setNavigation(this, navigation)

    /**
     * Each padding setter has an Int and a String form, and each form routes to the matching
     * ViewAttributeApplier overload.
     */
    override fun setPadding(padding: Int) =
        ViewAttributeApplier.setPadding(this, padding)

    override fun setPadding(padding: String?) =
        ViewAttributeApplier.setPadding(this, padding)

    override fun setPaddingBottom(paddingBottom: Int) =
        ViewAttributeApplier.setPaddingBottom(this, paddingBottom)

    override fun setPaddingBottom(paddingBottom: String?) =
        ViewAttributeApplier.setPaddingBottom(this, paddingBottom)

    override fun setPaddingLeft(paddingLeft: Int) =
        ViewAttributeApplier.setPaddingLeft(this, paddingLeft)

    override fun setPaddingLeft(paddingLeft: String?) =
        ViewAttributeApplier.setPaddingLeft(this, paddingLeft)

    override fun setPaddingRight(paddingRight: Int) =
        ViewAttributeApplier.setPaddingRight(this, paddingRight)

    override fun setPaddingRight(paddingRight: String?) =
        ViewAttributeApplier.setPaddingRight(this, paddingRight)

    override fun setPaddingTop(paddingTop: Int) =
        ViewAttributeApplier.setPaddingTop(this, paddingTop)

    override fun setPaddingTop(paddingTop: String?) =
        ViewAttributeApplier.setPaddingTop(this, paddingTop)

    override fun setQueryParameters(queryParameters: HashMap<String, Any>?) =
        RenderableHelpers.setQueryParameters0(this, queryParameters)

    override fun setQueryValue(queryValue: String?) =
        RenderableHelpers.setQueryValue0(this, queryValue)

    override fun setReloadChangeProperties(reloadChangeProperties: HashMap<Property<*>, Int>?) {
        mReloadChangeProperties = reloadChangeProperties
        // A delegate is created at most once per view; later calls only replace the map and keep
        // the existing registration. If useReloadDelegate is false at this point, no delegate is
        // made, and switching it to true later will not create one.
        if (mReloadDelegate == null && useReloadDelegate) {
            mReloadDelegate = ReloadDelegate().apply {
                // Registers immediately without checking shouldReload(); the next attach or
                // useReloadDelegate change re-evaluates it. The qualified this is needed because
                // inside apply, this is the delegate. Calling setViewReloadKey first makes this
                // registration carry the key.
                register(this@RenderableFrameLayout, reloadKey = mId)
            }
        }
    }

    override fun setReloadOnChange(reloadOnChange: String?) =
        ReloadHelper.setReloadOnChange(this, reloadOnChange)

    override fun setReloadProperty(reloadProperty: String?) =
        RenderableHelpers.setReloadProperty0(this, reloadProperty)

    override fun setRootStructureName(rootStructureName: String?) =
        RenderableHelpers.setRootStructureName0(this, rootStructureName)

    override fun setScrollFlags(scrollFlags: String?) =
        ViewAttributeApplier.setScrollFlags(this, scrollFlags)

    fun setShowOverlay(isShowOverlay: String?) {
        // Parses the string the same way as setAlwaysReload: only a case-insensitive "true" sets
        // the flag.
        this@RenderableFrameLayout.isShowOverlay = isShowOverlay?.toBoolean() ?: false
        // Posts the view itself on the default EventBus on every call, even when the value is
        // unchanged. Subscribers therefore receive the RenderableFrameLayout instance and read
        // isShowOverlay from it.
        EventBus.getDefault().post(this)
    }

    override fun setStructureCustomScheme(structureCustomScheme: String?) =
        RenderableHelpers.setStructureCustomScheme0(this, structureCustomScheme)

    override fun setStructureId(structureId: String?) =
        RenderableHelpers.setStructureId0(this, structureId)

    override fun setStructureName(structureName: String?) =
        RenderableHelpers.setStructureName0(this, structureName)

    override fun setStructureQueryParams(structureQueryParams: Any?) =
        RenderableHelpers.setStructureQueryParams0(this, structureQueryParams)

    override fun setStructureQueryParams(structureQueryParams: String?) =
        RenderableHelpers.setStructureQueryParamsFromString(this, structureQueryParams)

    override fun setTrackingConfig(trackingConfig: String?) =
        RenderableHelpers.setTrackingConfig(this, trackingConfig)

    override fun setViewReloadKey(viewReloadKey: String?) {
        // Only stores the key. An existing registration keeps its old key until the next register
        // call, which comes from attach, a useReloadDelegate change or the first
        // setReloadChangeProperties.
        this.mId = viewReloadKey
    }

    override fun setViewTag(viewTag: String?) =
        RenderableHelpers.setViewTag(this, viewTag)

    override fun setVisibilityPercentageThreshold(visibilityPercentageThreshold: String?) =
        RenderableHelpers.setVisibilityPercentageThreshold0(this, visibilityPercentageThreshold)

    override fun setWidth(width: String?) =
        ViewAttributeApplier.setWidth(this, width)

    /**
     * updateReloadDelegateState consults this on attach and on every useReloadDelegate assignment.
     */
    override fun shouldReload(): Boolean =
        ReloadHelper.shouldReload(this)

    override fun showEmptyView(shouldShow: Boolean) =
        EmptyViewHelper.showEmptyView(this, shouldShow)

    /**
     * No-op: this layout toggles no refresh indicator of its own.
     */
    override fun showRefreshView(shouldShow: Boolean) {}
}
