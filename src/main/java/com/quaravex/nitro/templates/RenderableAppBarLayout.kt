/*
 * Gives an AppBarLayout the string-configured rendering, focus, lifecycle and refresh behaviour of
 * the Renderable, Refreshable and DynamicViewContainer contracts, so template data can build and
 * style it. Nearly every member simply forwards to the inherited implementation. The logic
 * specific to this layout is limited to a few pieces: a DynamicViewInfo built on first use, a
 * DynamicRenderer created once XML inflation finishes, an empty-view lookup by android.R.id.empty,
 * a refresh indicator that does nothing, and an elevation setter that parses dp strings. The
 * companion's getScrollFlags turns a pipe-separated string into AppBarLayout scroll-flag bits. The
 * renderer starts out null, so code that needs it must run after onFinishInflate or after an
 * explicit initDynamicRenderer.
 */
package com.quaravex.nitro.templates

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.JsonObject
import com.quaravex.nitro.api.APIManager
import com.quaravex.nitro.event.RenderLazyViewsEvent
import com.quaravex.nitro.interfaces.Refreshable
import com.quaravex.nitro.interfaces.Renderable
import com.quaravex.nitro.rendering.DynamicRenderer
import com.quaravex.nitro.templates.interfaces.Focusable as NitroFocusable
import com.quaravex.nitro.tools.Utils
import java.util.HashMap

open class RenderableAppBarLayout : AppBarLayout, Renderable, Refreshable, DynamicViewContainer {

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    /**
     * Holds the renderer for this layout; it stays null until initDynamicRenderer runs and can be
     * swapped through setMRenderDelegate.
     */
    private var mRenderDelegate: DynamicRenderer? = null
    /**
     * Cache for getDynamicViewInfo, filled on first access rather than at construction.
     */
    private var mDynamicViewInfo: DynamicViewInfo? = null

    companion object {

        /**
         * Parses a "|" separated list of scroll flag names into AppBarLayout scroll flags.
         */
        @JvmStatic
        fun getScrollFlags(flagString: String?): Int {
            // Each recognised name ORs in its bit, so order and repeats don't matter:
            // "scroll|enterAlways|scroll" gives SCROLL_FLAG_SCROLL or SCROLL_FLAG_ENTER_ALWAYS,
            // and a null string yields 0.
            var layoutFlags = 0
            if (flagString == null)
                return layoutFlags
            // Names must match exactly, with no trimming or case folding, so "scroll | snap"
            // matches neither entry and yields 0; unknown or empty segments add no bits.
            flagString.split("|").forEach { str ->
                when (str) {
                    "scroll" -> layoutFlags =
                        layoutFlags or AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                    "exitUntilCollapsed" -> layoutFlags =
                        layoutFlags or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                    "enterAlways" -> layoutFlags =
                        layoutFlags or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
                    "enterAlwaysCollapsed" -> layoutFlags =
                        layoutFlags or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED
                    "snap" -> layoutFlags =
                        layoutFlags or AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
                    "snapMargins" -> layoutFlags =
                        layoutFlags or AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP_MARGINS
                }
            }
            return layoutFlags
        }
    }

    /**
     * Replaces any existing renderer with a new one bound to this view and its context. The
     * constructors don't create one, so views built in code rather than inflated must call this
     * themselves.
     */
    fun initDynamicRenderer() {
        setMRenderDelegate(DynamicRenderer(this, context))
    }

    override fun getRenderDelegate(): DynamicRenderer? {
        return mRenderDelegate
    }

    /**
     * Built on the first call and reused afterwards; if getViewInfo returns null, the lookup is
     * simply repeated on the next call.
     */
    override fun getDynamicViewInfo(): DynamicViewInfo? {
        if (mDynamicViewInfo == null) {
            mDynamicViewInfo = DynamicViewInfo.getViewInfo(context, this, this)
        }
        return mDynamicViewInfo
    }

