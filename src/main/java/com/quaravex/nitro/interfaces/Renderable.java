/*
 * Every default method forwards to a helper function, mostly in RenderableHelpersKt and for two
 * focus methods in FocusHelper and RenderableHelpers, passing this as the first argument. An
 * interface holds no instance fields, so anything read back through a getter here is kept outside
 * the interface, by the helpers. Rendering passes a URL, optionally with an injectSource flag and
 * a JsonObject, and reports through RenderCallback. The static tracking methods need no instance,
 * and the lifecycle defaults forward start, resume, pause, stop and destroy to the matching helper
 * calls.
 */
package com.quaravex.nitro.interfaces;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.event.RenderLazyViewsEvent;
import com.quaravex.nitro.rendering.DynamicRenderer;
import com.quaravex.nitro.templates.interfaces.Focusable;
import com.quaravex.nitro.templates.interfaces.FocusableContainer;

import java.util.HashMap;

import app.render.helpers.FocusHelper;
import app.render.helpers.RenderableHelpers;
import app.render.helpers.RenderableHelpersKt;

/**
 * The contract of every template (views, fragments, activities) and of DynamicRenderer itself.
 * Only getRenderDelegate must be implemented: the default bodies (app.render.helpers.RenderableHelpers
 * and FocusHelper) keep the state in the render delegate; the ConfigurableView setters apply to the
 * view itself.
 */
public interface Renderable extends FocusableContainer, ConfigurableView {

    /**
     * Receives the result of a render or refresh (true/false, or the data of the call).
     */
    interface RenderCallback {
        /**
         * Typed Object, so receivers check the runtime type before casting it.
         */
        void onResult(Object result);
    }

    /**
     * The one method this interface leaves abstract; the defaults below store nothing themselves
     * and reach their state only through the helpers they call with this.
     */
    DynamicRenderer getRenderDelegate();

    //--------------------------------------------------------------------------------------------
    //  Tracking helpers (top-level functions of RenderableHelpers.kt)
    //--------------------------------------------------------------------------------------------

    static void publishPageViewFromMap(HashMap<String, Object> map) {
        // Static interface methods are not inherited by implementers, so callers write
        // Renderable.publishPageViewFromMap and so on; each forwards its arguments unchanged to
        // the top-level helper of the same name.
        RenderableHelpersKt.publishPageViewFromMap(map);
    }

    static void trackEventForKey(HashMap<?, ?> context, String key) {
        RenderableHelpersKt.trackEventForKey(context, key);
    }

    static void publishArticleEvent(HashMap<String, Object> map, String action) {
        RenderableHelpersKt.publishArticleEvent(map, action);
    }

    //--------------------------------------------------------------------------------------------
    //  Rendering
    //--------------------------------------------------------------------------------------------

    default void render(String url, RenderCallback callback) {
        // Three overloads that each add one argument, injectSource and then json; only the
        // supplied arguments reach renderAndFinishInitialization, so the helper's own overloads
        // settle the omitted ones.
        RenderableHelpersKt.renderAndFinishInitialization(this, url, callback);
    }

    default void render(String url, boolean injectSource, RenderCallback callback) {
        RenderableHelpersKt.renderAndFinishInitialization(this, url, injectSource, callback);
    }

    default void render(String url, boolean injectSource, JsonObject json, RenderCallback callback) {
        RenderableHelpersKt.renderAndFinishInitialization(this, url, injectSource, json, callback);
    }

    /**
     * Renders new data into the existing views. Templates that support it override this; others
     * ignore the data.
     */
    default void rerender(Object data) {
    }

    /**
     * Four overloads, adding clearStructure, then rerenderExisting and showRefresh, then bundle;
     * clearContainer is a boxed Boolean and can be passed as null, and extras reaches the helper
     * as the same Object array.
     */
    default void refreshWithURL(String url, Boolean clearContainer, RenderCallback callback, Object... extras) {
        RenderableHelpersKt.refreshWithURL(this, url, clearContainer, callback, extras);
    }

    default void refreshWithURL(String url, Boolean clearContainer, boolean clearStructure, RenderCallback callback,
                                Object... extras) {
        RenderableHelpersKt.refreshWithURL(this, url, clearContainer, clearStructure, callback, extras);
    }

