/*
 * Material card that serves as a renderable, refreshable dynamic-view container. Almost every
 * method passes the card itself to a static helper: RenderableHelpers, ViewAttributeApplier,
 * ContainerTagUtils, EmptyViewHelper or FocusHelper. The card keeps only two fields of its own, a
 * lazily built DynamicViewInfo and the DynamicRenderer delegate. Getter and setter pairs such as
 * getJson/setJson or getClickUrl/setClickUrl both go through helper calls keyed on this card, not
 * through fields here. The delegate is created in onFinishInflate after XML inflation and outside
 * the layout editor, so a card built only in code has no renderer until initDynamicRenderer is
 * called.
 */
package com.quaravex.nitro.templates;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.render.helpers.EmptyViewHelper;
import app.render.helpers.FocusHelper;
import app.render.helpers.RenderableHelpers;
import app.render.helpers.ViewAttributeApplier;

import com.google.android.material.card.MaterialCardView;
import com.google.gson.JsonObject;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.event.RenderLazyViewsEvent;
import com.quaravex.nitro.interfaces.Refreshable;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.rendering.DynamicRenderer;

import java.util.ArrayList;
import java.util.HashMap;


/**
 * Most interface methods are final, so a subclass cannot change how they delegate. Only ten
 * methods are left open to override: _init, getEmptyView, getRefreshView, initDynamicRenderer,
 * onFinishInflate, getDynamicViewInfo, getRenderDelegate, onFinishRender, setData and
 * showRefreshView.
 */
public class RenderableCardView extends MaterialCardView implements com.quaravex.nitro.interfaces.Renderable, Refreshable, DynamicViewContainer {
    /**
     * Stays null until the first getDynamicViewInfo call, which builds it once and then reuses it
     * for the life of the view.
     */
    private DynamicViewInfo mDynamicViewInfo;
    /**
     * Null until initDynamicRenderer runs. onFinishInflate calls that only for XML-inflated cards
     * outside edit mode, so getRenderDelegate can return null in the layout preview or for a card
     * created in code.
     */
    protected DynamicRenderer mRenderDelegate = null;

    /**
     * Called as the last step of each constructor, after MaterialCardView is set up. A subclass
     * override runs before that subclass's own field initializers, so it must not rely on them.
     */
    public void _init() {
    }

    /**
     * The three constructors match the platform View constructors, covering creation in code and
     * XML inflation with or without a default style attribute.
     */
    public RenderableCardView(Context context) {
        super(context);
        _init();
    }

