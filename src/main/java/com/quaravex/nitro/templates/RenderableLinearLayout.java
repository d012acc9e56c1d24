/*
 * A LinearLayout that takes part in a data-driven rendering system. It is configured from string
 * attribute values, rendered from a structure reference, and notified of activity lifecycle and
 * focus events. Nearly every member passes this view as the first argument to a static helper and
 * keeps no field of its own. BaseRenderableHelper covers rendering, state, lifecycle and focus.
 * ViewSetters turns string or int values into layout properties. ContainerTagUtils handles tags,
 * templates and data binding. The class itself holds only the render delegate, which is created
 * when inflation finishes, and a DynamicViewInfo that is built on first use. Final methods cannot
 * be changed by subclasses, so the non-final ones are the extension points.
 */
package com.quaravex.nitro.templates;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.event.RenderLazyViewsEvent;
import com.quaravex.nitro.interfaces.Refreshable;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.rendering.DynamicRenderer;
import com.quaravex.nitro.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import app.render.helpers.EmptyViewHelper;
import app.render.helpers.FocusHelper;
import com.quaravex.nitro.templates.helpers.BaseRenderableHelper;
import com.quaravex.nitro.templates.helpers.ViewSetters;

/**
 * Renderable for linearLayouts
 */
public class RenderableLinearLayout extends LinearLayout implements Renderable, Refreshable, DynamicViewContainer {

    /**
     * Compared case-sensitively in setOrientation, so only this exact string selects a vertical
     * layout.
     */
    private static final String ORIENTATION_VERTICAL = "vertical";
    // member vars
    protected DynamicRenderer mRenderDelegate = null;
    /**
     * Cached result of getDynamicViewInfo. It is null until the first call, and nothing in this
     * class resets it afterwards.
     */
    private DynamicViewInfo mDynamicViewInfo;

    /**
     * None of the constructors creates the render delegate. A layout built in code therefore
     * returns null from getRenderDelegate until initDynamicRenderer is called. Inflated layouts
     * get a delegate in onFinishInflate.
     */
    public RenderableLinearLayout(Context context) {
        super(context);
        _init();
    }

