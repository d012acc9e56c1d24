/*
 * Fulfils the Renderable, Refreshable and DynamicViewContainer contracts almost entirely by
 * forwarding each call, with this view as the first argument, to static helpers
 * (RenderableHelpers, ContainerTagUtils, FocusHelper, EmptyViewHelper, ViewAttributeApplier). The
 * class keeps only two fields: the DynamicRenderer made in onFinishInflate and a lazily built
 * DynamicViewInfo. Properties such as click URL, structure, focus, lazy-render flags and tracking
 * have no field here and are read and written through the helpers. Most accessors are final, so
 * subclasses customise only through the non-final hooks such as setData, showRefreshView, the
 * lifecycle callbacks and the shorter render overloads.
 */
package com.quaravex.nitro.templates;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.JsonObject;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.event.RenderLazyViewsEvent;
import com.quaravex.nitro.interfaces.Refreshable;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.rendering.DynamicRenderer;
import com.quaravex.nitro.templates.interfaces.Focusable;

import java.util.ArrayList;
import java.util.HashMap;

import app.render.helpers.FocusHelper;
import app.render.helpers.EmptyViewHelper;
import app.render.helpers.RenderableHelpers;
import app.render.helpers.ViewAttributeApplier;

/**
 * A ConstraintLayout that can be rendered dynamically from a template.
 */
public class RenderableConstraintLayout extends ConstraintLayout implements Renderable, Refreshable, DynamicViewContainer {

    /**
     * Set only by initDynamicRenderer, so it stays null in the layout editor or when the view is
     * built in code and onFinishInflate never runs; getRenderDelegate returns it as is, so callers
     * must tolerate null.
     */
    protected DynamicRenderer mRenderDelegate = null;

    /**
     * Cache for getDynamicViewInfo; no constructor fills it.
     */
    private DynamicViewInfo mDynamicViewInfo;

    public RenderableConstraintLayout(Context context) {
        super(context);
        // Each constructor calls super directly instead of chaining to another constructor, so
        // each must call _init itself; setup added to only one constructor would be skipped by the
        // others.
        _init();
    }

    public RenderableConstraintLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    public RenderableConstraintLayout(final Context context, final AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _init();
    }

    /**
     * Private, so a subclass's own _init does not override it; both run, this one first during the
     * super constructor call.
     */
    private void _init() {
        // Nothing to do
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // isInEditMode is true in the IDE layout preview; skipping there means no renderer is
        // built and mRenderDelegate stays null.
        if (!isInEditMode()) {
            initDynamicRenderer();
        }
    }

    //--------------------------------------------------------------------------------------------
    //  Implements Renderable methods
    //--------------------------------------------------------------------------------------------

    @Override
    public String getClickUrl() {
        // Unlike most accessors here, getClickUrl and setClickUrl are not final, so a subclass can
        // supply its own click URL handling.
        return RenderableHelpers.getClickUrl2(this);
    }

    @Override
    public final HashMap getQueryParameters() {
        // Raw HashMap, so element types are unchecked; whatever the helper returns is handed back
        // unchanged.
        return RenderableHelpers.getQueryParameters2(this);
    }

    @Override
    public final void setQueryParameters(HashMap value) {
        RenderableHelpers.setQueryParameters2(this, value);
    }

    @Override
    public final String getQueryValue() {
        return RenderableHelpers.getQueryValue2(this);
    }

    @Override
    public final void setQueryValue(String value) {
        RenderableHelpers.setQueryValue2(this, value);
    }

    @Override
    public void setClickUrl(String clickUrl) {
        RenderableHelpers.setClickUrl2(this, clickUrl);
    }

    @Override
    public final String getClickUrlParams() {
        return RenderableHelpers.getClickUrlParams2(this);
    }

    @Override
    public final void setClickUrlParams(String value) {
        RenderableHelpers.setClickUrlParams2(this, value);
    }

    @Override
    public final String[] getViewTagPath(String value) {
        // Only splits the path into segments; resolving a path to an actual view is done
        // separately by getViewByViewTagPath through a different helper.
        return RenderableHelpers.splitPath(this, value);
    }

    @Override
    public final ArrayList getTags() {
        // The no-argument overload uses this view as the scope, while the ViewGroup overload
        // collects from the group passed in, which need not be this view.
        return ContainerTagUtils.getTags(this);
    }

    @Override
    public final String getTemplateName() {
        return ContainerTagUtils.getTemplateName(this);
    }

    @Override
    public final ArrayList getTags(final ViewGroup viewGroup) {
        return ContainerTagUtils.collectTags(this, viewGroup);
    }

