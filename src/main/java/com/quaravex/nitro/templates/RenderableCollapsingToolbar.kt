/*
 * Makes a Material collapsing toolbar act as a renderable, refreshable container for the dynamic
 * rendering system. Nearly every interface method forwards to RenderableHelpers, ViewAttributes,
 * EmptyViewHelper, FocusHelper or ContainerTagUtils and passes this view. The values behind those
 * getters and setters are therefore not stored in fields declared here. Only two fields exist: the
 * DynamicRenderer, created when inflation finishes, and a DynamicViewInfo built on first request.
 * Anything that asks for the render delegate before onFinishInflate, or on a toolbar built in
 * code, gets null.
 */
package com.quaravex.nitro.templates

import android.animation.LayoutTransition
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.gson.JsonObject
import com.quaravex.nitro.api.APIManager
import com.quaravex.nitro.event.RenderLazyViewsEvent
import com.quaravex.nitro.interfaces.Refreshable
import com.quaravex.nitro.interfaces.Renderable
import com.quaravex.nitro.rendering.DynamicRenderer
import com.quaravex.nitro.templates.interfaces.Focusable as NitroFocusable
import app.render.helpers.FocusHelper
import app.render.helpers.EmptyViewHelper
import app.render.helpers.RenderableHelpers
import com.quaravex.nitro.templates.helpers.ViewAttributes

/**
 * Open, so subclasses can override any of the forwarding methods below while keeping the same
 * helper-backed behaviour for the rest.
 */
open class RenderableCollapsingToolbar : CollapsingToolbarLayout, Renderable, Refreshable, DynamicViewContainer {
    /**
     * The constructors do no setup of their own; renderer creation is deferred to onFinishInflate.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Cached by getDynamicViewInfo on its first non-null result and never cleared in this class.
     */
    private var mDynamicViewInfo: DynamicViewInfo? = null
    /**
     * Public and mutable; it stays null until initDynamicRenderer runs and is replaced each time
     * that method is called.
     */
    var mRenderDelegate: DynamicRenderer? = null

    /**
     * Android calls this only after inflating from XML, so a toolbar created with a constructor in
     * code must call initDynamicRenderer itself.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        initDynamicRenderer()
    }

    /**
     * Binding is done entirely by view tags through ContainerTagUtils, and the map is passed on as
     * given, null included.
     */
    override fun setData(data: HashMap<String, Any>?) {
        ContainerTagUtils.setContentFromMap(this, data)
    }

    /**
     * The no-argument form asks ContainerTagUtils about this view alone, while the overload below
     * also passes an explicit group to collect from.
     */
    override fun getTags(): ArrayList<*> {
        return ContainerTagUtils.getTags(this)
    }

    override fun getTags(group: ViewGroup?): ArrayList<*> {
        return ContainerTagUtils.collectTags(this, group)
    }

    /**
     * Searches the given group for views carrying the tag, with this container passed along as the
     * owner.
     */
    override fun getViewsByTag(viewGroup: ViewGroup?, tag: String?): ArrayList<*> {
        return ContainerTagUtils.findViewsByTag(this, viewGroup, tag)
    }