    /**
     * The renderer is created only after the superclass finishes inflation, so the children
     * declared in XML are already added when it is built.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        initDynamicRenderer()
    }

    /**
     * Narrows the inherited return type to ArrayList with an unchecked cast; a null result passes
     * through unchanged.
     */
    override fun getTags(): java.util.ArrayList<String>? {
        return super.getTags() as java.util.ArrayList<String>?
    }

    override fun getTags(viewGroup: ViewGroup?): java.util.ArrayList<String>? {
        return super.getTags(viewGroup) as java.util.ArrayList<String>?
    }

    override fun onFinishRender() {
        super.onFinishRender()
    }

    override fun getTemplateName(): String? {
        return super.getTemplateName()
    }

    override fun setViewTag(viewTag: String?) {
        super.setViewTag(viewTag)
    }

    override fun getViewTag(): String? {
        return super.getViewTag()
    }

    override fun getViewsByTag(p0: ViewGroup?, p1: String?): java.util.ArrayList<View>? {
        return super.getViewsByTag(p0, p1) as java.util.ArrayList<View>?
    }

    /**
     * The focus methods from here on defer entirely to the inherited implementations, so focus
     * state is kept and decided there, not in this layout.
     */
    override fun onCapturedFocus() {
        super.onCapturedFocus()
    }

    override fun onLostFocus() {
        super.onLostFocus()
    }

    override fun getCurrentViewInFocus(): NitroFocusable? {
        return super.getCurrentViewInFocus()
    }

    override fun onNewFocusCaptured(p0: NitroFocusable?) {
        super.onNewFocusCaptured(p0)
    }

    override fun setCurrentViewInFocus(p0: NitroFocusable?) {
        super.setCurrentViewInFocus(p0)
    }

    override fun isInFocus(): Boolean {
        return super.isInFocus()
    }

    override fun setInFocus(p0: Boolean) {
        super.setInFocus(p0)
    }

    override fun isActivityFinished(): Boolean {
        return super.isActivityFinished()
    }

    override fun deliverFocusToChildren(p0: Renderable?) {
        super.deliverFocusToChildren(p0)
    }

    /**
     * Activity lifecycle hooks forward unchanged; nothing here touches the renderer or the cached
     * view info on pause, stop or destroy.
     */
    override fun onDestroyActivity() {
        super.onDestroyActivity()
    }

    override fun onPauseActivity() {
        super.onPauseActivity()
    }

    override fun onResumeActivity() {
        super.onResumeActivity()
    }

    override fun onStopActivity() {
        super.onStopActivity()
    }

    override fun onStartActivity() {
        super.onStartActivity()
    }

    override fun isFocusHandlingEnabled(): Boolean {
        return super.isFocusHandlingEnabled()
    }

    override fun setFocusHandlingEnabled(p0: Boolean) {
        super.setFocusHandlingEnabled(p0)
    }

    override fun setFocusHandlingEnabled(p0: String?) {
        super.setFocusHandlingEnabled(p0)
    }

    override fun getVisibilityPercentageThreshold(): Int {
        return super.getVisibilityPercentageThreshold()
    }

    override fun setVisibilityPercentageThreshold(p0: String?) {
        super.setVisibilityPercentageThreshold(p0)
    }

    override fun rerender(p0: Any?) {
        super.rerender(p0)
    }

    override fun render(path: String?, showEmptyView: Renderable.RenderCallback?) {
        super.render(path, showEmptyView)
    }

    /**
     * The spread operator hands the varargs on as separate elements; without it, the superclass
     * would receive the whole array as a single element.
     */
    override fun refreshWithURL(
        path: String?,
        getApi: Boolean?,
        showEmptyView: Renderable.RenderCallback?,
        vararg objects: Any?
    ) {
        super.refreshWithURL(path, getApi, showEmptyView, *objects)
    }

    override fun setRootStructureName(p0: String?) {
        super.setRootStructureName(p0)
    }

    override fun getReloadProperty(): String? {
        return super.getReloadProperty()
    }

    override fun setReloadProperty(p0: String?) {
        super.setReloadProperty(p0)
    }