    @Override
    public final View getViewByViewTagPath(String value) {
        return RenderableHelpers.findViewByTagPath(this, value);
    }

    @Override
    public final DynamicRenderer.RenderState getRenderState() {
        return RenderableHelpers.getRenderState2(this);
    }

    @Override
    public final boolean isInFocus() {
        return RenderableHelpers.isInFocus2(this);
    }

    @Override
    public final void setInFocus(boolean value) {
        RenderableHelpers.setInFocus2(this, value);
    }

    @Override
    public final void setCurrentViewInFocus(com.quaravex.nitro.templates.interfaces.Focusable view) {
        RenderableHelpers.setCurrentViewInFocus2(this, view);
    }

    @Override
    public final com.quaravex.nitro.templates.interfaces.Focusable getCurrentViewInFocus() {
        return RenderableHelpers.getCurrentViewInFocus2(this);
    }

    @Override
    public final void onNewFocusCaptured(final com.quaravex.nitro.templates.interfaces.Focusable newFocusedView) {
        // Capturing a new focus goes through FocusHelper, while the other focus getters and
        // setters go through RenderableHelpers.
        FocusHelper.onNewFocusCaptured(this, newFocusedView);
    }

    @Override
    public final void deliverFocusToChildren(Renderable renderer) {
        RenderableHelpers.captureFirstFocusableChild(this, renderer);
    }

    @Override
    public void onCapturedFocus() {
        // onCapturedFocus, onLostFocus and isFocusHandlingEnabled are non-final, so a subclass may
        // react to focus changes, but it should call super to keep the helper's handling.
        RenderableHelpers.gainFocus(this);
    }

    @Override
    public void onLostFocus() {
        RenderableHelpers.loseFocus(this);
    }

    @Override
    public boolean isFocusHandlingEnabled() {
        return RenderableHelpers.isFocusHandlingActive(this);
    }

    @Override
    public final void setFocusHandlingEnabled(boolean value) {
        RenderableHelpers.setFocusHandlingEnabled2(this, value);
    }

    @Override
    public final void setFocusHandlingEnabled(String value) {
        // String overloads of boolean setters, here and for the lazy-render flags, let template
        // attributes arrive as text; turning the text into a boolean is left to the helper.
        RenderableHelpers.setFocusHandlingEnabledFromString(this, value);
    }

    @Override
    public final boolean canViewSetNavigation() {
        // Reports true only when the helper finds this view is not a renderable cell;
        // setNavigation itself does not consult this check.
        return RenderableHelpers.isNotRenderableCell(this);
    }

    //--------------------------------------------------------------------------------------------
    // framework methods
    //--------------------------------------------------------------------------------------------

    @Override
    public final void setViewTag(String viewTag) {
        RenderableHelpers.setViewTag(this, viewTag);
    }

    @Override
    public final String getViewTag() {
        return RenderableHelpers.getViewTag(this);
    }

    @Override
    public final String getStructureName() {
        return RenderableHelpers.getStructureName2(this);
    }

    @Override
    public final void setStructureName(String value) {
        RenderableHelpers.setStructureName2(this, value);
    }

    @Override
    public final String getStructureId() {
        return RenderableHelpers.getStructureId2(this);
    }

    @Override
    public final void setStructureId(String value) {
        RenderableHelpers.setStructureId2(this, value);
    }

    @Override
    public final HashMap getStructureQueryParams() {
        return RenderableHelpers.getStructureQueryParams2(this);
    }

    @Override
    public final void setStructureQueryParams(Object value) {
        // With two overloads, Java picks by the argument's static type: a String variable selects
        // the String version, but a String held in an Object variable goes to this Object version.
        RenderableHelpers.setStructureQueryParams2(this, value);
    }

    @Override
    public final void setStructureQueryParams(String value) {
        RenderableHelpers.setStructureQueryParamsFromString(this, value);
    }

    @Override
    public final String getStructureCustomScheme() {
        return RenderableHelpers.getStructureCustomScheme2(this);
    }

    @Override
    public final void setStructureCustomScheme(String value) {
        RenderableHelpers.setStructureCustomScheme2(this, value);
    }

    @Override
    public final JsonObject getJson() {
        return RenderableHelpers.getJson2(this);
    }

    @Override
    public void setJson(Object value) {
        // Takes any Object while getJson returns a JsonObject; any conversion between them happens
        // in the helper.
        RenderableHelpers.setJson2(this, value);
    }

    @Override
    public final ArrayList getViewsByTag(ViewGroup viewGroup, String viewTag) {
        // Searches the ViewGroup given, not necessarily this view.
        return ContainerTagUtils.findViewsByTag(this, viewGroup, viewTag);
    }

