/*
 * Hosts renderer-built content in a vertically scrolling container and, as the user scrolls,
 * chooses which descendant holds focus and which lazily rendered descendants should render now.
 * Two lists are filled by walking a limited number of levels below the container after layout and
 * after rendering: focusable children and lazy-render children. Scroll changes feed one shared
 * runnable, either at once when enough time has passed since its last immediate run or after
 * scrolling has been idle. That runnable measures each listed view's vertical overlap with the
 * container to pick the topmost visible focusable and to start pending lazy renders. The renderer
 * delegate must exist, through inflation or initDynamicRenderer, before any of this runs, and
 * event-bus registration follows attachment to the window.
 */
package com.quaravex.nitro.templates

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import com.google.gson.JsonObject
import com.quaravex.nitro.api.APIManager
import com.quaravex.nitro.event.RenderLazyViewsEvent
import com.quaravex.nitro.interfaces.Refreshable
import com.quaravex.nitro.interfaces.Renderable
import com.quaravex.nitro.rendering.DynamicRenderer
import com.quaravex.nitro.templates.interfaces.FocusableViewsChangedEvent
import com.quaravex.nitro.tools.Utils
import org.greenrobot.eventbus.Subscribe

/**
 * Most Renderable members here only call the inherited implementation; the behaviour of its own
 * lies in scroll handling, the two descendant searches, the visibility measure and the few
 * overrides with other bodies.
 */
open class RenderableNestedScrollView : NestedScrollView, Renderable, Refreshable, DynamicViewContainer {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    companion object {
        // Delay in milliseconds after the latest scroll change before the idle runnable fires;
        // each new scroll change restarts this delay.
        private const val IDLE_STATE_THRESHOLD = 500L
        // Minimum gap in milliseconds between immediate runs from onScrollChanged; only a gap
        // strictly greater than this triggers one.
        private const val PROCESSING_FOCUS_INTERVAL: Long = 500
    }

    // region Renderable variables
    private var mDynamicViewInfo: DynamicViewInfo? = null

    /**
     * Set once by initDynamicRenderer; being lateinit, reading it through getRenderDelegate before
     * then throws, and the idle runnable reads it for its visibility threshold.
     */
    lateinit var mRenderDelegate: DynamicRenderer

    /**
     * Levels below the starting view that findFocusableChildren descends by default; it is public
     * and mutable, but onFocusableViewsChanged sets it back to 2.
     */
    var focusablesSearchDepth = 2

    /**
     * Fixed depth for findLazyChildren, five levels below the starting view.
     */
    private val lazyViewsSearchDepth = 5

    /**
     * Filled only with descendants that are Focusable and have focus handling enabled, which is
     * why the idle runnable can cast its pick to Focusable.
     */
    val focusableViews = mutableListOf<View>()

    /**
     * Filled only with Renderable descendants that have lazy rendering enabled; the idle runnable
     * casts each entry to Renderable on that basis.
     */
    internal val lazyViews = mutableListOf<View>()

    // endregion

    private val handleIdleStateAction = object : Runnable {
        // Works in three steps: pick a focus target, report it, then start lazy renders. It runs
        // from onScrollChanged directly or through postDelayed, on focus capture and when
        // focusable views change.
        override fun run() {
            // A focusable counts as in view only when its visible share is strictly above the
            // delegate's threshold; with a threshold of 50, a view showing exactly 50 percent is
            // left out.
            val viewsInViewport = focusableViews.filter { focusableView ->
                getViewVisibilityPercentage(focusableView) > getRenderDelegate().getVisibilityPercentageThreshold()
            }

            // Keeps the candidate with the smallest top; the comparison is strict, so on equal
            // tops the earlier entry in focusableViews wins. Example: tops 300, 120, 120 select
            // the second view.
            val focusedView = if (viewsInViewport.isNotEmpty()) {
                var topMostView = viewsInViewport[0]
                // top is the offset inside each view's own parent, so candidates from different
                // parents are compared by offsets in different parents.
                var topMostPosition = viewsInViewport[0].top

                viewsInViewport.slice(1 until viewsInViewport.size).forEach { targetView ->
                    if (topMostPosition > targetView.top) {
                        topMostView = targetView
                        topMostPosition = targetView.top
                    }
                }
                topMostView
            } else {
                // With no view above the threshold, null is reported, so focus is cleared rather
                // than kept.
                null
            }

            // Called on every run, including runs where the pick has not changed.
            onNewFocusCaptured(focusedView as com.quaravex.nitro.templates.interfaces.Focusable?)

            // We handle lazy rendering.
            val viewsToRender = lazyViews.filter { view ->
                getViewVisibilityPercentage(view) > 0 && (view as Renderable).let { renderable ->
                    renderable.getRenderState() != DynamicRenderer.RenderState.DONE &&
                            renderable.getRenderState() != DynamicRenderer.RenderState.RENDERING &&
                            renderable.getRenderState() != DynamicRenderer.RenderState.REFRESHING
                }
            }

            // A lazy view qualifies once any part overlaps the container and its state is not
            // DONE, RENDERING or REFRESHING, so a view already rendering is skipped by repeated
            // scroll events.
            viewsToRender.forEach { (it as Renderable).lazyRender() }
        }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)