    override fun showEmptyView(p0: Boolean) {
        super.showEmptyView(p0)
    }

    /**
     * Searches this layout and its descendants for a view with the id android.R.id.empty and
     * returns null when there is none, so a template supplies the empty view by giving a child
     * that id.
     */
    override fun getEmptyView(): View? {
        return findViewById(android.R.id.empty)
    }

    override fun getEmptyViewText(): String? {
        return super.getEmptyViewText()
    }

    override fun canViewSetNavigation(): Boolean {
        return super.canViewSetNavigation()
    }

    override fun setNavigation(p0: String?) {
        super.setNavigation(p0)
    }

    /**
     * Plain accessors for the same field that getRenderDelegate reads; setting null removes the
     * renderer until initDynamicRenderer or another set supplies one.
     */
    fun getMRenderDelegate(): DynamicRenderer? {
        return mRenderDelegate
    }

    fun setMRenderDelegate(p0: DynamicRenderer?) {
        mRenderDelegate = p0
    }

    override fun getRootStructureName(): String? {
        return super.getRootStructureName()
    }

    override fun getJson(): JsonObject? {
        return super.getJson()
    }

    override fun setJson(p0: Any?) {
        super.setJson(p0)
    }

    override fun setHasBack(p0: String?) {
        super.setHasBack(p0)
    }

    override fun getHasBack(): String? {
        return super.getHasBack()
    }

    override fun getRenderState(): DynamicRenderer.RenderState? {
        return super.getRenderState()
    }

    override fun setClickUrl(p0: String?) {
        super.setClickUrl(p0)
    }

    override fun getClickUrl(): String? {
        return super.getClickUrl()
    }

    override fun getClickUrlParams(): String? {
        return super.getClickUrlParams()
    }

    override fun onRenderLazyViewsEvent(p0: RenderLazyViewsEvent?) {
        super.onRenderLazyViewsEvent(p0)
    }

    override fun lazyRender() {
        super.lazyRender()
    }

    override fun setStructureName(p0: String?) {
        super.setStructureName(p0)
    }

    override fun getStructureName(): String? {
        return super.getStructureName()
    }

    override fun setStructureId(p0: String?) {
        super.setStructureId(p0)
    }

    override fun getStructureId(): String? {
        return super.getStructureId()
    }

    override fun setLocalProvider(p0: String?) {
        super.setLocalProvider(p0)
    }

    override fun getLocalProvider(): String? {
        return super.getLocalProvider()
    }

    override fun setTrackingConfig(p0: String?) {
        super.setTrackingConfig(p0)
    }

    override fun setAnimateLayoutChanges(p0: String?) {
        super.setAnimateLayoutChanges(p0)
    }

    override fun setQueryValue(p0: String?) {
        super.setQueryValue(p0)
    }

    /**
     * Uses the same unchecked narrowing as getTags; the key and value types are not checked at
     * runtime, so a wrongly typed entry fails only where it is read.
     */
    override fun getTrackingConfig(): HashMap<String, String>? {
        return super.getTrackingConfig() as HashMap<String, String>?
    }

    /**
     * Qualified with super<Renderable> so this String overload resolves to Renderable's
     * implementation rather than another supertype's; View's own setBackgroundColor takes an Int
     * and is not affected.
     */
    override fun setBackgroundColor(p0: String?) {
        super<Renderable>.setBackgroundColor(p0)
    }

    override fun setMarginTop(p0: String?) {
        super.setMarginTop(p0)
    }

    override fun setMarginLeft(p0: String?) {
        super.setMarginLeft(p0)
    }

    override fun setMarginRight(p0: String?) {
        super.setMarginRight(p0)
    }

    override fun setMarginBottom(p0: String?) {
        super.setMarginBottom(p0)
    }

    override fun getQueryValue(): String? {
        return super.getQueryValue()
    }

    override fun isLazyRenderingEnabled(): Boolean {
        return super.isLazyRenderingEnabled()
    }

    override fun setLazyRenderingEnabled(p0: Boolean) {
        super.setLazyRenderingEnabled(p0)
    }