    @Override
    public final String getRootStructureName() {
        return RenderableHelpers.getRootStructureName2(this);
    }

    @Override
    public final void setRootStructureName(String value) {
        RenderableHelpers.setRootStructureName2(this, value);
    }

    @Override
    public void setData(final HashMap<String, Object> data) {
        // Non-final; a subclass that overrides it should call super first to keep this default
        // mapping of the map onto the view.
        ContainerTagUtils.setContentFromMap(this, data);
    }

    @Override
    public final String getLocalProvider() {
        return RenderableHelpers.getLocalProvider2(this);
    }

    @Override
    public final void setLocalProvider(String value) {
        RenderableHelpers.setLocalProvider2(this, value);
    }

    @Override
    public final APIManager getAPIManager() {
        // The APIManager is looked up through the helper on each call; this class does not cache
        // it.
        return RenderableHelpers.getApiManager(this);
    }

    @Override
    public View getRefreshView() {
        // The whole container is the refresh target; a subclass with its own progress view would
        // override both this and showRefreshView.
        return this;
    }

    /**
     * Ignores the flag, so a refresh shows no indicator for this class.
     */
    @Override
    public void showRefreshView(final boolean value) {
        // Override me.
    }

    @Override
    public final String getReloadProperty() {
        return RenderableHelpers.getReloadProperty2(this);
    }

    @Override
    public final void setReloadProperty(String value) {
        RenderableHelpers.setReloadProperty2(this, value);
    }

    @Override
    public final String getHasBack() {
        return RenderableHelpers.getHasBack2(this);
    }

    @Override
    public final void setHasBack(String value) {
        RenderableHelpers.setHasBack2(this, value);
    }

    @Override
    public final int getVisibilityPercentageThreshold() {
        // Returned as an int but set from a String, so parsing and the fallback for bad text are
        // the helper's concern.
        return RenderableHelpers.getVisibilityPercentageThreshold2(this);
    }

    @Override
    public final void setVisibilityPercentageThreshold(String value) {
        RenderableHelpers.setVisibilityPercentageThreshold2(this, value);
    }

    @Override
    public final boolean isLazyRenderingEnabled() {
        return RenderableHelpers.isLazyRenderingEnabled2(this);
    }

    @Override
    public final void setLazyRenderingEnabled(boolean value) {
        RenderableHelpers.setLazyRenderingEnabled2(this, value);
    }

    @Override
    public final void setLazyRenderingEnabled(String value) {
        RenderableHelpers.setLazyRenderingEnabledFromString(this, value);
    }

    @Override
    public final boolean isLazyRenderOnEvent() {
        return RenderableHelpers.isLazyRenderOnEvent2(this);
    }

    @Override
    public final void setLazyRenderOnEvent(boolean value) {
        RenderableHelpers.setLazyRenderOnEvent2(this, value);
    }

    @Override
    public final void setLazyRenderOnEvent(String value) {
        RenderableHelpers.setLazyRenderOnEventFromString(this, value);
    }

    @Override
    public final void setNavigation(String value) {
        RenderableHelpers.applyNavigation(this, value);
    }

    //--------------------------------------------------------------------------------------------
    // lifecycle methods
    //--------------------------------------------------------------------------------------------

    @Override
    public final boolean isActivityFinished() {
        return RenderableHelpers.isHostFinished(this);
    }

    @Override
    public final Activity getActivity(View viewOnScreen) {
        // viewOnScreen is passed through unchanged; choosing which Activity to return is up to the
        // helper.
        return RenderableHelpers.findActivity(this, viewOnScreen);
    }

    @Override
    public void onStartActivity() {
        // The lifecycle callbacks are non-final; a subclass that overrides one should call super
        // so the forwarding to the helper still happens.
        RenderableHelpers.startChildren(this);
    }

    @Override
    public void onStopActivity() {
        RenderableHelpers.stopChildren(this);
    }

    @Override
    public void onDestroyActivity() {
        RenderableHelpers.onDestroyChildren(this);
    }

    @Override
    public void onPauseActivity() {
        RenderableHelpers.pauseChildren(this);
    }

    @Override
    public void onResumeActivity() {
        RenderableHelpers.resumeChildren(this);
    }

    @Override
    public void onFinishRender() {
        // Non-final hook a subclass can override to act once rendering finishes.
        RenderableHelpers.doNothing(this);
    }

    //--------------------------------------------------------------------------------------------
    // Lazy rendering methods
    //--------------------------------------------------------------------------------------------

    @Override
    public void onRenderLazyViewsEvent(final RenderLazyViewsEvent renderLazyViewsEvent) {
        RenderableHelpers.onRenderLazyViewsEvent(this, renderLazyViewsEvent);
    }

