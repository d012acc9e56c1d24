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
        void onResult(Object result);
    }

    DynamicRenderer getRenderDelegate();

    //--------------------------------------------------------------------------------------------
    //  Rendering
    //--------------------------------------------------------------------------------------------

    default void render(String url, RenderCallback callback) {
        RenderableHelpers.renderAndFinishInitialization(this, url, callback);
    }

    default void render(String url, boolean injectSource, RenderCallback callback) {
        RenderableHelpers.renderAndFinishInitialization(this, url, injectSource, callback);
    }

    default void render(String url, boolean injectSource, JsonObject json, RenderCallback callback) {
        RenderableHelpers.renderAndFinishInitialization(this, url, injectSource, json, callback);
    }

    /**
     * Renders new data into the existing views. Templates that support it override this; others
     * ignore the data.
     */
    default void rerender(Object data) {
    }

    default void refreshWithURL(String url, Boolean clearContainer, RenderCallback callback, Object... extras) {
        RenderableHelpers.refreshWithURL(this, url, clearContainer, callback, extras);
    }

    default void refreshWithURL(String url, Boolean clearContainer, boolean clearStructure, RenderCallback callback,
                                Object... extras) {
        RenderableHelpers.refreshWithURL(this, url, clearContainer, clearStructure, callback, extras);
    }

    default void refreshWithURL(String url, Boolean clearContainer, boolean clearStructure, boolean rerenderExisting,
                                boolean showRefresh, RenderCallback callback, Object... extras) {
        RenderableHelpers.refreshWithURL(this, url, clearContainer, clearStructure, rerenderExisting, showRefresh,
                callback, extras);
    }

    default void refreshWithURL(String url, Boolean clearContainer, boolean clearStructure, boolean rerenderExisting,
                                boolean showRefresh, JsonObject bundle, RenderCallback callback, Object... extras) {
        RenderableHelpers.refreshWithURL(this, url, clearContainer, clearStructure, rerenderExisting, showRefresh,
                bundle, callback, extras);
    }

    default void onFinishRender() {
        RenderableHelpers.onFinishRender(this);
    }

    default DynamicRenderer.RenderState getRenderState() {
        return RenderableHelpers.getRenderState(this);
    }

    default APIManager getAPIManager() {
        return RenderableHelpers.getApiManager(this);
    }

    //--------------------------------------------------------------------------------------------
    //  Lazy rendering
    //--------------------------------------------------------------------------------------------

    default void onRenderLazyViewsEvent(RenderLazyViewsEvent event) {
        RenderableHelpers.onRenderLazyViewsEvent(this, event);
    }

    default void lazyRender() {
        RenderableHelpers.refreshStructure(this);
    }

    default boolean isLazyRenderingEnabled() {
        return RenderableHelpers.isLazyRenderingEnabled(this);
    }

    default void setLazyRenderingEnabled(boolean enabled) {
        RenderableHelpers.setLazyRenderingEnabled(this, enabled);
    }

    default void setLazyRenderingEnabled(String enabled) {
        RenderableHelpers.setLazyRenderingEnabled(this, enabled);
    }

    default boolean isLazyRenderOnEvent() {
        return RenderableHelpers.isLazyRenderOnEvent(this);
    }

    default void setLazyRenderOnEvent(boolean enabled) {
        RenderableHelpers.setLazyRenderOnEvent(this, enabled);
    }

    default void setLazyRenderOnEvent(String enabled) {
        RenderableHelpers.setLazyRenderOnEvent(this, enabled);
    }

    //--------------------------------------------------------------------------------------------
    //  Data and structure
    //--------------------------------------------------------------------------------------------

    default JsonObject getJson() {
        return RenderableHelpers.getJson(this);
    }

    default void setJson(Object json) {
        RenderableHelpers.setJson(this, json);
    }

    default String getClickUrl() {
        return RenderableHelpers.getClickUrl(this);
    }

    default void setClickUrl(String clickUrl) {
        RenderableHelpers.setClickUrl(this, clickUrl);
    }

    default String getClickUrlParams() {
        return RenderableHelpers.getClickUrlParams(this);
    }

    default void setClickUrlParams(String clickUrlParams) {
        RenderableHelpers.setClickUrlParams(this, clickUrlParams);
    }

    default HashMap getQueryParameters() {
        return RenderableHelpers.getQueryParameters(this);
    }

    default void setQueryParameters(HashMap<String, Object> queryParameters) {
        RenderableHelpers.setQueryParameters(this, queryParameters);
    }

    default String getQueryValue() {
        return RenderableHelpers.getQueryValue(this);
    }

    default void setQueryValue(String queryValue) {
        RenderableHelpers.setQueryValue(this, queryValue);
    }

    default String getReloadProperty() {
        return RenderableHelpers.getReloadProperty(this);
    }

    default void setReloadProperty(String reloadProperty) {
        RenderableHelpers.setReloadProperty(this, reloadProperty);
    }

    default String getHasBack() {
        return RenderableHelpers.getHasBack(this);
    }

    default void setHasBack(String hasBack) {
        RenderableHelpers.setHasBack(this, hasBack);
    }

    default String getLocalProvider() {
        return RenderableHelpers.getLocalProvider(this);
    }

    default void setLocalProvider(String localProvider) {
        RenderableHelpers.setLocalProvider(this, localProvider);
    }

    default String getStructureName() {
        return RenderableHelpers.getStructureName(this);
    }

    default void setStructureName(String structureName) {
        RenderableHelpers.setStructureName(this, structureName);
    }

    default String getRootStructureName() {
        return RenderableHelpers.getRootStructureName(this);
    }

    default void setRootStructureName(String rootStructureName) {
        RenderableHelpers.setRootStructureName(this, rootStructureName);
    }

    default String getStructureId() {
        return RenderableHelpers.getStructureId(this);
    }

    default void setStructureId(String structureId) {
        RenderableHelpers.setStructureId(this, structureId);
    }

    default String getStructureCustomScheme() {
        return RenderableHelpers.getStructureCustomScheme(this);
    }

    default void setStructureCustomScheme(String structureCustomScheme) {
        RenderableHelpers.setStructureCustomScheme(this, structureCustomScheme);
    }

    default HashMap getStructureQueryParams() {
        return RenderableHelpers.getStructureQueryParams(this);
    }

    default void setStructureQueryParams(Object structureQueryParams) {
        RenderableHelpers.setStructureQueryParams(this, structureQueryParams);
    }

    default void setStructureQueryParams(String structureQueryParams) {
        RenderableHelpers.setStructureQueryParams(this, structureQueryParams);
    }

    default HashMap getTrackingConfig() {
        return RenderableHelpers.getTrackingConfig(this);
    }

    default void setTrackingConfig(String trackingConfig) {
        RenderableHelpers.applyTrackingConfig(this, trackingConfig);
    }

    default void setNavigation(String navigation) {
        RenderableHelpers.applyNavigation(this, navigation);
    }

    /**
     * Cells never set the navigation of the screen.
     */
    default boolean canViewSetNavigation() {
        return RenderableHelpers.isNotRenderableCell(this);
    }

    default String getViewTag() {
        return RenderableHelpers.getViewTag(this);
    }

    default void setViewTag(String viewTag) {
        RenderableHelpers.setViewTag(this, viewTag);
    }

    default String[] getViewTagPath(String viewTagPath) {
        return RenderableHelpers.splitPath(this, viewTagPath);
    }

    default View getViewByViewTagPath(String viewTagPath) {
        return RenderableHelpers.findViewByTagPath(this, viewTagPath);
    }

    default int getVisibilityPercentageThreshold() {
        return RenderableHelpers.getVisibilityPercentageThreshold(this);
    }

    default void setVisibilityPercentageThreshold(String visibilityPercentageThreshold) {
        RenderableHelpers.setVisibilityPercentageThreshold(this, visibilityPercentageThreshold);
    }

    //--------------------------------------------------------------------------------------------
    //  Focus
    //--------------------------------------------------------------------------------------------

    @Override
    default boolean isFocusHandlingEnabled() {
        return RenderableHelpers.isFocusHandlingActive(this);
    }

    @Override
    default void setFocusHandlingEnabled(boolean enabled) {
        RenderableHelpers.setFocusHandlingEnabled(this, enabled);
    }

    default void setFocusHandlingEnabled(String enabled) {
        RenderableHelpers.setFocusHandlingEnabled(this, enabled);
    }

    @Override
    default boolean isInFocus() {
        return RenderableHelpers.isInFocus(this);
    }

    @Override
    default void setInFocus(boolean inFocus) {
        RenderableHelpers.setInFocus(this, inFocus);
    }

    @Override
    default Focusable getCurrentViewInFocus() {
        return RenderableHelpers.getCurrentViewInFocus(this);
    }

    @Override
    default void setCurrentViewInFocus(Focusable focusable) {
        RenderableHelpers.setCurrentViewInFocus(this, focusable);
    }

    @Override
    default void onNewFocusCaptured(Focusable focusable) {
        FocusHelper.onNewFocusCaptured(this, focusable);
    }

    default void deliverFocusToChildren(Renderable parent) {
        RenderableHelpers.captureFirstFocusableChild(this, parent);
    }

    @Override
    default void onCapturedFocus() {
        RenderableHelpers.gainFocus(this);
    }

    @Override
    default void onLostFocus() {
        RenderableHelpers.loseFocus(this);
    }

    //--------------------------------------------------------------------------------------------
    //  Lifecycle
    //--------------------------------------------------------------------------------------------

    default boolean isActivityFinished() {
        return RenderableHelpers.isHostFinished(this);
    }

    default Activity getActivity(View view) {
        return RenderableHelpers.getActivity(this, view);
    }

    default void onStartActivity() {
        RenderableHelpers.startChildren(this);
    }

    default void onResumeActivity() {
        RenderableHelpers.resumeChildren(this);
    }

    default void onPauseActivity() {
        RenderableHelpers.pauseChildren(this);
    }

    default void onStopActivity() {
        RenderableHelpers.stopChildren(this);
    }

    default void onDestroyActivity() {
        RenderableHelpers.onDestroyChildren(this);
    }
}