    override fun setLazyRenderingEnabled(p0: String?) {
        super.setLazyRenderingEnabled(p0)
    }

    override fun isLazyRenderOnEvent(): Boolean {
        return super.isLazyRenderOnEvent()
    }

    override fun setLazyRenderOnEvent(p0: Boolean) {
        super.setLazyRenderOnEvent(p0)
    }

    override fun setLazyRenderOnEvent(p0: String?) {
        super.setLazyRenderOnEvent(p0)
    }

    override fun getStructureCustomScheme(): String? {
        return super.getStructureCustomScheme()
    }

    override fun setStructureCustomScheme(p0: String?) {
        super.setStructureCustomScheme(p0)
    }

    override fun getStructureQueryParams(): HashMap<String, String>? {
        return super.getStructureQueryParams() as HashMap<String, String>?
    }

    override fun setStructureQueryParams(p0: Any?) {
        super.setStructureQueryParams(p0)
    }

    override fun setStructureQueryParams(p0: String?) {
        super.setStructureQueryParams(p0)
    }

    override fun getQueryParameters(): HashMap<String, String>? {
        return super.getQueryParameters() as HashMap<String, String>?
    }

    override fun setQueryParameters(p0: HashMap<String, Any>?) {
        super.setQueryParameters(p0)
    }

    /**
     * Dimension setters take strings and forward them unchanged; setElevation below is the only
     * setter in this class that parses its string itself.
     */
    override fun setDimenHeight(p0: String?) {
        super.setDimenHeight(p0)
    }

    override fun setDimenWidth(p0: String?) {
        super.setDimenWidth(p0)
    }

    override fun setData(map: HashMap<String, Any?>?) {
        super.setData(map)
    }

    override fun setClickUrlParams(p0: String?) {
        super.setClickUrlParams(p0)
    }

    override fun getViewByViewTagPath(p0: String?): View? {
        return super.getViewByViewTagPath(p0)
    }

    override fun getViewTagPath(p0: String?): Array<String> {
        return super.getViewTagPath(p0)
    }

    /**
     * The longer refreshWithURL overloads follow the same pattern: each argument is forwarded in
     * order and the trailing varargs are spread, so the superclass gets the same element list the
     * caller passed.
     */
    override fun refreshWithURL(
        p0: String?,
        p1: Boolean?,
        p2: Boolean,
        p3: Renderable.RenderCallback?,
        vararg p4: Any?
    ) {
        super.refreshWithURL(
            p0,
            p1,
            p2,
            p3, *p4
        )
    }

    override fun refreshWithURL(
        path: String?,
        getCacheFirst: Boolean?,
        b: Boolean,
        showEmptyView: Boolean,
        toast: Boolean,
        callback: Renderable.RenderCallback?,
        vararg objects: Any?
    ) {
        super.refreshWithURL(
            path,
            getCacheFirst,
            b,
            showEmptyView,
            toast,
            callback, *objects
        )
    }

    /**
     * This overload adds a JsonObject ahead of the callback; it is passed through without being
     * read here.
     */
    override fun refreshWithURL(
        path: String?,
        getCacheFirst: Boolean?,
        b: Boolean,
        showEmptyView: Boolean,
        makeToast: Boolean,
        jsonObject: JsonObject?,
        callback: Renderable.RenderCallback?,
        vararg objects: Any?
    ) {
        super.refreshWithURL(
            path,
            getCacheFirst,
            b,
            showEmptyView,
            makeToast,
            jsonObject,
            callback, *objects
        )
    }

    /**
     * The render overloads forward their Boolean and optional JsonObject arguments unchanged, and
     * the layout adds no checks of its own first.
     */
    override fun render(
        p0: String?,
        p1: Boolean,
        p2: Renderable.RenderCallback?
    ) {
        super.render(
            p0,
            p1,
            p2
        )
    }