    /**
     * rerenderExisting and showRefresh can only be set through this and the next overload; the
     * shorter overloads leave them to the helper.
     */
    default void refreshWithURL(String url, Boolean clearContainer, boolean clearStructure, boolean rerenderExisting,
                                boolean showRefresh, RenderCallback callback, Object... extras) {
        RenderableHelpersKt.refreshWithURL(this, url, clearContainer, clearStructure, rerenderExisting, showRefresh,
                callback, extras);
    }

    /**
     * Adds a JsonObject bundle to the fullest overload; the callback still sits just before the
     * varargs, since a varargs parameter must come last.
     */
    default void refreshWithURL(String url, Boolean clearContainer, boolean clearStructure, boolean rerenderExisting,
                                boolean showRefresh, JsonObject bundle, RenderCallback callback, Object... extras) {
        RenderableHelpersKt.refreshWithURL(this, url, clearContainer, clearStructure, rerenderExisting, showRefresh,
                bundle, callback, extras);
    }

    /**
     * An implementer overriding this loses the helper's behaviour unless it also calls
     * Renderable.super.onFinishRender().
     */
    default void onFinishRender() {
        RenderableHelpersKt.onFinishRender(this);
    }

    /**
     * Asked of the helper on every call, not cached here.
     */
    default DynamicRenderer.RenderState getRenderState() {
        return RenderableHelpersKt.getRenderState(this);
    }

    /**
     * Resolved by the helper from this instance on each call.
     */
    default APIManager getAPIManager() {
        return RenderableHelpersKt.getApiManager(this);
    }

    //--------------------------------------------------------------------------------------------
    //  Lazy rendering
    //--------------------------------------------------------------------------------------------

    default void onRenderLazyViewsEvent(RenderLazyViewsEvent event) {
        // The event is passed on with this; whether it leads to a render is decided in the helper.
        RenderableHelpersKt.onRenderLazyViewsEvent(this, event);
    }

    /**
     * lazyRender does not go through render or refreshWithURL; it calls refreshStructure.
     */
    default void lazyRender() {
        RenderableHelpersKt.refreshStructure(this);
    }

    default boolean isLazyRenderingEnabled() {
        return RenderableHelpersKt.isLazyRenderingEnabled(this);
    }

    /**
     * Boolean and String overloads both reach the helper; the String one passes its text unparsed
     * to the helper's String overload.
     */
    default void setLazyRenderingEnabled(boolean enabled) {
        RenderableHelpersKt.setLazyRenderingEnabled(this, enabled);
    }

    default void setLazyRenderingEnabled(String enabled) {
        RenderableHelpersKt.setLazyRenderingEnabled(this, enabled);
    }

    /**
     * A flag separate from isLazyRenderingEnabled, with its own getter and boolean and String
     * setters in the same pattern.
     */
    default boolean isLazyRenderOnEvent() {
        return RenderableHelpersKt.isLazyRenderOnEvent(this);
    }

    default void setLazyRenderOnEvent(boolean enabled) {
        RenderableHelpersKt.setLazyRenderOnEvent(this, enabled);
    }

    default void setLazyRenderOnEvent(String enabled) {
        RenderableHelpersKt.setLazyRenderOnEvent(this, enabled);
    }

    //--------------------------------------------------------------------------------------------
    //  Data and structure
    //--------------------------------------------------------------------------------------------

    default JsonObject getJson() {
        // setJson accepts any Object while getJson returns a JsonObject, so any conversion between
        // them is left to the helper.
        return RenderableHelpersKt.getJson(this);
    }

    default void setJson(Object json) {
        RenderableHelpersKt.setJson(this, json);
    }

    /**
     * Each getter and setter from here to setVisibilityPercentageThreshold forwards to a helper
     * function; the interface keeps no copy, so a value reads back only as the helper stored it.
     */
    default String getClickUrl() {
        return RenderableHelpersKt.getClickUrl(this);
    }

    default void setClickUrl(String clickUrl) {
        RenderableHelpersKt.setClickUrl(this, clickUrl);
    }