    @Override
    public void lazyRender() {
        // Lazy rendering reuses the helper's refreshStructure path rather than a separate render
        // routine.
        RenderableHelpers.refreshStructure(this);
    }

    //--------------------------------------------------------------------------------------------
    // Dynamic Renderer methods
    //--------------------------------------------------------------------------------------------

    public void initDynamicRenderer() {
        // Public so a view built in code without inflation can create its renderer; each call
        // replaces the field with a new renderer bound to this view and its context, dropping the
        // previous one.
        mRenderDelegate = new DynamicRenderer(this, getContext());
    }

    @Override
    public DynamicRenderer getRenderDelegate() {
        return mRenderDelegate;
    }

    @Override
    public View getEmptyView() {
        // findViewById searches this view and its descendants and returns null when none has the
        // id android.R.id.empty.
        return findViewById(android.R.id.empty);
    }

    @Override
    public DynamicViewInfo getDynamicViewInfo() {
        // Created lazily on first access
        if (mDynamicViewInfo == null) {
            // This view is passed for both parameters; if getViewInfo returns null, the lookup is
            // tried again on the next call.
            mDynamicViewInfo = DynamicViewInfo.getViewInfo(getContext(), this, this);
        }
        return mDynamicViewInfo;
    }

    //--------------------------------------------------------------------------------------------
    // Data methods
    //--------------------------------------------------------------------------------------------

    @Override
    public final String getEmptyViewText() {
        return EmptyViewHelper.getText(this);
    }

    @Override
    public void setTrackingConfig(final String trackingConfig) {
        // The config is set as a String but read back as a HashMap; parsing lies with the helper.
        RenderableHelpers.applyTrackingConfig(this, trackingConfig);
    }

    @Override
    public final HashMap getTrackingConfig() {
        return RenderableHelpers.getTrackingConfig2(this);
    }

    //--------------------------------------------------------------------------------------------
    // dimension methods
    //--------------------------------------------------------------------------------------------

    @Override
    public final void setCoordinatorBehavior(String value) {
        // Template attributes arrive as strings and are applied by ViewAttributeApplier; this
        // class only forwards them.
        ViewAttributeApplier.setBehavior(this, value);
    }

    @Override
    public final void setScrollFlags(String value) {
        ViewAttributeApplier.setAppBarScrollFlags(this, value);
    }

    @Override
    public final void setAnimateLayoutChanges(String value) {
        ViewAttributeApplier.setLayoutAnimate(this, value);
    }

    @Override
    public final void setCollapseMode(String value) {
        ViewAttributeApplier.setCollapseMode(this, value);
    }

    @Override
    public final void setPadding(String value) {
        // These one-argument overloads sit beside the platform's four-argument setPadding, which
        // is untouched and still sets all four sides in pixels.
        ViewAttributeApplier.setPadding(this, value);
    }

    @Override
    public final void setPaddingTop(String value) {
        ViewAttributeApplier.setPaddingTop(this, value);
    }

    @Override
    public final void setPaddingLeft(String value) {
        ViewAttributeApplier.setPaddingLeft(this, value);
    }

    @Override
    public final void setPaddingRight(String value) {
        ViewAttributeApplier.setPaddingRight(this, value);
    }

    @Override
    public final void setPaddingBottom(String value) {
        ViewAttributeApplier.setPaddingBottom(this, value);
    }

    @Override
    public final void setPadding(int size) {
        // The int overload for all sides goes to setPaddingAll, while the per-side int overloads
        // go to the Dp-named helpers.
        ViewAttributeApplier.setPaddingAll(this, size);
    }

    @Override
    public final void setPaddingTop(int size) {
        ViewAttributeApplier.setPaddingTopDp(this, size);
    }

    @Override
    public final void setPaddingLeft(int size) {
        ViewAttributeApplier.setPaddingLeftDp(this, size);
    }

    @Override
    public final void setPaddingRight(int size) {
        ViewAttributeApplier.setPaddingRightDp(this, size);
    }

    @Override
    public final void setPaddingBottom(int size) {
        ViewAttributeApplier.setPaddingBottomDp(this, size);
    }

    @Override
    public final void setMarginTop(String value) {
        ViewAttributeApplier.setMarginTop(this, value);
    }

    @Override
    public final void setMarginLeft(String value) {
        // The left and right margin setters forward to the helper's start and end variants, not to
        // left or right ones.
        ViewAttributeApplier.setMarginStart2(this, value);
    }

    @Override
    public final void setMarginRight(String value) {
        ViewAttributeApplier.setMarginEnd2(this, value);
    }