    override fun render(
        p0: String?,
        p1: Boolean,
        p2: JsonObject?,
        p3: Renderable.RenderCallback?
    ) {
        super.render(
            p0,
            p1,
            p2,
            p3
        )
    }

    override fun getAPIManager(): APIManager? {
        return super.getAPIManager()
    }

    /**
     * Comes from the inherited implementation; the view container is whatever the caller passes,
     * not necessarily this layout.
     */
    override fun getActivity(viewContainer: View?): Activity? {
        return super.getActivity(viewContainer)
    }

    /**
     * Does nothing for either value, so requests to show or hide a refresh indicator have no
     * visible effect on this layout.
     */
    override fun showRefreshView(p0: Boolean) {
    }

    /**
     * Returns the layout itself rather than a separate indicator view.
     */
    override fun getRefreshView(): View? {
        return this
    }

    override fun setBackgroundResourceName(p0: String?) {
        super.setBackgroundResourceName(p0)
    }

    override fun setHeight(p0: String?) {
        super.setHeight(p0)
    }

    override fun setPaddingLeft(p0: String?) {
        super.setPaddingLeft(p0)
    }

    override fun setPaddingRight(p0: String?) {
        super.setPaddingRight(p0)
    }

    override fun setPaddingTop(p0: String?) {
        super.setPaddingTop(p0)
    }

    override fun setPaddingBottom(p0: String?) {
        super.setPaddingBottom(p0)
    }

    /**
     * Like setBackgroundColor, qualified with super<Renderable> so the single String overload,
     * which is distinct from View's four-int setPadding, resolves to Renderable's version.
     */
    override fun setPadding(p0: String?) {
        super<Renderable>.setPadding(p0)
    }

    override fun setWidth(p0: String?) {
        super.setWidth(p0)
    }

    override fun setElevation(elevation: String?) {
        // Only non-blank strings that Utils.isNumeric approves are used; null, blank or rejected
        // input leaves the current elevation and animator as they were.
        if (!elevation.isNullOrBlank() && Utils.isNumeric(elevation)) {
            // The value is read as whole dp: "4" becomes Utils.dpToPx(4) pixels, applied through
            // ViewCompat.setElevation.
            val parseInt = elevation.toInt()
            // A zero elevation also drops the default elevation animator of the app bar
            if (parseInt == 0) {
                stateListAnimator = null
            }
            // The animator is cleared before the elevation is set, so "0" ends with no animator
            // and an elevation of dpToPx(0).
            ViewCompat.setElevation(this, Utils.dpToPx(parseInt).toFloat())
        }
    }

    /**
     * Forwards to the inherited setter; nothing in this class calls the companion's getScrollFlags
     * parser.
     */
    override fun setScrollFlags(flagString: String?) {
        super.setScrollFlags(flagString)
    }

    override fun setDimenPaddingStart(p0: String?) {
        super.setDimenPaddingStart(p0)
    }

    override fun setDimenPaddingEnd(p0: String?) {
        super.setDimenPaddingEnd(p0)
    }

    /**
     * Coordinator behaviour and collapse mode strings are forwarded as given; this layout does not
     * interpret them.
     */
    override fun setCoordinatorBehavior(p0: String?) {
        super.setCoordinatorBehavior(p0)
    }

    override fun setCollapseMode(p0: String?) {
        super.setCollapseMode(p0)
    }

    override fun setGradientBackground(gradientArray: String?) {
        super.setGradientBackground(gradientArray)
    }

    /**
     * The Int padding setters mirror the String ones, and this single-Int setPadding again needs
     * super<Renderable> to pick Renderable's overload.
     */
    override fun setPadding(p0: Int) {
        super<Renderable>.setPadding(p0)
    }

    override fun setPaddingBottom(p0: Int) {
        super.setPaddingBottom(p0)
    }

    override fun setPaddingTop(p0: Int) {
        super.setPaddingTop(p0)
    }

    override fun setPaddingLeft(p0: Int) {
        super.setPaddingLeft(p0)
    }

    override fun setPaddingRight(p0: Int) {
        super.setPaddingRight(p0)
    }

}
