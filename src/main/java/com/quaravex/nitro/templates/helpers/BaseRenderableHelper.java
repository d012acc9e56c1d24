/*
 * Stateless static facade for Renderable views. Each method passes its arguments through unchanged
 * and returns whatever the RenderableHelpers member returns. The members cover render and refresh
 * entry points, lazy rendering, activity lifecycle hooks, focus handling, and getter/setter pairs
 * for per-view properties. Nothing is stored here, so all state lives on the RenderableHelpers
 * side.
 */
package com.quaravex.nitro.templates.helpers;

import android.app.Activity;
import android.view.View;
import com.google.gson.JsonObject;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.event.RenderLazyViewsEvent;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.rendering.DynamicRenderer;
import com.quaravex.nitro.templates.interfaces.Focusable;
import java.util.HashMap;

/**
 * The Renderable helper facade under the name RenderableLinearLayout uses; every member forwards
 * to the app.render.helpers.RenderableHelpers member of the same name.
 */
public final class BaseRenderableHelper {

    /**
     * The class is only a namespace of static calls and cannot be instantiated.
     */
    private BaseRenderableHelper() {
    }

    /**
     * The three render overloads take progressively more options: none, injectSource, then
     * injectSource plus a JSON object. The shorter forms do not call the longer ones here; each
     * reaches its own RenderableHelpers overload.
     */
    public static void render(Renderable r, String url, Renderable.RenderCallback callback) {
        app.render.helpers.RenderableHelpers.render(r, url, callback);
    }

    public static void render(Renderable r, String url, boolean injectSource, Renderable.RenderCallback callback) {
        app.render.helpers.RenderableHelpers.render(r, url, injectSource, callback);
    }

    public static void render(Renderable r, String url, boolean injectSource, JsonObject json, Renderable.RenderCallback callback) {
        app.render.helpers.RenderableHelpers.render(r, url, injectSource, json, callback);
    }

    /**
     * clearContainer is a boxed Boolean, so null can be passed through. The trailing params array
     * is handed on as the same array object.
     */
    public static void refreshWithURL(Renderable r, String url, Boolean clearContainer, Renderable.RenderCallback callback, Object... params) {
        app.render.helpers.RenderableHelpers.refreshWithURL(r, url, clearContainer, callback, params);
    }

    /**
     * Java chooses among these varargs overloads by their fixed arguments. A boolean after
     * clearContainer followed by a callback selects this overload, with an empty params array when
     * nothing follows.
     */
    public static void refreshWithURL(Renderable r, String url, Boolean clearContainer, boolean clearStructure, Renderable.RenderCallback callback, Object... params) {
        app.render.helpers.RenderableHelpers.refreshWithURL(r, url, clearContainer, clearStructure, callback, params);
    }

    /**
     * Adds rerenderExisting and showRefresh. The flag order must be kept exactly, because all but
     * the first are plain booleans and a swapped pair still compiles.
     */
    public static void refreshWithURL(Renderable r, String url, Boolean clearContainer, boolean clearStructure, boolean rerenderExisting, boolean showRefresh, Renderable.RenderCallback callback, Object... params) {
        app.render.helpers.RenderableHelpers.refreshWithURL(r, url, clearContainer, clearStructure, rerenderExisting, showRefresh, callback, params);
    }

    /**
     * The longest form, and the only refresh overload that also passes a JSON object.
     */
    public static void refreshWithURL(Renderable r, String url, Boolean clearContainer, boolean clearStructure, boolean rerenderExisting, boolean showRefresh, JsonObject json, Renderable.RenderCallback callback, Object... params) {
        app.render.helpers.RenderableHelpers.refreshWithURL(r, url, clearContainer, clearStructure, rerenderExisting, showRefresh, json, callback, params);
    }

    /**
     * data is typed Object, so any value compiles and no type check happens in this class.
     */
    public static void rerender(Renderable r, Object data) {
        app.render.helpers.RenderableHelpers.rerender(r, data);
    }