    default String getClickUrlParams() {
        return RenderableHelpersKt.getClickUrlParams(this);
    }

    default void setClickUrlParams(String clickUrlParams) {
        RenderableHelpersKt.setClickUrlParams(this, clickUrlParams);
    }

    /**
     * Returns a raw HashMap while the setter takes HashMap<String, Object>, so values read back
     * are unchecked.
     */
    default HashMap getQueryParameters() {
        return RenderableHelpersKt.getQueryParameters(this);
    }

    default void setQueryParameters(HashMap<String, Object> queryParameters) {
        RenderableHelpersKt.setQueryParameters(this, queryParameters);
    }

    default String getQueryValue() {
        return RenderableHelpersKt.getQueryValue(this);
    }

    default void setQueryValue(String queryValue) {
        RenderableHelpersKt.setQueryValue(this, queryValue);
    }

    default String getReloadProperty() {
        return RenderableHelpersKt.getReloadProperty(this);
    }

    default void setReloadProperty(String reloadProperty) {
        RenderableHelpersKt.setReloadProperty(this, reloadProperty);
    }

    default String getHasBack() {
        return RenderableHelpersKt.getHasBack(this);
    }

    default void setHasBack(String hasBack) {
        RenderableHelpersKt.setHasBack(this, hasBack);
    }

    default String getLocalProvider() {
        return RenderableHelpersKt.getLocalProvider(this);
    }

    default void setLocalProvider(String localProvider) {
        RenderableHelpersKt.setLocalProvider(this, localProvider);
    }

    default String getStructureName() {
        return RenderableHelpersKt.getStructureName(this);
    }

    default void setStructureName(String structureName) {
        RenderableHelpersKt.setStructureName(this, structureName);
    }

    default String getRootStructureName() {
        return RenderableHelpersKt.getRootStructureName(this);
    }

    default void setRootStructureName(String rootStructureName) {
        RenderableHelpersKt.setRootStructureName(this, rootStructureName);
    }

    default String getStructureId() {
        return RenderableHelpersKt.getStructureId(this);
    }

    default void setStructureId(String structureId) {
        RenderableHelpersKt.setStructureId(this, structureId);
    }

    default String getStructureCustomScheme() {
        return RenderableHelpersKt.getStructureCustomScheme(this);
    }

    default void setStructureCustomScheme(String structureCustomScheme) {
        RenderableHelpersKt.setStructureCustomScheme(this, structureCustomScheme);
    }

    /**
     * Object and String setter overloads are picked by the compiler from the argument's static
     * type; a String argument always selects the String overload.
     */
    default HashMap getStructureQueryParams() {
        return RenderableHelpersKt.getStructureQueryParams(this);
    }

    default void setStructureQueryParams(Object structureQueryParams) {
        RenderableHelpersKt.setStructureQueryParams(this, structureQueryParams);
    }

    default void setStructureQueryParams(String structureQueryParams) {
        RenderableHelpersKt.setStructureQueryParams(this, structureQueryParams);
    }

    /**
     * Getter and setter are asymmetric: the setter passes a String to applyTrackingConfig, the
     * getter returns a HashMap.
     */
    default HashMap getTrackingConfig() {
        return RenderableHelpersKt.getTrackingConfig(this);
    }

    default void setTrackingConfig(String trackingConfig) {
        RenderableHelpersKt.applyTrackingConfig(this, trackingConfig);
    }

    /**
     * Write-only here: no getter is declared, and the text goes to applyNavigation.
     */
    default void setNavigation(String navigation) {
        RenderableHelpersKt.applyNavigation(this, navigation);
    }

    /**
     * Cells never set the navigation of the screen.
     */
    default boolean canViewSetNavigation() {
        return RenderableHelpersKt.isNotRenderableCell(this);
    }

    default String getViewTag() {
        return RenderableHelpersKt.getViewTag(this);
    }

    default void setViewTag(String viewTag) {
        RenderableHelpersKt.setViewTag(this, viewTag);
    }

