/*
 * NestedScrollView container for the dynamic rendering system. setJson takes a JSON structure,
 * hands any substructure to its scrollviewContent child, and renders both itself and that child
 * through a DynamicRenderer delegate that onFinishInflate creates. render only stores the root
 * structure name that setJson later passes on, so it has to be called before setJson for that name
 * to apply. Most other interface methods are final one-line forwards to static helper classes,
 * with this view as the first argument. A few string setters parse attribute values here, and
 * horizontal padding can scale with the screen diagonal.
 */
package com.quaravex.nitro.templates;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.event.RenderLazyViewsEvent;
import com.quaravex.nitro.interfaces.Refreshable;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.rendering.DynamicRenderer;
import com.quaravex.nitro.templates.interfaces.Focusable;
import com.quaravex.nitro.tools.Utils;

import app.render.helpers.EmptyViewHelper;
import app.render.helpers.RenderableHelpers;
import app.render.helpers.ViewAttributeApplier;

import de.o2.android.app.games.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.render.helpers.FocusHelper;

public class RenderableScrollView extends NestedScrollView implements Renderable, Refreshable, DynamicViewContainer {
    /**
     * Subtracted from the whole-inch screen diagonal in setHorizontalScaleablePadding, so a
     * diagonal between 3 and 4 inches leaves the padding unchanged.
     */
    private static final int SMALLEST_SCREEN_SIZE = 3;

    /**
     * Stays null until initDynamicRenderer runs, which onFinishInflate does. setJson dereferences
     * it, so it needs an inflated view.
     */
    protected DynamicRenderer mRenderDelegate = null;
    /**
     * Empty until render(String, RenderCallback) stores a name. setJson passes whatever value it
     * holds at that moment to both render calls.
     */
    protected String rootStructureName = "";
    /**
     * Built on first request by getDynamicViewInfo and reused afterwards.
     */
    private DynamicViewInfo mDynamicViewInfo;
    /**
     * Every constructor sets this to false. onFinishInflate applies it, and the string overload of
     * setNestedScrollingEnabled uses it as its parse default.
     */
    private boolean mNestedScrollEnabled;

    @Override
    public DynamicRenderer getRenderDelegate() {
        return mRenderDelegate;
    }

    public RenderableScrollView(Context context) {
        super(context);
        mNestedScrollEnabled = false;
        init();
    }