    public static void lazyRender(Renderable r) {
        app.render.helpers.RenderableHelpers.lazyRender(r);
    }

    /**
     * The event is passed through without being examined; this class filters nothing.
     */
    public static void onRenderLazyViewsEvent(Renderable r, RenderLazyViewsEvent event) {
        app.render.helpers.RenderableHelpers.onRenderLazyViewsEvent(r, event);
    }

    public static void onFinishRender(Renderable r) {
        app.render.helpers.RenderableHelpers.onFinishRender(r);
    }

    public static DynamicRenderer.RenderState getRenderState(Renderable r) {
        return app.render.helpers.RenderableHelpers.getRenderState(r);
    }

    public static APIManager getAPIManager(Renderable r) {
        return app.render.helpers.RenderableHelpers.getAPIManager(r);
    }

    /**
     * The tracking config is set from a String here but read back as a map by getTrackingConfig
     * further down, so the two do not mirror each other's types.
     */
    public static void setTrackingConfig(Renderable r, String value) {
        app.render.helpers.RenderableHelpers.setTrackingConfig(r, value);
    }

    public static void setNavigation(Renderable r, String value) {
        app.render.helpers.RenderableHelpers.setNavigation(r, value);
    }

    public static boolean canViewSetNavigation(Renderable r) {
        return app.render.helpers.RenderableHelpers.canViewSetNavigation(r);
    }

    public static boolean isActivityFinished(Renderable r) {
        return app.render.helpers.RenderableHelpers.isActivityFinished(r);
    }

    /**
     * Takes a View alongside the Renderable and passes both on, rather than deriving one from the
     * other.
     */
    public static Activity getActivity(Renderable r, View view) {
        return app.render.helpers.RenderableHelpers.getActivity(r, view);
    }

    /**
     * The five lifecycle forwarders only pass r on. They reach RenderableHelpers in whatever order
     * callers invoke them, since nothing here sequences them.
     */
    public static void onStartActivity(Renderable r) {
        app.render.helpers.RenderableHelpers.onStartActivity(r);
    }

    public static void onResumeActivity(Renderable r) {
        app.render.helpers.RenderableHelpers.onResumeActivity(r);
    }

    public static void onPauseActivity(Renderable r) {
        app.render.helpers.RenderableHelpers.onPauseActivity(r);
    }

    public static void onStopActivity(Renderable r) {
        app.render.helpers.RenderableHelpers.onStopActivity(r);
    }

    public static void onDestroyActivity(Renderable r) {
        app.render.helpers.RenderableHelpers.onDestroyActivity(r);
    }

    /**
     * r comes first and parent second. Both have the same type, so a swapped call still compiles.
     */
    public static void deliverFocusToChildren(Renderable r, Renderable parent) {
        app.render.helpers.RenderableHelpers.deliverFocusToChildren(r, parent);
    }

    /**
     * onCapturedFocus and onLostFocus are independent calls; this facade does not enforce that
     * they come in pairs.
     */
    public static void onCapturedFocus(Renderable r) {
        app.render.helpers.RenderableHelpers.onCapturedFocus(r);
    }

    public static void onLostFocus(Renderable r) {
        app.render.helpers.RenderableHelpers.onLostFocus(r);
    }

    public static boolean isFocusHandlingEnabled(Renderable r) {
        return app.render.helpers.RenderableHelpers.isFocusHandlingEnabled(r);
    }

    /**
     * The same flag has a boolean setter and a String setter below. Overload resolution picks by
     * the argument's static type, and a bare null goes to the String form because a primitive
     * boolean cannot take null.
     */
    public static void setFocusHandlingEnabled(Renderable r, boolean enabled) {
        app.render.helpers.RenderableHelpers.setFocusHandlingEnabled(r, enabled);
    }

    public static void setFocusHandlingEnabled(Renderable r, String value) {
        app.render.helpers.RenderableHelpers.setFocusHandlingEnabled(r, value);
    }