        // First we cancel the delayed IDLE action each time our scroll view is scrolled. So we are sure that after scrolling stops for a threshold time, we run this action.
        removeCallbacks(handleIdleStateAction)
        postDelayed(handleIdleStateAction, IDLE_STATE_THRESHOLD)

        // We debounce the onScrollChanged by an interval.
        val now = System.currentTimeMillis();
        // Example: after an immediate run at 1000 ms, a scroll change at 1300 only reposts the
        // idle run, which fires at 1800 if scrolling stops; a change at 1600 runs it at once.
        // lastTimeProcessedFocus starts at 0, so the first scroll change always runs it
        // immediately.
        if ((now - lastTimeProcessedFocus) > PROCESSING_FOCUS_INTERVAL) {
            // Cancels the delayed run posted just above, so an immediate run leaves nothing
            // pending until the next scroll change.
            removeCallbacks(handleIdleStateAction)
            handleIdleStateAction.run()
            // Only immediate runs update this stamp; runs fired by the delayed post do not count
            // toward the interval.
            lastTimeProcessedFocus = System.currentTimeMillis()
        }
    }

    /**
     * Time in milliseconds of the last immediate run from onScrollChanged.
     */
    private var lastTimeProcessedFocus = 0L

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Pairs with the registration in onAttachedToWindow, so the subscriber is dropped while
        // the view is detached.
        Utils.unregisterSubscriber(this);
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Registration is what lets onFocusableViewsChanged receive events while the view is
        // attached.
        Utils.registerSubscriber(this);
    }

    // region Renderable functions

    override fun canViewSetNavigation(): Boolean {
        // This override and the others here whose body is only a matching super call add no
        // behaviour; they forward to the inherited implementation.
        return super.canViewSetNavigation()
    }

    override fun deliverFocusToChildren(renderable: Renderable) {
        super.deliverFocusToChildren(renderable)
    }

    override fun getAPIManager(): APIManager? {
        return super.getAPIManager()
    }

    override fun getActivity(view: View): Activity? {
        return super.getActivity(view)
    }

    override fun getClickUrl(): String? {
        return super.getClickUrl()
    }

    override fun getClickUrlParams(): String? {
        return super.getClickUrlParams()
    }

    override fun getCurrentViewInFocus(): com.quaravex.nitro.templates.interfaces.Focusable? {
        return super.getCurrentViewInFocus()
    }

    override fun getDynamicViewInfo(): DynamicViewInfo {
        // Built on the first request and cached, so later calls return the same object.
        mDynamicViewInfo?.let { _mDynamicViewInfo ->
            return _mDynamicViewInfo
        } ?:run {
            val viewInfo = DynamicViewInfo.getViewInfo(context, this, this)
            mDynamicViewInfo = viewInfo
            return viewInfo
        }
    }

    override fun getEmptyView(): View? {
        // Looks up the view itself or a descendant carrying the platform's empty id; null when
        // none has it.
        return findViewById(android.R.id.empty)
    }

    override fun getEmptyViewText(): String? {
        return super.getEmptyViewText()
    }

    override fun getHasBack(): String? {
        return super.getHasBack()
    }

    override fun getJson(): JsonObject? {
        return super.getJson()
    }

    override fun getLocalProvider(): String? {
        return super.getLocalProvider()
    }

    override fun getQueryParameters(): HashMap<*, *>? {
        return super.getQueryParameters()
    }

    override fun getQueryValue(): String? {
        return super.getQueryValue()
    }

    /**
     * The container itself serves as the refresh view, while showRefreshView below has an empty
     * body.
     */
    override fun getRefreshView(): View? {return this}

    override fun getReloadProperty(): String? {
        return super.getReloadProperty()
    }

    override fun getRenderDelegate(): DynamicRenderer {
        // Throws if initDynamicRenderer has not yet run, because the lateinit delegate is still
        // unset.
        return mRenderDelegate
    }

    override fun getRenderState(): DynamicRenderer.RenderState? {
        return super.getRenderState()
    }

    override fun getRootStructureName(): String? {
        return super.getRootStructureName()
    }

    override fun getStructureCustomScheme(): String? {
        return super.getStructureCustomScheme()
    }

    override fun getStructureId(): String? {
        return super.getStructureId()
    }

    override fun getStructureName(): String? {
        return super.getStructureName()
    }

    override fun getStructureQueryParams(): HashMap<*, *>? {
        return super.getStructureQueryParams()
    }

    override fun getTags(): ArrayList<*>? {
        return super.getTags()
    }

    override fun getTemplateName(): String? {
        return super.getTemplateName()
    }

    override fun getTrackingConfig(): HashMap<*, *>? {
        return super.getTrackingConfig()
    }

    override fun getViewByViewTagPath(path: String): View? {
        return super.getViewByViewTagPath(path)
    }

    override fun getViewTag(): String? {
        return super.getViewTag()
    }

    override fun getViewTagPath(path: String?): Array<String>? {
        return super.getViewTagPath(path)
    }

    override fun getViewsByTag(
        parent: ViewGroup?,
        tag: String?
    ): ArrayList<*>? {
        return super.getViewsByTag(parent, tag)
    }

    override fun getVisibilityPercentageThreshold(): Int {
        return super.getVisibilityPercentageThreshold()
    }

    fun initDynamicRenderer() {
        // The guard keeps the first delegate, so calling this again, from inflation or from code
        // that builds the view directly, does not replace it.
        if (!::mRenderDelegate.isInitialized) {
            mRenderDelegate = DynamicRenderer(this, context)
        }
    }

    override fun isActivityFinished(): Boolean {
        return super.isActivityFinished()
    }

    override fun isFocusHandlingEnabled(): Boolean {
        return super.isFocusHandlingEnabled()
    }

    override fun isInFocus(): Boolean {
        return super.isInFocus()
    }

    override fun isLazyRenderOnEvent(): Boolean {
        return super.isLazyRenderOnEvent()
    }

    override fun isLazyRenderingEnabled(): Boolean {
        return super.isLazyRenderingEnabled()
    }

    override fun lazyRender() {
        super.lazyRender()
    }

    override fun onCapturedFocus() {
        setInFocus(true)

        // Runs the idle action at once instead of waiting for a scroll, so focus and lazy
        // rendering reflect the current scroll position as soon as focus arrives.
        handleIdleStateAction.run()
    }

    override fun onDestroyActivity() {
        super.onDestroyActivity()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // For views built from XML, inflation is where the delegate gets created.
        initDynamicRenderer()
        addOnLayoutChangeListener(object: View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // Removing itself first makes the search run only on the first layout after
                // inflation. The search appends to focusableViews without clearing it;
                // onFinishRender later clears and rebuilds the list.
                v.removeOnLayoutChangeListener(this)
                findFocusableChildren(this@RenderableNestedScrollView)
            }

        })
    }

    /**
     * Rendering may have added children, so both descendant lists are searched again.
     * Both lists are cleared here first, so the new search replaces the old results.
     */
    override fun onFinishRender() {
        super.onFinishRender()
        focusableViews.clear()
        lazyViews.clear()
        // Focusables are searched to focusablesSearchDepth as it currently stands, lazy views to
        // the fixed five levels.
        findFocusableChildren(this)
        findLazyChildren(this)
    }

    override fun onLostFocus() {
        // Reports null, the same value the idle runnable reports when no focusable is in view.
        setInFocus(false)
        onNewFocusCaptured(null)
    }

    override fun onNewFocusCaptured(focusable: com.quaravex.nitro.templates.interfaces.Focusable?) {
        super.onNewFocusCaptured(focusable)
    }

    override fun onPauseActivity() {
        super.onPauseActivity()
    }

    override fun onRenderLazyViewsEvent(event: RenderLazyViewsEvent?) {
        super.onRenderLazyViewsEvent(event)
    }

    override fun onResumeActivity() {
        super.onResumeActivity()
    }

    override fun onStartActivity() {
        super.onStartActivity()
    }

    override fun onStopActivity() {
        super.onStopActivity()
    }

    override fun refreshWithURL(
        s: String?,
        bool: Boolean?,
        finishAfter: Boolean,
        callback: Renderable.RenderCallback?,
        vararg args: Any?
    ) {
        // The spread operator passes the varargs on as separate elements rather than as one array
        // argument; the other refreshWithURL overloads forward the same way.
        super.refreshWithURL(
            s,
            bool,
            finishAfter,
            callback,
            *args
        )
    }

    override fun refreshWithURL(
        s: String?,
        bool: Boolean?,
        finishAfter: Boolean,
        runBuilders: Boolean,
        runSetters: Boolean,
        callback: Renderable.RenderCallback?,
        vararg args: Any?
    ) {
        super.refreshWithURL(
            s,
            bool,
            finishAfter,
            runBuilders,
            runSetters,
            callback,
            *args
        )
    }

    override fun refreshWithURL(
        s: String?,
        bool: Boolean?,
        finishAfter: Boolean,
        runBuilders: Boolean,
        runSetters: Boolean,
        json: JsonObject?,
        callback: Renderable.RenderCallback?,
        vararg args: Any?
    ) {
        super.refreshWithURL(
            s,
            bool,
            finishAfter,
            runBuilders,
            runSetters,
            json,
            callback,
            *args
        )
    }

    override fun render(
        s: String,
        callback: Renderable.RenderCallback
    ) {
        super.render(s, callback)
    }

    override fun render(
        s: String,
        finishAfter: Boolean,
        callback: Renderable.RenderCallback
    ) {
        super.render(
            s,
            finishAfter,
            callback
        )
    }

    override fun render(
        url: String?,
        finishAfter: Boolean,
        json: JsonObject?,
        callback: Renderable.RenderCallback
    ) {
        super.render(
            url,
            finishAfter,
            json,
            callback
        )
    }

    override fun rerender(dataSource: Any?) {
        super.rerender(dataSource)
    }

    /**
     * Empty body: requests to show or hide a refresh indicator have no effect on this container.
     */
    override fun showRefreshView(show: Boolean) {}

    override fun setAnimateLayoutChanges(
        s: String?
    ) {
        super.setAnimateLayoutChanges(
            s
        )
    }

    override fun setBackgroundColor(s: String?) {
        // The Renderable qualifier selects that interface's string-taking implementation rather
        // than the NestedScrollView member of the same name; setElevation and setPadding below use
        // the qualifier likewise.
        super<Renderable>.setBackgroundColor(s)
    }

    override fun setBackgroundResourceName(s: String?) {
        super.setBackgroundResourceName(s)
    }

    override fun setClickUrl(s: String?) {
        super.setClickUrl(s)
    }

    override fun setClickUrlParams(s: String?) {
        super.setClickUrlParams(s)
    }

    override fun setCollapseMode(s: String?) {
        super.setCollapseMode(s)
    }

    override fun setCoordinatorBehavior(s: String?) {
        super.setCoordinatorBehavior(s)
    }

    override fun setCurrentViewInFocus(focusable: com.quaravex.nitro.templates.interfaces.Focusable?) {
        super.setCurrentViewInFocus(focusable)
    }

    override fun setData(data: HashMap<String, Any>?) {
        super.setData(data)
    }

    override fun setDimenHeight(s: String?) {
        super.setDimenHeight(s)
    }

    override fun setDimenPaddingEnd(s: String?) {
        super.setDimenPaddingEnd(s)
    }

    override fun setDimenPaddingStart(s: String?) {
        super.setDimenPaddingStart(s)
    }

    override fun setDimenWidth(s: String?) {
        super.setDimenWidth(s)
    }

    override fun setElevation(s: String?) {
        super<Renderable>.setElevation(s)
    }

    override fun setFocusHandlingEnabled(s: String?) {
        super.setFocusHandlingEnabled(
            s
        )
    }

    override fun setFocusHandlingEnabled(b: Boolean) {
        super.setFocusHandlingEnabled(
            b
        )
    }

    override fun setGradientBackground(s: String?) {
        super.setGradientBackground(s)
    }

    override fun setHasBack(s: String?) {
        super.setHasBack(s)
    }

    override fun setHeight(s: String?) {
        super.setHeight(s)
    }

    override fun setJson(json: Any?) {
        super.setJson(
            json
        )
    }

    override fun setLazyRenderOnEvent(s: String?) {
        super.setLazyRenderOnEvent(
            s
        )
    }

    override fun setLazyRenderOnEvent(b: Boolean) {
        super.setLazyRenderOnEvent(
            b
        )
    }

    override fun setLazyRenderingEnabled(s: String?) {
        super.setLazyRenderingEnabled(
            s
        )
    }

    override fun setLazyRenderingEnabled(b: Boolean) {
        super.setLazyRenderingEnabled(
            b
        )
    }

    override fun setLocalProvider(s: String?) {
        super.setLocalProvider(
            s
        )
    }

    override fun setMarginBottom(s: String?) {
        super.setMarginBottom(s)
    }

    override fun setMarginLeft(s: String?) {
        super.setMarginLeft(s)
    }

    override fun setMarginRight(s: String?) {
        super.setMarginRight(s)
    }

    override fun setMarginTop(s: String?) {
        super.setMarginTop(s)
    }

    override fun setNavigation(s: String?) {
        super.setNavigation(s)
    }

    override fun setPadding(paddingAll: String?) {
        super<Renderable>.setPadding(paddingAll)
    }

    override fun setPaddingBottom(paddingBottom: String?) {
        super.setPaddingBottom(paddingBottom)
    }

    override fun setPaddingLeft(paddingLeft: String?) {
        super.setPaddingLeft(paddingLeft)
    }

    override fun setPaddingRight(paddingRight: String?) {
        super.setPaddingRight(paddingRight)
    }

    override fun setPaddingTop(paddingTop: String?) {
        super.setPaddingTop(paddingTop)
    }

    override fun setQueryParameters(queryParameters: HashMap<String, Any>?) {
        super.setQueryParameters(
            queryParameters
        )
    }

    override fun setQueryValue(s: String?) {
        super.setQueryValue(
            s
        )
    }

    override fun setReloadProperty(s: String?) {
        super.setReloadProperty(
            s
        )
    }

    override fun setRootStructureName(s: String?) {
        super.setRootStructureName(
            s
        )
    }

    override fun setScrollFlags(s: String?) {
        super.setScrollFlags(s)
    }

    override fun setStructureCustomScheme(s: String?) {
        super.setStructureCustomScheme(
            s
        )
    }

    override fun setStructureId(s: String?) {
        super.setStructureId(
            s
        )
    }

    override fun setStructureName(s: String?) {
        super.setStructureName(
            s
        )
    }

    override fun setStructureQueryParams(
        s: String?
    ) {
        super.setStructureQueryParams(
            s
        )
    }

    override fun setStructureQueryParams(structureQueryParams: Any?) {
        super.setStructureQueryParams(
            structureQueryParams
        )
    }

    override fun setTrackingConfig(s: String?) {
        super.setTrackingConfig(s)
    }

    fun setVerticalScrollBarEnabled(
        s: String
    ) {
        // Parses the string value and applies the result to the platform vertical scroll bar flag.
        isVerticalScrollBarEnabled = Utils.parseBooleanString(s, true)
    }

    override fun setViewTag(s: String?) {
        super.setViewTag(
            s
        )
    }

    override fun setVisibilityPercentageThreshold(
        s: String?
    ) {
        super.setVisibilityPercentageThreshold(
            s
        )
    }

    override fun setWidth(s: String?) {
        super.setWidth(s)
    }

    override fun showEmptyView(show: Boolean) {
        super.showEmptyView(show)
    }

    // endregion

    fun findFocusableChildren(view: View, depth: Int = focusablesSearchDepth) {
        // The root is excluded by identity, so the container never lists itself. Example with the
        // default depth 2: starting at the container, its children are checked at depth 1 and its
        // grandchildren at depth 0; great-grandchildren are never reached. A listed view's
        // children are still searched, so nested focusables are listed too.
        if (view != this && view is com.quaravex.nitro.templates.interfaces.Focusable && (view as com.quaravex.nitro.templates.interfaces.Focusable).isFocusHandlingEnabled()) {
            focusableViews.add(view)
        }

        (view as? ViewGroup)?.let { viewGroup ->
            if (depth > 0) {
                for (i in 0 until viewGroup.childCount) {
                    val child = viewGroup.getChildAt(i)
                    findFocusableChildren(child, depth - 1)
                }
            }
        }
    }

    private fun findLazyChildren(view: View, depth: Int = lazyViewsSearchDepth) {
        // Same walk as findFocusableChildren, collecting Renderables with lazy rendering enabled;
        // a qualifying view's children are still searched, so nested lazy views are listed as
        // well.
        if (view != this && view is Renderable && (view as Renderable).isLazyRenderingEnabled()) {
            lazyViews.add(view)
        }

        (view as? ViewGroup)?.let { viewGroup ->
            if (depth > 0) {
                for (i in 0 until viewGroup.childCount) {
                    val child = viewGroup.getChildAt(i)
                    findLazyChildren(child, depth - 1)
                }
            }
        }
    }

    /**
     * Measures only the vertical overlap between the view and this container in screen
     * coordinates, as a percentage of the view's height; horizontal position is ignored.
     */
    internal fun getViewVisibilityPercentage(view: View): Float {
        val viewLocation = IntArray(2)
        view.getLocationOnScreen(viewLocation)

        val currentVisibleFrame = intArrayOf(0, 0)
        this@RenderableNestedScrollView.getLocationOnScreen(currentVisibleFrame)

        // The view starts above the container's top edge, so only the part below that edge counts.
        // Example: container top 100, view top 50 and height 200 give 250 minus 100, that is 150,
        // or 75 percent.
        if (viewLocation[1] < currentVisibleFrame[1]) {
            if ((viewLocation[1] + view.height) <= currentVisibleFrame[1]) {
                return 0f
            } else {
                val diff = (viewLocation[1] + view.height) - currentVisibleFrame[1]
                return (diff.toFloat() / view.height * 100)
            }
        } else {
            // The view starts at or below the top edge: if it ends inside the container the result
            // is 100, otherwise only the part above the container's bottom counts. Example:
            // container top 100 and height 800, view top 850 and height 100 give 900 minus 850, 50
            // percent. A view starting below 900 gives a negative value, which fails the
            // greater-than-zero lazy check and any threshold of zero or more.
            if ((viewLocation[1] + view.height) < (currentVisibleFrame[1] + this@RenderableNestedScrollView.height)) {
                return 100f
            } else {
                val diff = (currentVisibleFrame[1] + this@RenderableNestedScrollView.height) - viewLocation[1]
                return (diff.toFloat() / view.height * 100)
            }
        }
    }

    /**
     * Marked as an event-bus subscriber; events reach it while this view is registered from
     * onAttachedToWindow.
     */
    @Subscribe
    fun onFocusableViewsChanged(event: FocusableViewsChangedEvent) {
        // Rebuilds only the focusable list; lazyViews keep their earlier contents. The depth is
        // reset to 2 before searching, undoing any change made to focusablesSearchDepth.
        focusableViews.clear()
        focusablesSearchDepth = 2
        findFocusableChildren(this)

        // Re-evaluates focus and lazy renders against the rebuilt list right away instead of
        // waiting for a scroll.
        handleIdleStateAction.run()
    }
}