    public RenderableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mNestedScrollEnabled = false;
        init();
    }

    public RenderableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mNestedScrollEnabled = false;
        init();
    }

    private void init() {

    }

    @Override
    public DynamicViewInfo getDynamicViewInfo() {
        // Lazy creation means the info is computed against this view's context the first time a
        // caller asks, not at construction.
        if (mDynamicViewInfo == null)
            mDynamicViewInfo = DynamicViewInfo.getViewInfo(getContext(), this, this);
        return mDynamicViewInfo;
    }

    @Override
    public void setRootStructureName(String structureName) {
        this.rootStructureName = structureName;
    }

    @Override
    public final String[] getViewTagPath(String tagPath) {
        return RenderableHelpers.splitPath(this, tagPath);
    }

    @Override
    public final View getViewByViewTagPath(String tagPath) {
        return RenderableHelpers.findViewByTagPath(this, tagPath);
    }

    /**
     * The renderer is created only after inflation finishes, so it exists once the child views,
     * including scrollviewContent, are in place.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initDynamicRenderer();
        setNestedScrollingEnabled(mNestedScrollEnabled);
    }

    /**
     * The cast requires a JsonObject, and a non-object argument throws ClassCastException. The
     * view must also contain a Renderable child with id scrollviewContent, since both branches
     * call it.
     */
    @Override
    public void setJson(Object json) {
        JsonObject jsonMap = (JsonObject) json;
        // Example: for {"substructure": X, "title": "a"} the content view gets {"substructure": X}
        // and the delegate gets {"title": "a"}. Removing the key edits the caller's object in
        // place, so the substructure is no longer in it afterwards.
        if (jsonMap.has("substructure")) {
            Renderable content = this.findViewById(R.id.scrollviewContent);
            // hand the substructure over to the content view
            JsonElement baseJsonElement = Utils.getJsonElementByPath(jsonMap, "substructure");
            JsonObject jsonMapper = new JsonObject();
            jsonMapper.add("substructure", baseJsonElement);
            content.setJson(jsonMapper);
            jsonMap.remove("substructure");
        }
        // The delegate renders the remaining keys first, then the content child renders its
        // substructure, both under the stored root structure name.
        getRenderDelegate().setJson(jsonMap);
        getRenderDelegate().render(rootStructureName, null);
        ((Renderable) findViewById(R.id.scrollviewContent)).render(rootStructureName, null);
    }

    public void initDynamicRenderer() {
        mRenderDelegate = new DynamicRenderer(this, getContext());
    }

    /**
     * Only records the structure name; the callback is not invoked here. The actual rendering
     * happens later in setJson.
     */
    @Override
    public void render(String structureName, Renderable.RenderCallback renderCallback) {
        setRootStructureName(structureName);
    }

    @Override
    public void showRefreshView(boolean show) {
        // this view shows no refresh indicator
    }

    /**
     * The view itself is returned as the refresh view, since it draws no separate indicator.
     */
    @Override
    public View getRefreshView() {
        return this;
    }

    /**
     * The final overrides from here on pass this view to static helpers in RenderableHelpers,
     * ViewAttributeApplier, ContainerTagUtils, EmptyViewHelper and FocusHelper. Their behaviour is
     * defined there, and subclasses cannot override them.
     */
    @Override
    public final boolean canViewSetNavigation() {
        return RenderableHelpers.isNotRenderableCell(this);
    }

    @Override
    public final void deliverFocusToChildren(Renderable renderable) {
        // The renderable argument is forwarded along with this view so the helper can hand focus
        // to the first focusable child.
        RenderableHelpers.captureFirstFocusableChild(this, renderable);
    }

    @Override
    public final APIManager getAPIManager() {
        return RenderableHelpers.getApiManager(this);
    }

    /**
     * The view argument is forwarded as given, so the helper may resolve the activity from a view
     * other than this one.
     */
    @Override
    public final Activity getActivity(View view) {
        return RenderableHelpers.findActivity(this, view);
    }

    @Override
    public final String getClickUrl() {
        return RenderableHelpers.getClickUrl2(this);
    }

    @Override
    public final String getClickUrlParams() {
        return RenderableHelpers.getClickUrlParams2(this);
    }

    @Override
    public final com.quaravex.nitro.templates.interfaces.Focusable getCurrentViewInFocus() {
        return RenderableHelpers.getCurrentViewInFocus2(this);
    }

    /**
     * Searches this view's descendants for the platform empty id; findViewById returns null when
     * no such child exists.
     */
    @Override
    public View getEmptyView() {
        return findViewById(android.R.id.empty);
    }

    @Override
    public final String getEmptyViewText() {
        return EmptyViewHelper.getEmptyViewText(this);
    }

    @Override
    public final String getHasBack() {
        return RenderableHelpers.getHasBack2(this);
    }

    @Override
    public final JsonObject getJson() {
        return RenderableHelpers.getJson2(this);
    }

    @Override
    public final String getLocalProvider() {
        return RenderableHelpers.getLocalProvider2(this);
    }

    @Override
    public final HashMap getQueryParameters() {
        return RenderableHelpers.getQueryParameters2(this);
    }

    @Override
    public final String getQueryValue() {
        return RenderableHelpers.getQueryValue2(this);
    }

    @Override
    public final String getReloadProperty() {
        return RenderableHelpers.getReloadProperty2(this);
    }

    @Override
    public final DynamicRenderer.RenderState getRenderState() {
        return RenderableHelpers.getRenderState2(this);
    }

    /**
     * Reads through the helper rather than the rootStructureName field, so it is not simply the
     * value that setRootStructureName stored.
     */
    @Override
    public final String getRootStructureName() {
        return RenderableHelpers.getRootStructureName2(this);
    }

    @Override
    public final String getStructureCustomScheme() {
        return RenderableHelpers.getStructureCustomScheme2(this);
    }

    @Override
    public final String getStructureId() {
        return RenderableHelpers.getStructureId2(this);
    }

    @Override
    public final String getStructureName() {
        return RenderableHelpers.getStructureName2(this);
    }

    @Override
    public final HashMap getStructureQueryParams() {
        return RenderableHelpers.getStructureQueryParams2(this);
    }

    /**
     * Two overloads: one collects tags for this view, the other for a given layout. Both go
     * through ContainerTagUtils, not RenderableHelpers.
     */
    @Override
    public final ArrayList getTags() {
        return ContainerTagUtils.getTags(this);
    }

    @Override
    public final ArrayList getTags(ViewGroup layout) {
        return ContainerTagUtils.collectTags(this, layout);
    }

    @Override
    public final String getTemplateName() {
        return ContainerTagUtils.getTemplateName(this);
    }

    @Override
    public final HashMap getTrackingConfig() {
        return RenderableHelpers.getTrackingConfig2(this);
    }

    @Override
    public final String getViewTag() {
        return RenderableHelpers.getViewTag(this);
    }

    @Override
    public final ArrayList getViewsByTag(ViewGroup parent, String viewTag) {
        return ContainerTagUtils.findViewsByTag(this, parent, viewTag);
    }

    @Override
    public final int getVisibilityPercentageThreshold() {
        return RenderableHelpers.getVisibilityPercentageThreshold2(this);
    }

    @Override
    public final boolean isActivityFinished() {
        return RenderableHelpers.isHostFinished(this);
    }

    @Override
    public final boolean isFocusHandlingEnabled() {
        return RenderableHelpers.isFocusHandlingActive(this);
    }

    @Override
    public final boolean isInFocus() {
        return RenderableHelpers.isInFocus2(this);
    }

    @Override
    public final boolean isLazyRenderOnEvent() {
        return RenderableHelpers.isLazyRenderOnEvent2(this);
    }

    @Override
    public final boolean isLazyRenderingEnabled() {
        return RenderableHelpers.isLazyRenderingEnabled2(this);
    }

    /**
     * Lazy rendering is carried out as a structure refresh through the helper.
     */
    @Override
    public final void lazyRender() {
        RenderableHelpers.refreshStructure(this);
    }

    @Override
    public final void onCapturedFocus() {
        RenderableHelpers.gainFocus(this);
    }

    @Override
    public final void onDestroyActivity() {
        RenderableHelpers.onDestroyChildren(this);
    }

    /**
     * Render completion is forwarded to a helper named doNothing.
     */
    @Override
    public final void onFinishRender() {
        RenderableHelpers.doNothing(this);
    }

    @Override
    public final void onLostFocus() {
        RenderableHelpers.loseFocus(this);
    }

    /**
     * Focus changes route through FocusHelper, unlike the other focus methods, which go through
     * RenderableHelpers.
     */
    @Override
    public final void onNewFocusCaptured(com.quaravex.nitro.templates.interfaces.Focusable focusable) {
        FocusHelper.handleNewFocus(this, focusable);
    }

    @Override
    public final void onPauseActivity() {
        RenderableHelpers.pauseChildren(this);
    }

    @Override
    public final void onRenderLazyViewsEvent(RenderLazyViewsEvent event) {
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

    /**
     * The four refreshWithURL overloads each map to a separate helper, chosen by which flags,
     * override data and callback they carry. The trailing headers varargs are forwarded unchanged.
     */
    @Override
    public final void refreshWithURL(String url, Boolean omitCache, Renderable.RenderCallback renderCallback, Object... headers) {
        RenderableHelpers.refreshWithUrl(this, url, omitCache, renderCallback, headers);
    }

    @Override
    public final void refreshWithURL(String url, Boolean omitCache, boolean rerenderActivity, Renderable.RenderCallback renderCallback, Object... headers) {
        RenderableHelpers.refreshWithUrlAndFlag(this, url, omitCache, rerenderActivity, renderCallback, headers);
    }

    /**
     * This is the only overload that accepts overrideData; it passes the JSON on with both cache
     * flags.
     */
    @Override
    public final void refreshWithURL(String url, Boolean omitCache, boolean rerenderActivity, boolean fetchCachedJsonFirst, boolean storeCachedJsonFirst, JsonObject overrideData, Renderable.RenderCallback renderCallback, Object... headers) {
        RenderableHelpers.refreshWithUrlAndJson(this, url, omitCache, rerenderActivity, fetchCachedJsonFirst, storeCachedJsonFirst, overrideData, renderCallback, headers);
    }

    @Override
    public final void refreshWithURL(String url, Boolean omitCache, boolean rerenderActivity, boolean fetchCachedJsonFirst, boolean storeCachedJsonFirst, Renderable.RenderCallback renderCallback, Object... headers) {
        RenderableHelpers.refreshWithUrlFlags(this, url, omitCache, rerenderActivity, fetchCachedJsonFirst, storeCachedJsonFirst, renderCallback, headers);
    }

    /**
     * The parameter name asynchronus is kept as it stands. Both render overloads here forward the
     * flag and callback, whereas the two-argument render above only stores the name.
     */
    @Override
    public final void render(String structureName, boolean asynchronus, Renderable.RenderCallback callback) {
        RenderableHelpers.renderWithFlagAndFinish(this, structureName, asynchronus, callback);
    }

    @Override
    public final void render(String structureName, boolean asynchronus, JsonObject jsonMapper, Renderable.RenderCallback callback) {
        RenderableHelpers.renderWithJsonAndFinish(this, structureName, asynchronus, jsonMapper, callback);
    }

    /**
     * The object is forwarded to a helper named doNothingWithObject.
     */
    @Override
    public final void rerender(Object poj) {
        RenderableHelpers.doNothingWithObject(this, poj);
    }

    @Override
    public final void setAnimateLayoutChanges(String animateLayoutChanges) {
        ViewAttributeApplier.setLayoutAnimate(this, animateLayoutChanges);
    }

    @Override
    public final void setBackgroundColor(String color) {
        ViewAttributeApplier.setBackgroundColor2(this, color);
    }

    @Override
    public final void setBackgroundResourceName(String resourceName) {
        ViewAttributeApplier.setBackgroundDrawable(this, resourceName);
    }

    @Override
    public final void setClickUrl(String url) {
        RenderableHelpers.setClickUrl2(this, url);
    }

    @Override
    public final void setClickUrlParams(String json) {
        RenderableHelpers.setClickUrlParams2(this, json);
    }

    /**
     * String overload for attribute values, parsed by Utils.parseBooleanString with true as the
     * second argument. It then calls the platform boolean setter.
     */
    public void setClipToPadding(String clipToPaddingXml) {
        setClipToPadding(Utils.parseBooleanString(clipToPaddingXml, true));
    }

    @Override
    public final void setCollapseMode(String collapseMode) {
        ViewAttributeApplier.setCollapseMode(this, collapseMode);
    }

    @Override
    public final void setCoordinatorBehavior(String behavior) {
        ViewAttributeApplier.setBehavior(this, behavior);
    }

    @Override
    public final void setCurrentViewInFocus(com.quaravex.nitro.templates.interfaces.Focusable focusable) {
        RenderableHelpers.setCurrentViewInFocus2(this, focusable);
    }

    /**
     * The data map is applied to child content through ContainerTagUtils.
     */
    @Override
    public final void setData(HashMap dataMap) {
        ContainerTagUtils.setContentFromMap(this, dataMap);
    }

    @Override
    public final void setDimenHeight(String dimen) {
        ViewAttributeApplier.setHeightDimen(this, dimen);
    }

    @Override
    public final void setDimenPaddingEnd(String dimen) {
        ViewAttributeApplier.setPaddingEndDimen(this, dimen);
    }

    @Override
    public final void setDimenPaddingStart(String dimen) {
        ViewAttributeApplier.setPaddingStartDimen(this, dimen);
    }

    @Override
    public final void setDimenWidth(String dimen) {
        ViewAttributeApplier.setWidthDimen(this, dimen);
    }

    @Override
    public final void setElevation(String elevationStr) {
        ViewAttributeApplier.setElevation(this, elevationStr);
    }

    @Override
    public final void setFocusHandlingEnabled(String isEnabled) {
        RenderableHelpers.setFocusHandlingEnabledFromString(this, isEnabled);
    }

    @Override
    public final void setFocusHandlingEnabled(boolean isEnabled) {
        RenderableHelpers.setFocusHandlingEnabled2(this, isEnabled);
    }

    @Override
    public final void setGradientBackground(String json) {
        ViewAttributeApplier.setGradientBackground(this, json);
    }

    @Override
    public final void setHasBack(String hasBack) {
        RenderableHelpers.setHasBack2(this, hasBack);
    }

    @Override
    public final void setHeight(String value) {
        ViewAttributeApplier.setHeight(this, value);
    }

    /**
     * Integer.valueOf throws NumberFormatException for text that is not a whole number. The scaled
     * result goes to both int padding overloads, which forward to the Dp helpers.
     */
    public void setHorizontalScaleablePadding(String scaleablePadding) {
        // screen diagonal in inches, 0 without an application context
        double inches;
        if (NitroApplication.getAppContext() == null) {
            inches = 0.0;
        } else {
            DisplayMetrics displayMetrics = NitroApplication.getAppContext().getResources().getDisplayMetrics();
            // DisplayMetrics.density is the screen's dots per inch divided by 160, so multiplying
            // by 160 recovers pixels per inch. Dividing pixel counts by it gives inches.
            double dpi = displayMetrics.density * 160.0F;
            double widthSquared = Math.pow(displayMetrics.widthPixels / dpi, 2.0);
            // Example: density 2.0 gives 320 per inch. A 1080 by 1920 screen is 3.375 by 6.0
            // inches, and the diagonal is sqrt(11.39 + 36) ≈ 6.88 inches.
            inches = Math.sqrt(Math.pow(displayMetrics.heightPixels / dpi, 2.0) + widthSquared);
        }
        // The cast truncates toward zero, so 6.88 becomes 6 and the factor is 3. With no app
        // context, inches is 0 and the factor is -3.
        int screenSizeFactor = (int) inches - SMALLEST_SCREEN_SIZE;
        int padding = Integer.valueOf(scaleablePadding);
        // The input is scaled by 1 + factor, so "8" with factor 3 gives 8 + 24 = 32. A factor of 0
        // leaves 8, and a factor of -3 gives -16.
        padding = padding + screenSizeFactor * padding;
        setPaddingLeft(padding);
        setPaddingRight(padding);
    }

    @Override
    public final void setInFocus(boolean inFocus) {
        RenderableHelpers.setInFocus2(this, inFocus);
    }

    @Override
    public final void setLazyRenderOnEvent(String isEnabled) {
        RenderableHelpers.setLazyRenderOnEventFromString(this, isEnabled);
    }

    @Override
    public final void setLazyRenderOnEvent(boolean lazyRender) {
        RenderableHelpers.setLazyRenderOnEvent2(this, lazyRender);
    }

    @Override
    public final void setLazyRenderingEnabled(String isEnabled) {
        RenderableHelpers.setLazyRenderingEnabledFromString(this, isEnabled);
    }

    @Override
    public final void setLazyRenderingEnabled(boolean isEnabled) {
        RenderableHelpers.setLazyRenderingEnabled2(this, isEnabled);
    }

    @Override
    public final void setLocalProvider(String type) {
        RenderableHelpers.setLocalProvider2(this, type);
    }

    @Override
    public final void setMarginBottom(String dimen) {
        ViewAttributeApplier.setMarginBottom(this, dimen);
    }

    /**
     * Left and right margins map to the start and end helpers, which differ from left and right in
     * right-to-left layouts.
     */
    @Override
    public final void setMarginLeft(String dimen) {
        ViewAttributeApplier.setMarginStart2(this, dimen);
    }

    @Override
    public final void setMarginRight(String dimen) {
        ViewAttributeApplier.setMarginEnd2(this, dimen);
    }

    @Override
    public final void setMarginTop(String dimen) {
        ViewAttributeApplier.setMarginTop(this, dimen);
    }

    @Override
    public final void setNavigation(String navigation) {
        RenderableHelpers.applyNavigation(this, navigation);
    }

    /**
     * Calls the platform setter directly. The parse's second argument is mNestedScrollEnabled,
     * which the constructors set to false.
     */
    public void setNestedScrollingEnabled(String nestedScrollingEnabled) {
        super.setNestedScrollingEnabled(Utils.parseBooleanString(nestedScrollingEnabled, mNestedScrollEnabled));
    }

    @Override
    public final void setPadding(String padding) {
        ViewAttributeApplier.setPadding(this, padding);
    }

    /**
     * The int overload goes to setPaddingAll, the string overload to setPadding. The int overloads
     * for each side below forward to the Dp helper variants.
     */
    @Override
    public final void setPadding(int padding) {
        ViewAttributeApplier.setPaddingAll(this, padding);
    }

    @Override
    public final void setPaddingBottom(String padding) {
        ViewAttributeApplier.setPaddingBottom(this, padding);
    }

    @Override
    public final void setPaddingBottom(int paddingDp) {
        ViewAttributeApplier.setPaddingBottomDp(this, paddingDp);
    }

    @Override
    public final void setPaddingLeft(String padding) {
        ViewAttributeApplier.setPaddingLeft(this, padding);
    }

    @Override
    public final void setPaddingLeft(int paddingDp) {
        ViewAttributeApplier.setPaddingLeftDp(this, paddingDp);
    }

    @Override
    public final void setPaddingRight(String padding) {
        ViewAttributeApplier.setPaddingRight(this, padding);
    }

    @Override
    public final void setPaddingRight(int paddingDp) {
        ViewAttributeApplier.setPaddingRightDp(this, paddingDp);
    }

    @Override
    public final void setPaddingTop(String padding) {
        ViewAttributeApplier.setPaddingTop(this, padding);
    }

    @Override
    public final void setPaddingTop(int paddingDp) {
        ViewAttributeApplier.setPaddingTopDp(this, paddingDp);
    }

    @Override
    public final void setQueryParameters(HashMap map) {
        RenderableHelpers.setQueryParameters2(this, map);
    }

    @Override
    public final void setQueryValue(String query) {
        RenderableHelpers.setQueryValue2(this, query);
    }

    @Override
    public final void setReloadProperty(String reloadProperty) {
        RenderableHelpers.setReloadProperty2(this, reloadProperty);
    }

    @Override
    public final void setScrollFlags(String scrollFlags) {
        ViewAttributeApplier.setAppBarScrollFlags(this, scrollFlags);
    }

    @Override
    public final void setStructureCustomScheme(String scheme) {
        RenderableHelpers.setStructureCustomScheme2(this, scheme);
    }

    @Override
    public final void setStructureId(String id) {
        RenderableHelpers.setStructureId2(this, id);
    }

    @Override
    public final void setStructureName(String name) {
        RenderableHelpers.setStructureName2(this, name);
    }

    @Override
    public final void setStructureQueryParams(Object objectJson) {
        RenderableHelpers.setStructureQueryParams2(this, objectJson);
    }

    @Override
    public final void setStructureQueryParams(String json) {
        RenderableHelpers.setStructureQueryParamsFromString(this, json);
    }

    @Override
    public final void setTrackingConfig(String json) {
        RenderableHelpers.applyTrackingConfig(this, json);
    }

    /**
     * String overload parsed with true as the second argument, then passed to the platform boolean
     * setter.
     */
    public void setVerticalScrollBarEnabled(String verticalScrollBarEnabled) {
        setVerticalScrollBarEnabled(Utils.parseBooleanString(verticalScrollBarEnabled, true));
    }

    @Override
    public final void setViewTag(String tag) {
        RenderableHelpers.setViewTag(this, tag);
    }

    /**
     * The parameter named mock is passed to the helper unchanged as the threshold string.
     */
    @Override
    public final void setVisibilityPercentageThreshold(String mock) {
        RenderableHelpers.setVisibilityPercentageThreshold2(this, mock);
    }

    @Override
    public final void setWidth(String value) {
        ViewAttributeApplier.setWidth(this, value);
    }

    /**
     * Showing or hiding the empty view is handled by EmptyViewHelper, the same helper that
     * supplies the empty-view text.
     */
    @Override
    public final void showEmptyView(boolean show) {
        EmptyViewHelper.showEmptyView(this, show);
    }
}