    /**
     * This facade does not change the in-focus flag when the focus hooks above run; any link
     * between them lies in RenderableHelpers.
     */
    public static boolean isInFocus(Renderable r) {
        return app.render.helpers.RenderableHelpers.isInFocus(r);
    }

    public static void setIsInFocus(Renderable r, boolean inFocus) {
        app.render.helpers.RenderableHelpers.setIsInFocus(r, inFocus);
    }

    /**
     * The current view in focus is typed Focusable in both directions, and whatever the caller
     * passes, null included, is handed on unchanged.
     */
    public static Focusable getCurrentViewInFocus(Renderable r) {
        return app.render.helpers.RenderableHelpers.getCurrentViewInFocus(r);
    }

    public static void setCurrentViewInFocus(Renderable r, Focusable focusable) {
        app.render.helpers.RenderableHelpers.setCurrentViewInFocus(r, focusable);
    }

    /**
     * The properties from here on are plain String get/set pairs, with no parsing or validation in
     * this class.
     */
    public static String getViewTag(Renderable r) {
        return app.render.helpers.RenderableHelpers.getViewTag(r);
    }

    public static void setViewTag(Renderable r, String tag) {
        app.render.helpers.RenderableHelpers.setViewTag(r, tag);
    }

    public static String[] getViewTagPath(Renderable r, String path) {
        return app.render.helpers.RenderableHelpers.getViewTagPath(r, path);
    }

    public static View getViewByViewTagPath(Renderable r, String path) {
        return app.render.helpers.RenderableHelpers.getViewByViewTagPath(r, path);
    }

    public static String getClickUrl(Renderable r) {
        return app.render.helpers.RenderableHelpers.getClickUrl(r);
    }

    public static void setClickUrl(Renderable r, String url) {
        app.render.helpers.RenderableHelpers.setClickUrl(r, url);
    }

    public static String getClickUrlParams(Renderable r) {
        return app.render.helpers.RenderableHelpers.getClickUrlParams(r);
    }

    public static void setClickUrlParams(Renderable r, String params) {
        app.render.helpers.RenderableHelpers.setClickUrlParams(r, params);
    }

    public static String getHasBack(Renderable r) {
        return app.render.helpers.RenderableHelpers.getHasBack(r);
    }

    public static void setHasBack(Renderable r, String value) {
        app.render.helpers.RenderableHelpers.setHasBack(r, value);
    }

    public static String getLocalProvider(Renderable r) {
        return app.render.helpers.RenderableHelpers.getLocalProvider(r);
    }

    public static void setLocalProvider(Renderable r, String provider) {
        app.render.helpers.RenderableHelpers.setLocalProvider(r, provider);
    }

    public static String getQueryValue(Renderable r) {
        return app.render.helpers.RenderableHelpers.getQueryValue(r);
    }

    public static void setQueryValue(Renderable r, String value) {
        app.render.helpers.RenderableHelpers.setQueryValue(r, value);
    }

    public static String getReloadProperty(Renderable r) {
        return app.render.helpers.RenderableHelpers.getReloadProperty(r);
    }

    public static void setReloadProperty(Renderable r, String property) {
        app.render.helpers.RenderableHelpers.setReloadProperty(r, property);
    }

    public static String getRootStructureName(Renderable r) {
        return app.render.helpers.RenderableHelpers.getRootStructureName(r);
    }

    public static void setRootStructureName(Renderable r, String name) {
        app.render.helpers.RenderableHelpers.setRootStructureName(r, name);
    }

    public static String getStructureCustomScheme(Renderable r) {
        return app.render.helpers.RenderableHelpers.getStructureCustomScheme(r);
    }

    public static void setStructureCustomScheme(Renderable r, String scheme) {
        app.render.helpers.RenderableHelpers.setStructureCustomScheme(r, scheme);
    }

    /**
     * Structure id, name, root name and custom scheme are four separate String properties; setting
     * one does not touch the others here.
     */
    public static String getStructureId(Renderable r) {
        return app.render.helpers.RenderableHelpers.getStructureId(r);
    }