    override fun getTemplateName(): String {
        return ContainerTagUtils.getTemplateName(this)
    }
    /**
     * The three render overloads share url and callback; they differ only in whether a
     * bottom-sheet flag and a ready JSON object go to the helper.
     */
    override fun render(url: String?, callback: Renderable.RenderCallback?) = RenderableHelpers.renderWithCallback(this, url, callback)
    override fun render(url: String?, setupBottomSheet: Boolean, pInJSON: JsonObject?, callback: Renderable.RenderCallback?) = RenderableHelpers.renderWithJsonAndFinish(this, url, setupBottomSheet, pInJSON, callback)
    override fun render(url: String?, setupBottomSheet: Boolean, callback: Renderable.RenderCallback?) = RenderableHelpers.renderWithFlagAndFinish(
        this, url, setupBottomSheet, callback
    )
    /**
     * The vararg data is re-spread with *, so the helper receives the caller's original elements
     * rather than one nested array; the same holds for every refreshWithURL overload.
     */
    override fun refreshWithURL(url: String?, sUrlParams: Boolean?, showProgressIndicator: Boolean, callback: Renderable.RenderCallback?, vararg data: Any?) = RenderableHelpers.refreshWithUrlAndFlag(
        this, url, sUrlParams, showProgressIndicator, callback, *data
    )
    /**
     * This is the shortest refresh form: it passes no progress, refresh or empty-view flags,
     * leaving their handling to the helper.
     */
    override fun refreshWithURL(url: String?, sUrlParams: Boolean?, callback: Renderable.RenderCallback?, vararg data: Any?) = RenderableHelpers.refreshWithUrl(this, url, sUrlParams, callback, *data)
    /**
     * Adds explicit switches for the progress indicator, the refresh indicator and the empty view;
     * with this class, the refresh switch reaches showRefreshView, which does nothing.
     */
    override fun refreshWithURL(url: String?, sUrlParams: Boolean?, showProgressIndicator: Boolean, showRefreshIndicator: Boolean, showEmptyView: Boolean, callback: Renderable.RenderCallback?, vararg data: Any?) = RenderableHelpers.refreshWithUrlFlags(
        this, url, sUrlParams, showProgressIndicator, showRefreshIndicator, showEmptyView, callback, *data
    )
    /**
     * The widest overload also carries a JSON object, so a caller that already holds the structure
     * can pass it in.
     */
    override fun refreshWithURL(url: String?, sUrlParams: Boolean?, showProgressIndicator: Boolean, showRefreshIndicator: Boolean, showEmptyView: Boolean, JSON: JsonObject?, callback: Renderable.RenderCallback?, vararg data: Any?) = RenderableHelpers.refreshWithUrlAndJson(
        this, url, sUrlParams, showProgressIndicator, showRefreshIndicator, showEmptyView, JSON, callback, *data
    )
    /**
     * Each call builds a fresh DynamicRenderer bound to this view and context and overwrites
     * mRenderDelegate.
     */
    fun initDynamicRenderer() {
        mRenderDelegate = DynamicRenderer(this, context)
    }
    /**
     * rerender, onFinishRender and lazyRender keep no logic here, so any change to their behaviour
     * belongs in the helper methods they call.
     */
    override fun rerender(data: Any?) = RenderableHelpers.doNothingWithObject(this, data)
    override fun onFinishRender() = RenderableHelpers.doNothing(this)
    override fun lazyRender() = RenderableHelpers.refreshStructure(this)
    override fun getActivity(view: View?): Activity = RenderableHelpers.findActivity(this, view)
    override fun isActivityFinished(): Boolean = RenderableHelpers.isHostFinished(this)
    override fun getRootStructureName(): String = RenderableHelpers.getRootStructureName2(this)
    /**
     * Focus calls pass this view as the owner, and the focus state they read and write is not held
     * in fields of this class.
     */
    override fun deliverFocusToChildren(focusParent: Renderable?) = RenderableHelpers.captureFirstFocusableChild(this, focusParent)
    override fun isInFocus(): Boolean = RenderableHelpers.isInFocus2(this)
    override fun setInFocus(inFocus: Boolean) = RenderableHelpers.setInFocus2(this, inFocus)
    override fun getCurrentViewInFocus(): NitroFocusable = RenderableHelpers.getCurrentViewInFocus2(this)
    override fun setCurrentViewInFocus(currentViewInFocus: NitroFocusable?) = RenderableHelpers.setCurrentViewInFocus2(this, currentViewInFocus)
    /**
     * Returns the helper's answer unchanged: navigation may be set only if the helper finds this
     * view is not a renderable cell.
     */
    override fun canViewSetNavigation(): Boolean {
        return RenderableHelpers.isNotRenderableCell(this)
    }
    override fun onCapturedFocus() = RenderableHelpers.gainFocus(this)
    override fun onLostFocus() = RenderableHelpers.loseFocus(this)
    override fun getReloadProperty(): String = RenderableHelpers.getReloadProperty2(this)
    override fun isFocusHandlingEnabled(): Boolean = RenderableHelpers.isFocusHandlingActive(this)
    /**
     * Lazy cache: the first call builds the info with this view passed as both the view and its
     * container, and later calls return it. If getViewInfo gives null, the build is simply tried
     * again on the next call.
     */
    override fun getDynamicViewInfo(): DynamicViewInfo? {
        if (mDynamicViewInfo == null) {
            mDynamicViewInfo = DynamicViewInfo.getViewInfo(context, this, this)
        }
        return mDynamicViewInfo
    }
    override fun getRenderDelegate(): DynamicRenderer? = mRenderDelegate
    /**
     * Expects a child with the platform id android.R.id.empty somewhere under this toolbar.
     */
    override fun getEmptyView(): View = findViewById(android.R.id.empty)
    override fun getEmptyViewText(): String { return EmptyViewHelper.getText(this) }