    public RenderableCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    public RenderableCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _init();
    }

    @Override
    public final boolean canViewSetNavigation() {
        // Being final, this always answers with RenderableHelpers.isNotRenderableCell for this
        // card, whatever a subclass does.
        return RenderableHelpers.isNotRenderableCell(this);
    }

    @Override
    public View getEmptyView() {
        // findViewById also checks the card itself and returns null when nothing in the inflated
        // tree has android.R.id.empty. The empty view's text and visibility go through
        // EmptyViewHelper instead.
        return findViewById(android.R.id.empty);
    }

    @Override
    public final String getEmptyViewText() {
        return EmptyViewHelper.getEmptyViewText(this);
    }

    @Override
    public final boolean isActivityFinished() {
        // Answered by RenderableHelpers for this card, not from any state held in the view.
        return RenderableHelpers.isHostFinished(this);
    }

    @Override
    public final boolean isFocusHandlingEnabled() {
        return RenderableHelpers.isFocusHandlingActive(this);
    }

    @Override
    public final JsonObject getJson() {
        // Paired with setJson further down; both go through RenderableHelpers, and the card has no
        // JSON field of its own.
        return RenderableHelpers.getJson2(this);
    }

    @Override
    public final boolean isLazyRenderingEnabled()
    {
        // Lazy rendering has both a boolean and a String setter further down; those setters and
        // this getter all go through RenderableHelpers.
        return RenderableHelpers.isLazyRenderingEnabled2(this);
    }

    @Override
    public final boolean isLazyRenderOnEvent(){
        return RenderableHelpers.isLazyRenderOnEvent2(this);
    }

    @Override
    public final void lazyRender() {
        RenderableHelpers.lazyRender(this);
    }

    @Override
    public final void setClickUrl(String clickUrl) {
        // Click URL and click URL parameters are set and read through RenderableHelpers calls
        // keyed on this card, not through fields here.
        RenderableHelpers.setClickUrl2(this, clickUrl);
    }

    @Override
    public final String getClickUrl() {
        return RenderableHelpers.getClickUrl2(this);
    }

    @Override
    public final Activity getActivity(View view) {
        // Both this card and the given view go to RenderableHelpers.findActivity; the view
        // argument is not checked for null here.
        return RenderableHelpers.findActivity(this, view);
    }

    @Override
    public View getRefreshView() {
        // The card is its own refresh view, while showRefreshView changes nothing, so no refresh
        // indicator appears from this class.
        return this;
    }

    public void initDynamicRenderer() {
        // Each call replaces mRenderDelegate with a new DynamicRenderer bound to this card and its
        // current context, dropping any earlier delegate.
        mRenderDelegate = new DynamicRenderer(this, getContext());
     }

    @Override
    public void onFinishInflate() {
        // super runs first so the inflated children are in place before the renderer is created.
        super.onFinishInflate();
        // isInEditMode is true in the layout editor preview. There the renderer is skipped and
        // mRenderDelegate stays null.
        if (!isInEditMode()) {
            initDynamicRenderer();
        }
    }

    @Override
    public final void setClickUrlParams(String clickUrlParams) {
        RenderableHelpers.setClickUrlParams2(this, clickUrlParams);
    }

    @Override
    public final com.quaravex.nitro.templates.interfaces.Focusable getCurrentViewInFocus() {
        return RenderableHelpers.getCurrentViewInFocus2(this);
    }

    @Override
    public final void setCurrentViewInFocus(com.quaravex.nitro.templates.interfaces.Focusable currentViewInFocus) {
        RenderableHelpers.setCurrentViewInFocus2(this, currentViewInFocus);
    }

    @Override
    public DynamicViewInfo getDynamicViewInfo() {
        // Built only while the field is null, so later calls return the same instance.
        if(mDynamicViewInfo == null) {
            // this is passed for both of the last two arguments, since the card fills both roles.
            mDynamicViewInfo = DynamicViewInfo.getViewInfo(getContext(), this, this);
        }
        return mDynamicViewInfo;
    }

    @Override
    public final String getClickUrlParams() {
        return RenderableHelpers.getClickUrlParams2(this);
    }

    @Override
    public final String getHasBack() {
        return RenderableHelpers.getHasBack2(this);
    }
    @Override
    public final void setHasBack(String hasBackPropStr) {
        RenderableHelpers.setHasBack2(this, hasBackPropStr);
    }

    @Override
    public final boolean isInFocus() {
        return RenderableHelpers.isInFocus2(this);
    }

    @Override
    public final HashMap getQueryParameters() {
        return RenderableHelpers.getQueryParameters2(this);
    }

    @Override
    public final void setQueryParameters(HashMap queryParameters) {
        RenderableHelpers.setQueryParameters2(this, queryParameters);
    }

    @Override
    public final String getQueryValue() {
        return RenderableHelpers.getQueryValue2(this);
    }

    @Override
    public final void setQueryValue(String queryValue) {
        RenderableHelpers.setQueryValue2(this, queryValue);
    }

    @Override
    public DynamicRenderer getRenderDelegate() {
        // Returns the field as it is; see mRenderDelegate for when that is null.
        return mRenderDelegate;
    }

    @Override
    public final DynamicRenderer.RenderState getRenderState() {
        // Render state comes through RenderableHelpers, not from reading mRenderDelegate directly.
        return RenderableHelpers.getRenderState2(this);
    }


    @Override
    public final void setReloadProperty(String reloadProperty) {
        // The reload property, root structure name, custom scheme, structure id and structure name
        // below are each a set/get pair routed through RenderableHelpers for this card.
        RenderableHelpers.setReloadProperty2(this, reloadProperty);
    }

    @Override
    public final String getReloadProperty(){
        return RenderableHelpers.getReloadProperty2(this);
    }

    @Override
    public final String getRootStructureName() {
        return RenderableHelpers.getRootStructureName2(this);
    }

    @Override
    public final void setRootStructureName(String rootStructName) {
        RenderableHelpers.setRootStructureName2(this, rootStructName);
    }

    @Override
    public final String getStructureCustomScheme() {
        return RenderableHelpers.getStructureCustomScheme2(this);
    }

    @Override
    public final void setStructureCustomScheme(String structureCustomScheme) {
        RenderableHelpers.setStructureCustomScheme2(this, structureCustomScheme);
    }

    @Override
    public final String getStructureId() {
        return RenderableHelpers.getStructureId2(this);
    }

    @Override
    public final void setStructureId(String structureId) {
        RenderableHelpers.setStructureId2(this, structureId);
    }

    @Override
    public final String getStructureName() {
        return RenderableHelpers.getStructureName2(this);
    }

    @Override
    public final void setStructureName(String structureName) {
        RenderableHelpers.setStructureName2(this, structureName);
    }

    @Override
    public final HashMap getStructureQueryParams() {
        return RenderableHelpers.getStructureQueryParams2(this);
    }

    /**
     * Template name and tag lookups go through ContainerTagUtils, not RenderableHelpers.
     */
    @Override
    public final String getTemplateName() {
        return ContainerTagUtils.getTemplateName(this);
    }

    @Override
    public final ArrayList getTags() {
        return ContainerTagUtils.getTags(this);
    }

    @Override
    public final ArrayList getTags(ViewGroup viewGroup) {
        // This overload collects tags from the given group, while the no-argument form asks
        // ContainerTagUtils about the card alone.
        return ContainerTagUtils.collectTags(this, viewGroup);
    }

    @Override
    public final void setTrackingConfig(String trackingConfig) {
        // The setter takes a String but getTrackingConfig returns a raw HashMap. No conversion
        // between them happens in this class.
        RenderableHelpers.applyTrackingConfig(this, trackingConfig);
    }

    @Override
    public final HashMap getTrackingConfig(){
        return RenderableHelpers.getTrackingConfig2(this);
    }

    @Override
    public final String getViewTag() {
        return RenderableHelpers.getViewTag(this);
    }

    @Override
    public final void setViewTag(String viewTag) {
        RenderableHelpers.setViewTag(this, viewTag);
    }

    @Override
    public final int getVisibilityPercentageThreshold() {
        // The threshold is set from a String but read back as an int. The conversion is left to
        // RenderableHelpers.
        return RenderableHelpers.getVisibilityPercentageThreshold2(this);
    }

    @Override
    public final void setVisibilityPercentageThreshold(String visibilityPercentageThreshold) {
        RenderableHelpers.setVisibilityPercentageThreshold2(this, visibilityPercentageThreshold);
    }

    @Override
    public final void deliverFocusToChildren(com.quaravex.nitro.interfaces.Renderable caller) {
        // The caller is passed on to captureFirstFocusableChild together with this card.
        RenderableHelpers.captureFirstFocusableChild(this, caller);
    }

    @Override
    public final APIManager getAPIManager() {
        // Looked up through RenderableHelpers on each call; no APIManager reference is kept by the
        // card.
        return RenderableHelpers.getApiManager(this);
    }

    @Override
    public final View getViewByViewTagPath(String viewTagPath) {
        // Resolves a view from a view-tag path through findViewByTagPath. getViewTagPath below
        // returns the String[] that splitPath builds from such a path.
        return RenderableHelpers.findViewByTagPath(this, viewTagPath);
    }

    @Override
    public final String[] getViewTagPath(String viewTagPath) {
        return RenderableHelpers.splitPath(this, viewTagPath);
    }

    @Override
    public final ArrayList getViewsByTag(ViewGroup viewGroup, String tag) {
       // Searches the given group, which need not be this card, for views carrying the tag.
       return ContainerTagUtils.findViewsByTag(this, viewGroup, tag);
    }

    @Override
    public void onFinishRender() {
        // Unlike the other render callbacks this one is overridable. An override should still call
        // super so the helper call is kept.
        RenderableHelpers.onFinishRender(this);
    }

    @Override
    public final void onLostFocus() {
        // Lost and captured focus go to RenderableHelpers, while onNewFocusCaptured below uses
        // FocusHelper instead.
        RenderableHelpers.loseFocus(this);
    }

    @Override
    public final void onCapturedFocus() {
        RenderableHelpers.gainFocus(this);
    }

    @Override
    public final void onNewFocusCaptured(com.quaravex.nitro.templates.interfaces.Focusable subject) {
        FocusHelper.handleNewFocusCaptured(this, subject);
    }

    @Override
    public final void onPauseActivity() {
        // Each host lifecycle callback (pause, resume, start, stop, destroy) maps to its own
        // RenderableHelpers method that takes this card.
        RenderableHelpers.pauseChildren(this);
    }

    @Override
    public final void onRenderLazyViewsEvent(RenderLazyViewsEvent event) {
        // The lazy-render event is handed on unchanged, together with this card.
        RenderableHelpers.onRenderLazyViewsEvent(this, event);
    }

    @Override
    public final void onResumeActivity() {
        RenderableHelpers.resumeChildren(this);
    }

    @Override
    public final void onStartActivity() {
        RenderableHelpers.startChildren(this);

    }

    @Override
    public final void onStopActivity() {
        RenderableHelpers.stopChildren(this);
    }

    @Override
    public final void showEmptyView(boolean show) {
        EmptyViewHelper.showEmptyView(this, show);
    }

    /**
     * Left overridable so a subclass can show a refresh indicator; in this class, showing or
     * hiding one changes nothing.
     */
    @Override
    public void showRefreshView(boolean show) {
        // no-op
    }

    @Override
    public final void onDestroyActivity() {
        RenderableHelpers.onDestroyChildren(this);
    }

    @Override
    public final void refreshWithURL(String url, Boolean clearContent, Renderable.RenderCallback callback, Object... params) {
        // Each of the four refreshWithURL overloads forwards to a differently named helper.
        // clearContent is a boxed Boolean, so a null goes straight through, and params arrives as
        // an Object[] from the varargs.
        RenderableHelpers.refreshWithUrl(this, url, clearContent, callback, params);
    }

    @Override
    public final void refreshWithURL(String url, Boolean clearContent, boolean disableAutoRemove, Renderable.RenderCallback callback, Object... params) {
        // Adds disableAutoRemove to the arguments of the first overload.
        RenderableHelpers.refreshWithUrlAndFlag(this, url, clearContent, disableAutoRemove, callback, params);
    }

    @Override
    public final void refreshWithURL(String url, Boolean clearContent, boolean disableAutoRemove, boolean useFallback, boolean overwrite, Renderable.RenderCallback callback, Object... params) {
        // Adds useFallback and overwrite; the arguments are forwarded in the same order.
        RenderableHelpers.refreshWithUrlFlags(this, url, clearContent, disableAutoRemove, useFallback, overwrite, callback, params);
    }

    @Override
    public final void refreshWithURL(String url, Boolean clearContent, boolean disableAutoRemove, boolean useFallback, boolean overwrite, JsonObject data, Renderable.RenderCallback callback, Object... params) {
        // The fullest form also carries a JsonObject of data to the helper.
        RenderableHelpers.refreshWithUrlAndJson(this, url, clearContent, disableAutoRemove, useFallback, overwrite, data, callback, params);
    }

    @Override
    public final void render(String url, Renderable.RenderCallback callback) {
        // There are three render overloads, each with its own helper: URL only, URL with
        // resetLayout, and URL with resetLayout plus JsonObject data.
        RenderableHelpers.renderWithUrl(this, url, callback);
    }

    @Override
    public final void render(String url, boolean resetLayout, Renderable.RenderCallback callback) {
        RenderableHelpers.renderWithFlagAndFinish(this, url, resetLayout, callback);
    }

    @Override
    public final void render(String url, boolean resetLayout, JsonObject data, Renderable.RenderCallback callback) {
        RenderableHelpers.renderWithJsonAndFinish(this, url, resetLayout, data, callback);
    }

    @Override
    public final void rerender(Object view) {
        // The view to rerender is typed Object and passed on unchanged.
        RenderableHelpers.rerender(this, view);
    }



    @Override
    public final void setAnimateLayoutChanges(String animateLayoutChanges) {
        // Attribute setters from here down hand their text values to ViewAttributeApplier, so no
        // parsing happens in this class.
        ViewAttributeApplier.setLayoutAnimate(this, animateLayoutChanges);
    }

    @Override
    public final void setBackgroundColor(String color) {
        // Overloads rather than replaces View.setBackgroundColor(int): an int argument still
        // reaches the platform method, and only a String lands here.
        ViewAttributeApplier.setBackgroundColor2(this, color);
    }

    @Override
    public final void setBackgroundResourceName(String backgroundName){
        ViewAttributeApplier.setBackgroundDrawable(this, backgroundName);
    }

    @Override
    public final void setCollapseMode(String collapseModeVal) {
        ViewAttributeApplier.setCollapseMode(this, collapseModeVal);
    }

    @Override
    public final void setCoordinatorBehavior(String behavior) {
        ViewAttributeApplier.setBehavior(this, behavior);
    }

    @Override
    public void setData(HashMap<String, Object> data) {
        // Not final, so a subclass can change how map data is applied; here the whole map goes to
        // ContainerTagUtils.setContentFromMap.
        ContainerTagUtils.setContentFromMap(this, data);
    }

    @Override
    public final void setDimenHeight(String height) {
        ViewAttributeApplier.setHeightDimen(this, height);
    }

    @Override
    public final void setDimenPaddingEnd(String paddingEnd) {
        ViewAttributeApplier.setPaddingEndDimen(this, paddingEnd);
    }

    @Override
    public final void setDimenPaddingStart(String paddingStart) {
        ViewAttributeApplier.setPaddingStartDimen(this, paddingStart);
    }

    @Override
    public final void setDimenWidth(String width) {
        ViewAttributeApplier.setWidthDimen(this, width);
    }

    @Override
    public final void setElevation(String elevation) {
        // String overload beside View.setElevation(float); a float argument still reaches the
        // platform method.
        ViewAttributeApplier.setElevation(this, elevation);
    }

    @Override
    public final void setFocusHandlingEnabled(boolean enableFocusHandling) {
        // The boolean and String overloads use separate helpers. A literal such as "true" resolves
        // to the String version at compile time.
        RenderableHelpers.setFocusHandlingEnabled2(this, enableFocusHandling);
    }

    @Override
    public final void setFocusHandlingEnabled(String enableFocusHandling) {
        RenderableHelpers.setFocusHandlingEnabledFromString(this, enableFocusHandling);
    }

    @Override
    public final void setGradientBackground(String background) {
        ViewAttributeApplier.setGradientBackground(this, background);
    }

    @Override
    public final void setHeight(String height) {
        ViewAttributeApplier.setHeight(this, height);
    }

    @Override
    public final void setInFocus(boolean inFocus) {
        RenderableHelpers.setInFocus2(this, inFocus);
    }

    @Override
    public final void setJson(Object json) {
        RenderableHelpers.setJson2(this, json);
    }

    @Override
    public final void setLazyRenderingEnabled(boolean enabled)
    {
        RenderableHelpers.setLazyRenderingEnabled2(this, enabled);
    }

    @Override
    public final void setLazyRenderingEnabled(final String enabled)
    {
        RenderableHelpers.setLazyRenderingEnabledFromString(this, enabled);
    }

    @Override
    public final void setLocalProvider(String localProvider) {
        RenderableHelpers.setLocalProvider2(this, localProvider);
    }

    @Override
    public final String getLocalProvider() {
        return RenderableHelpers.getLocalProvider2(this);
    }

    @Override
    public final void setMarginBottom(String marginBottom) {
        ViewAttributeApplier.setMarginBottom(this, marginBottom);
    }

    @Override
    public final void setMarginLeft(String marginLeft) {
        // The left setter calls the start helper and the right setter the end helper, while top
        // and bottom use helpers of the same name.
        ViewAttributeApplier.setMarginStart2(this, marginLeft);
    }

    @Override
    public final void setMarginRight(String marginRight) {
        ViewAttributeApplier.setMarginEnd2(this, marginRight);
    }

    @Override
    public final void setMarginTop(String marginTop) {
        ViewAttributeApplier.setMarginTop(this, marginTop);
    }

    @Override
    public final void setNavigation(String navigation) {
        RenderableHelpers.applyNavigation(this, navigation);
    }

    @Override
    public final void setLazyRenderOnEvent(boolean enabled){
        RenderableHelpers.setLazyRenderOnEvent2(this, enabled);
    }

    @Override
    public final void setLazyRenderOnEvent(String enabled) {
        RenderableHelpers.setLazyRenderOnEventFromString(this, enabled);
    }

    @Override
    public final void setPadding(int padding) {
        // int overloads call the Dp-suffixed helpers and the String ones the plain helpers, so
        // setPadding(8) and setPadding("8") take different paths.
        ViewAttributeApplier.setPaddingAll(this, padding);
    }


    @Override
    public final void setPadding(String padding) {
        ViewAttributeApplier.setPadding(this, padding);
    }

    @Override
    public final void setPaddingBottom(int paddingBottom) {
        ViewAttributeApplier.setPaddingBottomDp(this, paddingBottom);
    }

    @Override
    public final void setPaddingBottom(String paddingBottom) {
        ViewAttributeApplier.setPaddingBottom(this, paddingBottom);
    }

    @Override
    public final void setPaddingLeft(int paddingLeft) {
        ViewAttributeApplier.setPaddingLeftDp(this, paddingLeft);
    }

    @Override
    public final void setPaddingLeft(String paddingLeft) {
        ViewAttributeApplier.setPaddingLeft(this, paddingLeft);
    }

    @Override
    public final void setPaddingRight(int paddingRight) {
        ViewAttributeApplier.setPaddingRightDp(this, paddingRight);
    }
    @Override
    public final void setPaddingRight(String paddingRight) {
       ViewAttributeApplier.setPaddingRight(this, paddingRight);
    }

    @Override
    public final void setPaddingTop(int paddingTop) {
        ViewAttributeApplier.setPaddingTopDp(this, paddingTop);
    }

    @Override
    public final void setPaddingTop(String paddingTop) {
        ViewAttributeApplier.setPaddingTop(this, paddingTop);
    }

    @Override
    public final void setScrollFlags(String flags) {
        ViewAttributeApplier.setAppBarScrollFlags(this, flags);
    }

    @Override
    public final void setStructureQueryParams(Object sqp){
        // Overload choice is fixed at compile time. setStructureQueryParams("a=1") picks the
        // String version because String is more specific than Object, but the same text held in an
        // Object variable comes here.
        RenderableHelpers.setStructureQueryParams2(this, sqp);
    }

    @Override
    public final void setStructureQueryParams(String sqp){
        RenderableHelpers.setStructureQueryParamsFromString(this, sqp);
    }

    @Override
    public final void setWidth(String width) {
        // setDimenWidth above uses the separate setWidthDimen helper, so the two width setters do
        // not share a path.
        ViewAttributeApplier.setWidth(this, width);
    }
}