    @Override
    public final void setMarginBottom(String value) {
        ViewAttributeApplier.setMarginBottom(this, value);
    }

    @Override
    public final void setElevation(String value) {
        // Overloads the platform's setElevation(float); only a String argument reaches this
        // method.
        ViewAttributeApplier.setElevation(this, value);
    }

    @Override
    public final void setGradientBackground(String value) {
        ViewAttributeApplier.setGradientBackground(this, value);
    }

    @Override
    public final void setBackgroundColor(String value) {
        // Overloads View.setBackgroundColor(int): a String selects this helper path, while an int
        // still calls the platform method.
        ViewAttributeApplier.setBackgroundColor2(this, value);
    }

    @Override
    public final void setBackgroundResourceName(String value) {
        ViewAttributeApplier.setBackgroundDrawable(this, value);
    }

    @Override
    public final void setHeight(String value) {
        ViewAttributeApplier.setHeight(this, value);
    }

    @Override
    public final void setWidth(String value) {
        ViewAttributeApplier.setWidth(this, value);
    }

    @Override
    public final void setDimenWidth(String res) {
        // The dimension setters take resource names as strings; resolving them to sizes is the
        // helper's job.
        ViewAttributeApplier.setWidthDimen(this, res);
    }

    @Override
    public final void setDimenHeight(String res) {
        ViewAttributeApplier.setHeightDimen(this, res);
    }

    @Override
    public final void setDimenPaddingStart(String res) {
        ViewAttributeApplier.setPaddingStartDimen(this, res);
    }

    @Override
    public final void setDimenPaddingEnd(String res) {
        ViewAttributeApplier.setPaddingEndDimen(this, res);
    }

    //--------------------------------------------------------------------------------------------
    // Overrides
    //--------------------------------------------------------------------------------------------

    @Override
    public final void showEmptyView(final boolean show) {
        EmptyViewHelper.showEmptyView(this, show);
    }

    //--------------------------------------------------------------------------------------------
    // Refresh methods
    //--------------------------------------------------------------------------------------------

    @Override
    public final void refreshWithURL(String clickUrl, Boolean forceRefresh, boolean forceJsonRefresh, boolean shouldLoadMoreData, boolean fetchOnTheSameThread, JsonObject optionalJson, RenderCallback callback, Object... args) {
        // Each of the four refreshWithURL overloads maps to its own helper. forceRefresh is a
        // boxed Boolean passed unchanged, so null can reach the helper, and args is forwarded as
        // the same varargs array.
        RenderableHelpers.refreshWithUrlAndJson(this, clickUrl, forceRefresh, forceJsonRefresh, shouldLoadMoreData, fetchOnTheSameThread, optionalJson, callback, args);
    }

    @Override
    public final void refreshWithURL(String clickUrl, Boolean forceRefresh, boolean forceJsonRefresh, RenderCallback callback, Object... args) {
        RenderableHelpers.refreshWithUrlAndFlag(this, clickUrl, forceRefresh, forceJsonRefresh, callback, args);
    }

    @Override
    public final void refreshWithURL(String clickUrl, Boolean forceRefresh, boolean forceJsonRefresh, boolean shouldLoadMoreData, boolean fetchOnTheSameThread, RenderCallback callback, Object... args) {
        RenderableHelpers.refreshWithUrlFlags(this, clickUrl, forceRefresh, forceJsonRefresh, shouldLoadMoreData, fetchOnTheSameThread, callback, args);
    }

    @Override
    public final void refreshWithURL(String clickUrl, Boolean forceRefresh, RenderCallback callback, Object... args) {
        RenderableHelpers.refreshWithUrl(this, clickUrl, forceRefresh, callback, args);
    }

    @Override
    public final void render(String clickUrl, boolean recycleView, JsonObject optionalJson, RenderCallback callback) {
        // This JSON-carrying overload is final, while the two shorter render overloads are not, so
        // a subclass can intercept those but not this one.
        RenderableHelpers.renderWithJsonAndFinish(this, clickUrl, recycleView, optionalJson, callback);
    }

    @Override
    public void render(String clickUrl, boolean recycleView, RenderCallback callback) {
        RenderableHelpers.renderWithFlagAndFinish(this, clickUrl, recycleView, callback);
    }

    @Override
    public void render(String clickUrl, RenderCallback callback) {
        RenderableHelpers.renderWithUrl(this, clickUrl, callback);
    }

    @Override
    public void rerender(Object data) {
        // Non-final, so a subclass can replace rerendering; here data goes to the helper as given.
        RenderableHelpers.doNothingWithObject(this, data);
    }

}