    /**
     * The empty view's visibility and text both go through EmptyViewHelper, which is given this
     * container.
     */
    override fun showEmptyView(show: Boolean) = EmptyViewHelper.show(this, show)
    override fun onNewFocusCaptured(focusable: NitroFocusable?) = FocusHelper.onNewFocusCaptured(this, focusable)
    override fun getRenderState(): DynamicRenderer.RenderState = RenderableHelpers.getRenderState2(this)
    override fun getStructureCustomScheme(): String = RenderableHelpers.getStructureCustomScheme2(this)
    override fun isLazyRenderingEnabled(): Boolean = RenderableHelpers.isLazyRenderingEnabled2(this)
    override fun isLazyRenderOnEvent(): Boolean = RenderableHelpers.isLazyRenderOnEvent2(this)
    /**
     * The toolbar acts as its own refresh view, and because showRefreshView is a no-op, requests
     * to show a refresh indicator have no visible effect here.
     */
    override fun getRefreshView(): RenderableCollapsingToolbar = this
    override fun showRefreshView(show: Boolean) = Unit
    /**
     * Lazy-render events and each activity lifecycle step are forwarded to the helper with only
     * this view, and nothing is done locally first.
     */
    override fun onRenderLazyViewsEvent(event: RenderLazyViewsEvent?) = RenderableHelpers.onRenderLazyViewsEvent(this, event)
    override fun onStartActivity() = RenderableHelpers.startChildren(this)
    override fun onResumeActivity() = RenderableHelpers.resumeChildren(this)
    override fun onPauseActivity() = RenderableHelpers.pauseChildren(this)
    override fun onStopActivity() = RenderableHelpers.stopChildren(this)
    override fun onDestroyActivity() = RenderableHelpers.onDestroyChildren(this)
    /**
     * The structure, query, provider, back, reload, click, tag, tracking and threshold accessors
     * from here down are plain get/set pairs routed through RenderableHelpers.
     */
    override fun setStructureName(structureName: String?) = RenderableHelpers.setStructureName2(this, structureName)
    override fun getStructureName(): String = RenderableHelpers.getStructureName2(this)
    override fun setStructureId(structureId: String?) = RenderableHelpers.setStructureId2(this, structureId)
    override fun getStructureId(): String? = RenderableHelpers.getStructureId2(this)
    override fun setRootStructureName(rootStructureName: String?) = RenderableHelpers.setRootStructureName2(this, rootStructureName)
    override fun setLazyRenderingEnabled(enabledFlag: Boolean) = RenderableHelpers.setLazyRenderingEnabled2(this, enabledFlag)
    override fun setLazyRenderOnEvent(enabledFlag: Boolean) = RenderableHelpers.setLazyRenderOnEvent2(this, enabledFlag)
    /**
     * The String overloads of the lazy-render flags use separate FromString helpers, so the text
     * is converted there and not in this class.
     */
    override fun setLazyRenderingEnabled(enabledFlag: String?) = RenderableHelpers.setLazyRenderingEnabledFromString(this, enabledFlag)
    override fun setLazyRenderOnEvent(enabledFlag: String?) = RenderableHelpers.setLazyRenderOnEventFromString(this, enabledFlag)
    override fun setStructureQueryParams(params: Any?) = RenderableHelpers.setStructureQueryParams2(this, params)
    /**
     * Query params come in two forms, any object or a URL-style string, and each goes to its own
     * helper.
     */
    override fun setStructureQueryParams(urlParams: String?) = RenderableHelpers.setStructureQueryParamsFromString(this, urlParams)
    override fun getStructureQueryParams(): HashMap<String, Any>? = RenderableHelpers.getStructureQueryParams2(this)
    override fun setStructureCustomScheme(customScheme: String?) = RenderableHelpers.setStructureCustomScheme2(this, customScheme)
    override fun getAPIManager(): APIManager = RenderableHelpers.getApiManager(this)
    override fun setJson(jsonObject: Any?) = RenderableHelpers.setJson2(this, jsonObject)
    override fun getJson(): JsonObject? = RenderableHelpers.getJson2(this)
    override fun setQueryValue(queryValue: String?) = RenderableHelpers.setQueryValue2(this, queryValue)
    override fun getQueryValue(): String? = RenderableHelpers.getQueryValue2(this)
    override fun getLocalProvider(): String? = RenderableHelpers.getLocalProvider2(this)
    override fun setLocalProvider(localProvider: String?) = RenderableHelpers.setLocalProvider2(this, localProvider)
    override fun setQueryParameters(queryParameters: HashMap<String, Any>?) = RenderableHelpers.setQueryParameters2(this, queryParameters)
    override fun getQueryParameters(): HashMap<String, Any>? = RenderableHelpers.getQueryParameters2(this)
    override fun setHasBack(hasBack: String?) = RenderableHelpers.setHasBack2(this, hasBack)
    override fun getHasBack(): String? = RenderableHelpers.getHasBack2(this)
    override fun setReloadProperty(reloadProperty: String?) = RenderableHelpers.setReloadProperty2(this, reloadProperty)
    /**
     * Focus handling takes both a String and a Boolean, and only the String form goes to a
     * FromString helper.
     */
    override fun setFocusHandlingEnabled(inFocus: String?) = RenderableHelpers.setFocusHandlingEnabledFromString(this, inFocus)
    override fun setFocusHandlingEnabled(inFocus: Boolean) = RenderableHelpers.setFocusHandlingEnabled2(this, inFocus)
    override fun setClickUrl(clickUrl: String?) = RenderableHelpers.setClickUrl2(this, clickUrl)
    override fun getClickUrl(): String? = RenderableHelpers.getClickUrl2(this)
    override fun setClickUrlParams(clickUrlParams: String?) = RenderableHelpers.setClickUrlParams2(this, clickUrlParams)
    override fun getClickUrlParams(): String? = RenderableHelpers.getClickUrlParams2(this)
    override fun setViewTag(viewTag: String?) = RenderableHelpers.setViewTag(this, viewTag)
    override fun getViewTag(): String? = RenderableHelpers.getViewTag(this)
    override fun setTrackingConfig(trackingConfig: String?) = RenderableHelpers.applyTrackingConfig(this, trackingConfig)
    override fun getTrackingConfig(): HashMap<String, Any>? = RenderableHelpers.getTrackingConfig2(this)
    override fun setVisibilityPercentageThreshold(threshold: String?) = RenderableHelpers.setVisibilityPercentageThreshold2(this, threshold)
    override fun setNavigation(navigation: String?) = RenderableHelpers.applyNavigation(this, navigation)
    override fun getVisibilityPercentageThreshold(): Int = RenderableHelpers.getVisibilityPercentageThreshold2(this)
    override fun getViewByViewTagPath(path: String?): View? = RenderableHelpers.findViewByTagPath(this, path)
    override fun getViewTagPath(path: String?): Array<String> = RenderableHelpers.splitPath(this, path)