    public RenderableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    /**
     * Like the other two constructors, this mirrors a LinearLayout constructor and runs _init only
     * after the superclass has applied the attribute set and default style.
     */
    public RenderableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _init();
    }

    private void _init() {
    }

    @Override
    public final boolean canViewSetNavigation() {
        return BaseRenderableHelper.canViewSetNavigation(this);
    }

    @Override
    public final void deliverFocusToChildren(Renderable rootRenderable) {
        BaseRenderableHelper.deliverFocusToChildren(this, rootRenderable);
    }

    @Override
    public final APIManager getAPIManager() {
        return BaseRenderableHelper.getAPIManager(this);
    }

    @Override
    public final Activity getActivity(View view) {
        return BaseRenderableHelper.getActivity(this, view);
    }

    @Override
    public final String getClickUrl() {
        return BaseRenderableHelper.getClickUrl(this);
    }

    @Override
    public final String getClickUrlParams() {
        return BaseRenderableHelper.getClickUrlParams(this);
    }

    @Override
    public final com.quaravex.nitro.templates.interfaces.Focusable getCurrentViewInFocus() {
        return BaseRenderableHelper.getCurrentViewInFocus(this);
    }

    @Override
    public DynamicViewInfo getDynamicViewInfo() {
        // Built on the first call and reused after that, so every later call returns the same
        // object even if the view's children change afterwards.
        if (mDynamicViewInfo == null) {
            mDynamicViewInfo = DynamicViewInfo.getViewInfo(getContext(), this, this);
        }
        return mDynamicViewInfo;
    }

    @Override
    public View getEmptyView() {
        // findViewById searches this layout and all its descendants for the platform empty id. It
        // returns null when no child carries that id.
        return findViewById(android.R.id.empty);
    }

    @Override
    public final String getEmptyViewText() {
        return EmptyViewHelper.getEmptyViewText(this);
    }

    @Override
    public final String getHasBack() {
        return BaseRenderableHelper.getHasBack(this);
    }

    @Override
    public final JsonObject getJson() {
        return BaseRenderableHelper.getJson(this);
    }

    @Override
    public final String getLocalProvider() {
        return BaseRenderableHelper.getLocalProvider(this);
    }

    /**
     * The HashMap and ArrayList values from the helpers are passed on as raw types, so callers get
     * no compile-time check on keys or elements.
     */
    @Override
    public final HashMap getQueryParameters() {
        return BaseRenderableHelper.getQueryParameters(this);
    }

    @Override
    public final String getQueryValue() {
        return BaseRenderableHelper.getQueryValue(this);
    }

    @Override
    public View getRefreshView() {
        // The layout reports itself as the refresh view. showRefreshView below does nothing, so a
        // subclass that needs a visible refresh indicator must override it.
        return this;
    }

    @Override
    public final String getReloadProperty() {
        return BaseRenderableHelper.getReloadProperty(this);
    }

    @Override
    public DynamicRenderer getRenderDelegate() {
        // Null until initDynamicRenderer has run, for example before inflation finishes or for a
        // layout built in code that never called it.
        return mRenderDelegate;
    }

    @Override
    public final DynamicRenderer.RenderState getRenderState() {
        return BaseRenderableHelper.getRenderState(this);
    }

    @Override
    public final String getRootStructureName() {
        return BaseRenderableHelper.getRootStructureName(this);
    }

    @Override
    public final String getStructureCustomScheme() {
        return BaseRenderableHelper.getStructureCustomScheme(this);
    }

    @Override
    public final String getStructureId() {
        return BaseRenderableHelper.getStructureId(this);
    }

    @Override
    public final String getStructureName() {
        return BaseRenderableHelper.getStructureName(this);
    }

    @Override
    public final HashMap getStructureQueryParams() {
        return BaseRenderableHelper.getStructureQueryParams(this);
    }

    /**
     * Tag and template lookups, getViewsByTag and setData go through ContainersRenderableHelper
     * rather than RenderableHelpers.
     */
    @Override
    public final ArrayList getTags() {
        return ContainerTagUtils.getTags(this);
    }

    @Override
    public final String getTemplateName() {
        return ContainerTagUtils.getTemplateName(this);
    }

    @Override
    public final HashMap getTrackingConfig() {
        return BaseRenderableHelper.getTrackingConfig(this);
    }

    @Override
    public final View getViewByViewTagPath(String viewTagPath) {
        return BaseRenderableHelper.getViewByViewTagPath(this, viewTagPath);
    }

    @Override
    public final String getViewTag() {
        return BaseRenderableHelper.getViewTag(this);
    }

    @Override
    public final String[] getViewTagPath(String viewTagPath) {
        return BaseRenderableHelper.getViewTagPath(this, viewTagPath);
    }

    @Override
    public final ArrayList getViewsByTag(ViewGroup parentView, String tag) {
        return ContainerTagUtils.getViewsByTag(this, parentView, tag);
    }

    @Override
    public final int getVisibilityPercentageThreshold() {
        return BaseRenderableHelper.getVisibilityPercentageThreshold(this);
    }

    public void initDynamicRenderer() {
        // Each call creates a new DynamicRenderer bound to this view and its context and replaces
        // any earlier delegate. Code still holding the old one keeps a renderer that
        // getRenderDelegate no longer returns.
        mRenderDelegate = new DynamicRenderer(this, getContext());
    }

    @Override
    public final boolean isActivityFinished() {
        return BaseRenderableHelper.isActivityFinished(this);
    }

    @Override
    public final boolean isFocusHandlingEnabled() {
        return BaseRenderableHelper.isFocusHandlingEnabled(this);
    }

    @Override
    public final boolean isInFocus() {
        return BaseRenderableHelper.isInFocus(this);
    }

    @Override
    public final boolean isLazyRenderOnEvent() {
        return BaseRenderableHelper.isLazyRenderOnEvent(this);
    }

    @Override
    public final boolean isLazyRenderingEnabled() {
        return BaseRenderableHelper.isLazyRenderingEnabled(this);
    }

    /**
     * rerender event for interested views
     */
    @Override
    public final void lazyRender() {
        BaseRenderableHelper.lazyRender(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onCapturedFocus() {
        BaseRenderableHelper.onCapturedFocus(this);
    }

    @Override
    public final void onDestroyActivity() {
        BaseRenderableHelper.onDestroyActivity(this);
    }

    /**
     * Runs once inflation of this view is complete, and this is the only place the delegate is
     * created automatically. A subclass that overrides initDynamicRenderer therefore gets its
     * setup run here, after super.onFinishInflate, and never for a layout constructed in code.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // any additional initialization can be done inside initDynamicRenderer();
        initDynamicRenderer();
    }

    @Override
    public final void onFinishRender() {
        BaseRenderableHelper.onFinishRender(this);
    }

    @Override
    public final void onLostFocus() {
        BaseRenderableHelper.onLostFocus(this);
    }

    @Override
    public final void onNewFocusCaptured(com.quaravex.nitro.templates.interfaces.Focusable newFocusable) {
        // Unlike the other focus methods, this one goes through FocusHelper instead of
        // BaseRenderableHelper.
        FocusHelper.onNewFocusCaptured(this, newFocusable);
    }

    @Override
    public final void onPauseActivity() {
        BaseRenderableHelper.onPauseActivity(this);
    }

    @Override
    public final void onRenderLazyViewsEvent(RenderLazyViewsEvent event) {
        BaseRenderableHelper.onRenderLazyViewsEvent(this, event);
    }

    @Override
    public final void onResumeActivity() {
        BaseRenderableHelper.onResumeActivity(this);
    }

    @Override
    public final void onStartActivity() {
        BaseRenderableHelper.onStartActivity(this);
    }

    @Override
    public final void onStopActivity() {
        BaseRenderableHelper.onStopActivity(this);
    }

    @Override
    public final void refreshWithURL(String rootStructureUrl, Boolean pullToRefresh, Renderable.RenderCallback renderCallback, Object... args) {
        // The varargs array is forwarded as it arrived. A call with no extra arguments passes an
        // empty array, not null.
        BaseRenderableHelper.refreshWithURL(this, rootStructureUrl, pullToRefresh, renderCallback, args);
    }

    @Override
    public void render(String structureRefUri, Renderable.RenderCallback renderCallback) {
        // The two-argument render is the only render overload not marked final, so it is the one a
        // subclass can replace. The forced and JSON-carrying forms always go straight to the
        // helper.
        BaseRenderableHelper.render(this, structureRefUri, renderCallback);
    }

    @Override
    public final void rerender(Object args) {
        BaseRenderableHelper.rerender(this, args);
    }

    @Override
    public final void setAnimateLayoutChanges(String animateLayoutChanges) {
        ViewSetters.setAnimateLayoutChanges(this, animateLayoutChanges);
    }

    /**
     * sets the name of the drawable resource to be used as view's background
     */
    public void setBackground(String drawableName) {
        // Overloads View.setBackground(Drawable). The drawable is looked up by resource name and
        // then handed to the platform setter.
        setBackground(Utils.getDrawableByName(drawableName));
    }

    @Override
    public void setBackgroundColor(String hexColor) {
        // Color.parseColor accepts values such as "#RRGGBB" or "#AARRGGBB" and some color names.
        // For example, "#80FF0000" gives half-transparent red. It throws IllegalArgumentException
        // for a string it cannot parse, and this method does not catch it.
        setBackgroundColor(Color.parseColor(hexColor));
    }

    @Override
    public final void setBackgroundResourceName(String backgroundResourceName) {
        ViewSetters.setBackgroundResourceName(this, backgroundResourceName);
    }

    @Override
    public final void setClickUrl(String clickUrl) {
        BaseRenderableHelper.setClickUrl(this, clickUrl);
    }

    @Override
    public final void setClickUrlParams(String clickUrlParams) {
        BaseRenderableHelper.setClickUrlParams(this, clickUrlParams);
    }

    @Override
    public final void setCollapseMode(String collapseMode) {
        ViewSetters.setCollapseMode(this, collapseMode);
    }

    @Override
    public final void setCoordinatorBehavior(String appBarScrollBehavior) {
        ViewSetters.setCoordinatorBehavior(this, appBarScrollBehavior);
    }

    @Override
    public final void setCurrentViewInFocus(com.quaravex.nitro.templates.interfaces.Focusable currentViewInFocus) {
        BaseRenderableHelper.setCurrentViewInFocus(this, currentViewInFocus);
    }

    @Override
    public final void setData(HashMap data) {
        // Data binding goes through the same tag utility as the tag and template lookups, not
        // through the per-view helper.
        ContainerTagUtils.setData(this, data);
    }

    @Override
    public final void setDimenHeight(String dimenHeightRes) {
        ViewSetters.setDimenHeight(this, dimenHeightRes);
    }

    @Override
    public final void setDimenPaddingEnd(String dimenPaddingResName) {
        ViewSetters.setDimenPaddingEnd(this, dimenPaddingResName);
    }

    @Override
    public final void setDimenPaddingStart(String dimenPaddingResName) {
        ViewSetters.setDimenPaddingStart(this, dimenPaddingResName);
    }

    @Override
    public final void setDimenWidth(String dimenWidthRes) {
        ViewSetters.setDimenWidth(this, dimenWidthRes);
    }

    @Override
    public final void setElevation(String elevation) {
        ViewSetters.setElevation(this, elevation);
    }

    @Override
    public final void setFocusHandlingEnabled(String focusHandlingEnabled) {
        BaseRenderableHelper.setFocusHandlingEnabled(this, focusHandlingEnabled);
    }

    @Override
    public final void setGradientBackground(String gradientString) {
        ViewSetters.setGradientBackground(this, gradientString);
    }

    @Override
    public final void setHasBack(String hasBack) {
        BaseRenderableHelper.setHasBack(this, hasBack);
    }

    @Override
    public final void setHeight(String height) {
        ViewSetters.setHeight(this, height);
    }

    @Override
    public final void setInFocus(boolean _isInFocus) {
        BaseRenderableHelper.setIsInFocus(this, _isInFocus);
    }

    @Override
    public void setJson(Object json) {
        BaseRenderableHelper.setJson(this, json);
    }

    @Override
    public final void setLazyRenderOnEvent(String lazyRenderOnEvent) {
        BaseRenderableHelper.setLazyRenderOnEvent(this, lazyRenderOnEvent);
    }

    @Override
    public final void setLazyRenderingEnabled(String lazyRenderingEnabled) {
        BaseRenderableHelper.setLazyRenderingEnabled(this, lazyRenderingEnabled);
    }

    @Override
    public final void setLocalProvider(String localProviderName) {
        BaseRenderableHelper.setLocalProvider(this, localProviderName);
    }

    @Override
    public final void setMarginBottom(String marginBottom) {
        ViewSetters.setMarginBottom(this, marginBottom);
    }

    @Override
    public final void setMarginLeft(String marginLeft) {
        // marginLeft is passed to the start-margin setter, and setMarginRight below is passed to
        // the end-margin setter. The padding setters keep their left and right names.
        ViewSetters.setMarginStart(this, marginLeft);
    }

    @Override
    public final void setMarginRight(String marginRight) {
        ViewSetters.setMarginEnd(this, marginRight);
    }

    @Override
    public final void setMarginTop(String marginTop) {
        ViewSetters.setMarginTop(this, marginTop);
    }

    @Override
    public final void setNavigation(String jsonData) {
        BaseRenderableHelper.setNavigation(this, jsonData);
    }

    /**
     * orientation of this layout, "vertical" for vertical, anything else for horizontal
     */
    public void setOrientation(String orientation) {
        // The constant is the receiver of equals, so a null argument is handled. Null, "Vertical"
        // or "horizontal" all fall through to HORIZONTAL.
        if (ORIENTATION_VERTICAL.equals(orientation)) {
            setOrientation(LinearLayout.VERTICAL);
        } else {
            setOrientation(LinearLayout.HORIZONTAL);
        }
    }

    @Override
    public final void setPadding(int val) {
        // Each padding side has an int overload and a String overload. Both forward to a
        // ViewSetters method of the same name, and the String form leaves its parsing to that
        // helper.
        ViewSetters.setPadding(this, val);
    }

    @Override
    public final void setPaddingBottom(int padding) {
        ViewSetters.setPaddingBottom(this, padding);
    }

    @Override
    public final void setPaddingLeft(int val) {
        ViewSetters.setPaddingLeft(this, val);
    }

    @Override
    public final void setPaddingRight(int val) {
        ViewSetters.setPaddingRight(this, val);
    }

    @Override
    public final void setPaddingTop(int padding) {
        ViewSetters.setPaddingTop(this, padding);
    }

    @Override
    public final void setQueryParameters(HashMap queryParameters) {
        BaseRenderableHelper.setQueryParameters(this, queryParameters);
    }

    @Override
    public final void setQueryValue(String queryValue) {
        BaseRenderableHelper.setQueryValue(this, queryValue);
    }

    @Override
    public final void setReloadProperty(String reloadProperty) {
        BaseRenderableHelper.setReloadProperty(this, reloadProperty);
    }

    @Override
    public final void setRootStructureName(String rootStructureName) {
        BaseRenderableHelper.setRootStructureName(this, rootStructureName);
    }

    @Override
    public final void setScrollFlags(String appBarScrollFlags) {
        ViewSetters.setScrollFlags(this, appBarScrollFlags);
    }

    @Override
    public final void setStructureCustomScheme(String structureCustomScheme) {
        BaseRenderableHelper.setStructureCustomScheme(this, structureCustomScheme);
    }

    @Override
    public final void setStructureId(String structureId) {
        BaseRenderableHelper.setStructureId(this, structureId);
    }

    @Override
    public final void setStructureName(String structureName) {
        BaseRenderableHelper.setStructureName(this, structureName);
    }

    /**
     * Chosen for any argument that is not statically a String. String arguments bind at compile
     * time to the String overload further down, which calls the same helper method name.
     */
    @Override
    public final void setStructureQueryParams(Object queryParamsString) {
        BaseRenderableHelper.setStructureQueryParams(this, queryParamsString);
    }

    @Override
    public final void setTrackingConfig(String trackingConfigString) {
        BaseRenderableHelper.setTrackingConfig(this, trackingConfigString);
    }

    @Override
    public final void setViewTag(String viewTag) {
        BaseRenderableHelper.setViewTag(this, viewTag);
    }

    @Override
    public final void setVisibilityPercentageThreshold(String threshold) {
        BaseRenderableHelper.setVisibilityPercentageThreshold(this, threshold);
    }

    @Override
    public final void setWidth(String width) {
        ViewSetters.setWidth(this, width);
    }

    @Override
    public final void showEmptyView(boolean show) {
        EmptyViewHelper.showEmptyView(this, show);
    }

    @Override
    public void showRefreshView(boolean show) {
        // noop by default
    }

    @Override
    public final ArrayList getTags(ViewGroup parentView) {
        return ContainerTagUtils.getTags(this, parentView);
    }

    /**
     * The refreshWithURL and render overloads differ only in the flags and JSON they carry. Each
     * forwards its arguments unchanged to the matching RenderableHelpers method.
     */
    @Override
    public final void refreshWithURL(String rootStructureUrl, Boolean pullToRefresh, boolean forceRefresh, Renderable.RenderCallback renderCallback, Object... args) {
        BaseRenderableHelper.refreshWithURL(this, rootStructureUrl, pullToRefresh, forceRefresh, renderCallback, args);
    }

    @Override
    public final void render(String structureRefUri, boolean forceRender, JsonObject json, Renderable.RenderCallback renderCallback) {
        BaseRenderableHelper.render(this, structureRefUri, forceRender, json, renderCallback);
    }

    @Override
    public final void setFocusHandlingEnabled(boolean focusHandlingEnabled) {
        // The boolean setters sit beside String overloads of the same name, which take values that
        // arrive as text from a template. Each overload goes to the matching helper overload.
        BaseRenderableHelper.setFocusHandlingEnabled(this, focusHandlingEnabled);
    }

    @Override
    public final void setLazyRenderOnEvent(boolean lazyRenderOnEvent) {
        BaseRenderableHelper.setLazyRenderOnEvent(this, lazyRenderOnEvent);
    }

    @Override
    public final void setLazyRenderingEnabled(boolean lazyRenderingEnabled) {
        BaseRenderableHelper.setLazyRenderingEnabled(this, lazyRenderingEnabled);
    }

    @Override
    public final void setPadding(String padding) {
        ViewSetters.setPadding(this, padding);
    }

    @Override
    public final void setPaddingBottom(String padding) {
        ViewSetters.setPaddingBottom(this, padding);
    }

    @Override
    public final void setPaddingLeft(String padding) {
        ViewSetters.setPaddingLeft(this, padding);
    }

    @Override
    public final void setPaddingRight(String padding) {
        ViewSetters.setPaddingRight(this, padding);
    }

    @Override
    public final void setPaddingTop(String padding) {
        ViewSetters.setPaddingTop(this, padding);
    }

    @Override
    public final void setStructureQueryParams(String queryParamsString) {
        BaseRenderableHelper.setStructureQueryParams(this, queryParamsString);
    }

    @Override
    public final void refreshWithURL(String rootStructureUrl, Boolean pullToRefresh, boolean forceRefresh, boolean firstFlag, boolean secondFlag, JsonObject json,
            Renderable.RenderCallback renderCallback, Object... args) {
        // This form and the one at the end of the class add two boolean flags to the forced
        // refresh, and this one also carries a JsonObject. All of them are passed through
        // unchanged, and their effect is decided entirely by the helper.
        BaseRenderableHelper.refreshWithURL(this, rootStructureUrl, pullToRefresh, forceRefresh, firstFlag, secondFlag, json, renderCallback, args);
    }

    @Override
    public final void render(String structureRefUri, boolean forceRender, Renderable.RenderCallback renderCallback) {
        BaseRenderableHelper.render(this, structureRefUri, forceRender, renderCallback);
    }

    @Override
    public final void refreshWithURL(String rootStructureUrl, Boolean pullToRefresh, boolean forceRefresh, boolean firstFlag, boolean secondFlag,
            Renderable.RenderCallback renderCallback, Object... args) {
        // Same as the eight-argument form above, except that no JsonObject is passed.
        BaseRenderableHelper.refreshWithURL(this, rootStructureUrl, pullToRefresh, forceRefresh, firstFlag, secondFlag, renderCallback, args);
    }
}