    /**
     * Takes the path as an argument, unlike the other getters, and returns splitPath's segments
     * for it; getViewByViewTagPath resolves the same path string to a View through
     * findViewByTagPath.
     */
    default String[] getViewTagPath(String viewTagPath) {
        return RenderableHelpersKt.splitPath(this, viewTagPath);
    }

    default View getViewByViewTagPath(String viewTagPath) {
        return RenderableHelpersKt.findViewByTagPath(this, viewTagPath);
    }

    /**
     * Read back as an int though set from a String.
     */
    default int getVisibilityPercentageThreshold() {
        return RenderableHelpersKt.getVisibilityPercentageThreshold(this);
    }

    default void setVisibilityPercentageThreshold(String visibilityPercentageThreshold) {
        RenderableHelpersKt.setVisibilityPercentageThreshold(this, visibilityPercentageThreshold);
    }

    //--------------------------------------------------------------------------------------------
    //  Focus
    //--------------------------------------------------------------------------------------------

    @Override
    default boolean isFocusHandlingEnabled() {
        // Reads isFocusHandlingActive, a differently named helper than the setter's
        // setFocusHandlingEnabled.
        return RenderableHelpersKt.isFocusHandlingActive(this);
    }

    @Override
    default void setFocusHandlingEnabled(boolean enabled) {
        RenderableHelpersKt.setFocusHandlingEnabled(this, enabled);
    }

    /**
     * A String overload, not an override, beside the boolean one that implements the inherited
     * setter.
     */
    default void setFocusHandlingEnabled(String enabled) {
        RenderableHelpersKt.setFocusHandlingEnabled(this, enabled);
    }

    /**
     * isInFocus and setInFocus share state only through the helper.
     */
    @Override
    default boolean isInFocus() {
        return RenderableHelpersKt.isInFocus(this);
    }

    @Override
    default void setInFocus(boolean inFocus) {
        RenderableHelpersKt.setInFocus(this, inFocus);
    }

    @Override
    default Focusable getCurrentViewInFocus() {
        return RenderableHelpersKt.getCurrentViewInFocus(this);
    }

    @Override
    default void setCurrentViewInFocus(Focusable focusable) {
        RenderableHelpersKt.setCurrentViewInFocus(this, focusable);
    }

    @Override
    default void onNewFocusCaptured(Focusable focusable) {
        // Unlike the neighbouring focus methods this goes to FocusHelper rather than
        // RenderableHelpersKt.
        FocusHelper.onNewFocusCaptured(this, focusable);
    }

    /**
     * Not an override: passes both this and parent to
     * RenderableHelpers.captureFirstFocusableChild, a third helper class.
     */
    default void deliverFocusToChildren(Renderable parent) {
        RenderableHelpers.captureFirstFocusableChild(this, parent);
    }

    /**
     * onCapturedFocus and onLostFocus map to gainFocus and loseFocus.
     */
    @Override
    default void onCapturedFocus() {
        RenderableHelpersKt.gainFocus(this);
    }

    @Override
    default void onLostFocus() {
        RenderableHelpersKt.loseFocus(this);
    }

    //--------------------------------------------------------------------------------------------
    //  Lifecycle
    //--------------------------------------------------------------------------------------------

    default boolean isActivityFinished() {
        // Answered by isHostFinished, so the helper decides what counts as finished.
        return RenderableHelpersKt.isHostFinished(this);
    }

    /**
     * Takes the View to resolve from, passed with this to the helper.
     */
    default Activity getActivity(View view) {
        return RenderableHelpersKt.getActivity(this, view);
    }

    /**
     * The five lifecycle hooks forward to startChildren, resumeChildren, pauseChildren,
     * stopChildren and onDestroyChildren; an implementer overriding one replaces that forwarding
     * unless it calls the Renderable.super default.
     */
    default void onStartActivity() {
        RenderableHelpersKt.startChildren(this);
    }

    default void onResumeActivity() {
        RenderableHelpersKt.resumeChildren(this);
    }

    default void onPauseActivity() {
        RenderableHelpersKt.pauseChildren(this);
    }

    default void onStopActivity() {
        RenderableHelpersKt.stopChildren(this);
    }

    default void onDestroyActivity() {
        RenderableHelpersKt.onDestroyChildren(this);
    }
}