    override fun setHeight(height: String?) = ViewAttributes.applyHeight(this, height)
    companion object {
        // Maps a collapse-mode text to the layout constant. "pin" gives COLLAPSE_MODE_PIN and
        // "parallax" gives COLLAPSE_MODE_PARALLAX. Null, blank or any other text gives 0, which
        // equals COLLAPSE_MODE_OFF; "Pin" also gives 0, because matching is case-sensitive.
        @JvmStatic
        fun getCollapseMode(value: String?): Int {
            // Catches null and whitespace-only input like "  " before the when; the when's else
            // branch would also give 0.
            if (value.isNullOrBlank()) {
                return 0
            }
            return when (value) {
                "pin" -> CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN
                "parallax" -> CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX
                else -> 0
            }
        }
    }

    override fun setWidth(width: String?) = ViewAttributes.applyWidth(this, width)
    override fun setGradientBackground(gradientName: String?) = ViewAttributes.applyGradientBackground(this, gradientName)
    /**
     * Only "true", in any letter case, installs a new LayoutTransition. Null, "false" or any other
     * text sets layoutTransition to null, which turns animated layout changes off. equals on a
     * null String receiver returns false here.
     */
    override fun setAnimateLayoutChanges(animate: String?) {
        layoutTransition = if (animate.equals("true", ignoreCase = true)) LayoutTransition() else null
    }
    /**
     * Attribute setters from here on forward the raw value, with this view, to ViewAttributes.
     */
    override fun setBackgroundColor(colorName: String?) = ViewAttributes.applyBackgroundColor(this, colorName)
    override fun setBackgroundResourceName(resourceName: String?) = ViewAttributes.applyDrawableResourceName(this, resourceName)
    override fun setElevation(elevation: String?) = ViewAttributes.applyElevation(this, elevation)
    override fun setDimenWidth(dimenName: String?) = ViewAttributes.applyDimenWidth(this, dimenName)
    override fun setMarginLeft(dimenName: String?) = ViewAttributes.applyMarginLeft(this, dimenName)
    /**
     * Each padding side has an Int overload that passes the number through and a String overload
     * that passes a dimen name to a different helper.
     */
    override fun setPaddingLeft(paddingLeft: Int) = ViewAttributes.applyPaddingLeft(this, paddingLeft)
    override fun setPaddingLeft(dimenName: String?) = ViewAttributes.applyPaddingLeftDimen(this, dimenName)
    override fun setPaddingRight(paddingRight: Int) = ViewAttributes.applyPaddingRight(this, paddingRight)
    override fun setPaddingRight(dimenName: String?) = ViewAttributes.applyPaddingRightDimen(this, dimenName)
    override fun setPaddingTop(paddingTop: Int) = ViewAttributes.applyPaddingTop(this, paddingTop)
    override fun setPaddingTop(dimenName: String?) = ViewAttributes.applyPaddingTopDimen(this, dimenName)
    override fun setPaddingBottom(paddingBottom: Int) = ViewAttributes.applyPaddingBottom(this, paddingBottom)
    override fun setPaddingBottom(dimenName: String?) = ViewAttributes.applyPaddingBottomDimen(this, dimenName)
    override fun setMarginTop(dimenName: String?) = ViewAttributes.applyMarginTop(this, dimenName)
    override fun setPadding(padding: Int) = ViewAttributes.applyPadding(this, padding)
    override fun setPadding(dimenName: String?) = ViewAttributes.applyPaddingDimen(this, dimenName)
    override fun setDimenPaddingEnd(dimenName: String?) = ViewAttributes.applyPaddingEnd(this, dimenName)
    override fun setDimenPaddingStart(dimenName: String?) = ViewAttributes.applyPaddingStart(this, dimenName)
    override fun setDimenHeight(dimenName: String?) = ViewAttributes.applyHeightDimen(this, dimenName)

    override fun setMarginRight(dimenName: String?) = ViewAttributes.applyMarginRight(this, dimenName)
    override fun setMarginBottom(dimenName: String?) = ViewAttributes.applyMarginBottom(this, dimenName)
    override fun setCoordinatorBehavior(behavior: String?) = ViewAttributes.applyCoordinatorBehavior(this, behavior)
    /**
     * This does not call getCollapseMode above; the string goes unchanged to
     * ViewAttributes.applyCollapseMode.
     */
    override fun setCollapseMode(collapseMode: String?) = ViewAttributes.applyCollapseMode(this, collapseMode)
    override fun setScrollFlags(flags: String?) = ViewAttributes.applyScrollFlags(this, flags)
}