    public static void setStructureId(Renderable r, String id) {
        app.render.helpers.RenderableHelpers.setStructureId(r, id);
    }

    public static String getStructureName(Renderable r) {
        return app.render.helpers.RenderableHelpers.getStructureName(r);
    }

    public static void setStructureName(Renderable r, String name) {
        app.render.helpers.RenderableHelpers.setStructureName(r, name);
    }

    public static JsonObject getJson(Renderable r) {
        return app.render.helpers.RenderableHelpers.getJson(r);
    }

    /**
     * setJson accepts any Object while getJson returns a JsonObject, so the setter's argument is
     * not limited at compile time to the getter's type.
     */
    public static void setJson(Renderable r, Object json) {
        app.render.helpers.RenderableHelpers.setJson(r, json);
    }

    /**
     * K and V are inferred from the caller's target type and are not checked at runtime. If the
     * map holds other types, the ClassCastException appears later, where an element is read.
     */
    public static <K, V> HashMap<K, V> getQueryParameters(Renderable r) {
        return app.render.helpers.RenderableHelpers.getQueryParameters(r);
    }

    /**
     * The HashMap parameter is raw, so any map is accepted without a compile-time check on its
     * keys or values.
     */
    public static void setQueryParameters(Renderable r, HashMap params) {
        app.render.helpers.RenderableHelpers.setQueryParameters(r, params);
    }

    public static <K, V> HashMap<K, V> getStructureQueryParams(Renderable r) {
        return app.render.helpers.RenderableHelpers.getStructureQueryParams(r);
    }

    /**
     * For a String argument, or a bare null, the more specific String overload further down is
     * chosen instead of this Object one.
     */
    public static void setStructureQueryParams(Renderable r, Object params) {
        app.render.helpers.RenderableHelpers.setStructureQueryParams(r, params);
    }

    public static <K, V> HashMap<K, V> getTrackingConfig(Renderable r) {
        return app.render.helpers.RenderableHelpers.getTrackingConfig(r);
    }

    /**
     * The threshold is read back as an int but set from a String; no conversion happens in this
     * class.
     */
    public static int getVisibilityPercentageThreshold(Renderable r) {
        return app.render.helpers.RenderableHelpers.getVisibilityPercentageThreshold(r);
    }

    public static void setVisibilityPercentageThreshold(Renderable r, String threshold) {
        app.render.helpers.RenderableHelpers.setVisibilityPercentageThreshold(r, threshold);
    }

    /**
     * Lazy rendering has two flags, enabled and on-event. Each has a boolean setter here and a
     * String setter near the end of the class.
     */
    public static boolean isLazyRenderingEnabled(Renderable r) {
        return app.render.helpers.RenderableHelpers.isLazyRenderingEnabled(r);
    }

    public static void setLazyRenderingEnabled(Renderable r, boolean enabled) {
        app.render.helpers.RenderableHelpers.setLazyRenderingEnabled(r, enabled);
    }

    public static boolean isLazyRenderOnEvent(Renderable r) {
        return app.render.helpers.RenderableHelpers.isLazyRenderOnEvent(r);
    }

    public static void setLazyRenderOnEvent(Renderable r, boolean enabled) {
        app.render.helpers.RenderableHelpers.setLazyRenderOnEvent(r, enabled);
    }

    /**
     * Pairs with the Object overload above. The two are declared apart, but overload resolution
     * ignores declaration order.
     */
    public static void setStructureQueryParams(Renderable r, String params) {
        app.render.helpers.RenderableHelpers.setStructureQueryParams(r, params);
    }

    /**
     * A String holding a flag value always lands here, never on the boolean overload, because the
     * static argument type decides.
     */
    public static void setLazyRenderingEnabled(Renderable r, String value) {
        app.render.helpers.RenderableHelpers.setLazyRenderingEnabled(r, value);
    }

    public static void setLazyRenderOnEvent(Renderable r, String value) {
        app.render.helpers.RenderableHelpers.setLazyRenderOnEvent(r, value);
    }
}
