/*
 * Static Java entry points for the default Renderable behaviour. Almost every method takes the
 * Renderable as its first argument and hands it and the remaining arguments straight to a function
 * of RenderableHelpersKt, returning that function's result. The publish* methods and
 * trackEventForKey take no Renderable. Many names lead to the same Kotlin function, so picking one
 * name over another changes nothing. Only a few methods add logic of their own: getActivity and
 * findActivity return null for a null view, the two focus-delivery methods skip a null parent, and
 * rerender and doNothingWithObject do nothing. The generic map getters cast unchecked to the
 * caller's types.
 */
package app.render.helpers;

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
 * The default bodies of Renderable (the extension functions of RenderableHelpers.kt, facade
 * RenderableHelpersKt) under the names the templates call them by, from Java and Kotlin alike
 * (`RenderableHelpers.getJson2(this)`). The names ending in 2 or 0 and the descriptive ones
 * (renderWithUrl, refreshWithUrlFlags ...) are the same functions as the plain ones. Each goes to
 * the default body itself, never to the (possibly overridden) member, so an override may call it.
 */
public final class RenderableHelpers {

    /**
     * The private constructor keeps other classes from creating an instance; every member is
     * static and needs no object state.
     */
    private RenderableHelpers() {
    }

    /**
     * Three-argument render: passes only url and callback. Any value for injectSource or json
     * comes from the Kotlin side; this layer adds none.
     */
    public static void render(Renderable r, String url, Renderable.RenderCallback callback) {
        RenderableHelpersKt.renderAndFinishInitialization(r, url, callback);
    }

    /**
     * Same Kotlin function name as the overload above, reached with the extra injectSource flag.
     * Java picks the overload by argument count and types.
     */
    public static void render(Renderable r, String url, boolean injectSource, Renderable.RenderCallback callback) {
        RenderableHelpersKt.renderAndFinishInitialization(r, url, injectSource, callback);
    }

    /**
     * Widest render overload: also takes a JsonObject, which goes to the Kotlin function unchanged
     * together with the flag and callback.
     */
    public static void render(Renderable r, String url, boolean injectSource, JsonObject json, Renderable.RenderCallback callback) {
        RenderableHelpersKt.renderAndFinishInitialization(r, url, injectSource, json, callback);
    }

    /**
     * renderWithUrl, renderWithCallback and renderWithFinish all go through the three-argument
     * render above. Changing that method's body changes all three.
     */
    public static void renderWithUrl(Renderable r, String url, Renderable.RenderCallback callback) {
        render(r, url, callback);
    }

    public static void renderWithCallback(Renderable r, String url, Renderable.RenderCallback callback) {
        render(r, url, callback);
    }

    public static void renderWithFinish(Renderable r, String url, Renderable.RenderCallback callback) {
        render(r, url, callback);
    }

    /**
     * Alias of the four-argument render; injectSource is a primitive here, so it can't be null.
     */
    public static void renderWithFlagAndFinish(Renderable r, String url, boolean injectSource, Renderable.RenderCallback callback) {
        render(r, url, injectSource, callback);
    }

    /**
     * Alias of the five-argument render that carries a JsonObject.
     */
    public static void renderWithJsonAndFinish(Renderable r, String url, boolean injectSource, JsonObject json, Renderable.RenderCallback callback) {
        render(r, url, injectSource, json, callback);
    }

    /**
     * clearContainer is a boxed Boolean, so a null is handed on untouched rather than unboxed
     * here. params is passed on as the same array, not wrapped as one element, because Java passes
     * an Object[] argument straight into a varargs or array parameter.
     */
    public static void refreshWithURL(Renderable r, String url, Boolean clearContainer, Renderable.RenderCallback callback, Object... params) {
        RenderableHelpersKt.refreshWithURL(r, url, clearContainer, callback, params);
    }

    /**
     * Adds the primitive clearStructure flag after clearContainer. Callers using positional
     * booleans must keep this order: clearContainer, then clearStructure.
     */
    public static void refreshWithURL(Renderable r, String url, Boolean clearContainer, boolean clearStructure, Renderable.RenderCallback callback, Object... params) {
        RenderableHelpersKt.refreshWithURL(r, url, clearContainer, clearStructure, callback, params);
    }

    /**
     * Four flags in a fixed order: clearContainer (boxed), clearStructure, rerenderExisting,
     * showRefresh. Swapping two primitive booleans compiles silently, so the order is the only
     * guard.
     */
    public static void refreshWithURL(Renderable r, String url, Boolean clearContainer, boolean clearStructure, boolean rerenderExisting, boolean showRefresh, Renderable.RenderCallback callback, Object... params) {
        RenderableHelpersKt.refreshWithURL(r, url, clearContainer, clearStructure, rerenderExisting, showRefresh, callback, params);
    }

    /**
     * Widest refresh overload: the JsonObject sits between the flags and the callback, and params
     * stays last as the varargs.
     */
    public static void refreshWithURL(Renderable r, String url, Boolean clearContainer, boolean clearStructure, boolean rerenderExisting, boolean showRefresh, JsonObject json, Renderable.RenderCallback callback, Object... params) {
        RenderableHelpersKt.refreshWithURL(r, url, clearContainer, clearStructure, rerenderExisting, showRefresh, json, callback, params);
    }

    /**
     * refreshWithUrl (lower-case "rl") is the same as the four-argument refreshWithURL. Each
     * descriptive name below maps to one refreshWithURL overload by argument list.
     */
    public static void refreshWithUrl(Renderable r, String url, Boolean clearContainer, Renderable.RenderCallback callback, Object... params) {
        refreshWithURL(r, url, clearContainer, callback, params);
    }

    /**
     * Maps to the refreshWithURL overload that takes clearStructure.
     */
    public static void refreshWithUrlAndFlag(Renderable r, String url, Boolean clearContainer, boolean clearStructure, Renderable.RenderCallback callback, Object... params) {
        refreshWithURL(r, url, clearContainer, clearStructure, callback, params);
    }

    /**
     * Maps to the refreshWithURL overload with all four flags.
     */
    public static void refreshWithUrlFlags(Renderable r, String url, Boolean clearContainer, boolean clearStructure, boolean rerenderExisting, boolean showRefresh, Renderable.RenderCallback callback, Object... params) {
        refreshWithURL(r, url, clearContainer, clearStructure, rerenderExisting, showRefresh, callback, params);
    }

    /**
     * Maps to the refreshWithURL overload with the flags and a JsonObject.
     */
    public static void refreshWithUrlAndJson(Renderable r, String url, Boolean clearContainer, boolean clearStructure, boolean rerenderExisting, boolean showRefresh, JsonObject json, Renderable.RenderCallback callback, Object... params) {
        refreshWithURL(r, url, clearContainer, clearStructure, rerenderExisting, showRefresh, json, callback, params);
    }

    /**
     * Neither argument is read, and no RenderableHelpersKt function is reached from here.
     */
    public static void rerender(Renderable r, Object data) {
        // The default rerender keeps the rendered views as they are.
    }

    /**
     * Goes through rerender, so it has the same empty effect.
     */
    public static void doNothingWithObject(Renderable r, Object data) {
        rerender(r, data);
    }

    /**
     * Both refreshStructure and lazyRender call RenderableHelpersKt.refreshStructure. There is no
     * separate lazy-render function behind lazyRender.
     */
    public static void refreshStructure(Renderable r) {
        RenderableHelpersKt.refreshStructure(r);
    }

    public static void lazyRender(Renderable r) {
        RenderableHelpersKt.refreshStructure(r);
    }

    /**
     * The event object is handed on as received. Both names below reach the same Kotlin handler.
     */
    public static void onRenderLazyViewsEvent(Renderable r, RenderLazyViewsEvent event) {
        RenderableHelpersKt.onRenderLazyViewsEvent(r, event);
    }

    public static void handleRenderLazyViewsEvent(Renderable r, RenderLazyViewsEvent event) {
        RenderableHelpersKt.onRenderLazyViewsEvent(r, event);
    }

    /**
     * onFinishRender and doNothing both call RenderableHelpersKt.onFinishRender. The name
     * doNothing does not reflect that call.
     */
    public static void onFinishRender(Renderable r) {
        RenderableHelpersKt.onFinishRender(r);
    }

    public static void doNothing(Renderable r) {
        RenderableHelpersKt.onFinishRender(r);
    }

    /**
     * Three names, one Kotlin getter. The RenderState is returned as the Kotlin function gives it.
     */
    public static DynamicRenderer.RenderState getRenderState(Renderable r) {
        return RenderableHelpersKt.getRenderState(r);
    }

    public static DynamicRenderer.RenderState getRenderState0(Renderable r) {
        return RenderableHelpersKt.getRenderState(r);
    }

    public static DynamicRenderer.RenderState getRenderState2(Renderable r) {
        return RenderableHelpersKt.getRenderState(r);
    }

    /**
     * Four spellings (getApiManager, getAPIManager, getAPIManager0, getAPIManager2) all return
     * RenderableHelpersKt.getApiManager(r).
     */
    public static APIManager getApiManager(Renderable r) {
        return RenderableHelpersKt.getApiManager(r);
    }

    public static APIManager getAPIManager(Renderable r) {
        return RenderableHelpersKt.getApiManager(r);
    }

    public static APIManager getAPIManager0(Renderable r) {
        return RenderableHelpersKt.getApiManager(r);
    }

    public static APIManager getAPIManager2(Renderable r) {
        return RenderableHelpersKt.getApiManager(r);
    }

    /**
     * The tracking configuration arrives as a String. applyTrackingConfig and setTrackingConfig
     * call the same Kotlin function; the map form is read back through getTrackingConfig.
     */
    public static void applyTrackingConfig(Renderable r, String value) {
        RenderableHelpersKt.applyTrackingConfig(r, value);
    }

    public static void setTrackingConfig(Renderable r, String value) {
        RenderableHelpersKt.applyTrackingConfig(r, value);
    }

    /**
     * The map is handed to the Kotlin function as is, together with the Renderable.
     */
    public static void dispatchTracking(Renderable r, HashMap<String, Object> map) {
        RenderableHelpersKt.dispatchTracking(r, map);
    }

    /**
     * Needs no Renderable. The wildcard HashMap lets callers pass a map of any key and value
     * types.
     */
    public static void publishEvent(HashMap<?, ?> context) {
        RenderableHelpersKt.publishEvent(context);
    }

    /**
     * Static page-view publishing from three plain strings, with no Renderable involved.
     */
    public static void publishPageView(String title, String category, String value) {
        RenderableHelpersKt.publishPageView(title, category, value);
    }

    /**
     * Map-based counterpart of publishPageView. Which keys it reads is decided on the Kotlin side.
     */
    public static void publishPageViewFromMap(HashMap<String, Object> map) {
        RenderableHelpersKt.publishPageViewFromMap(map);
    }

    /**
     * Takes the event data map plus an action string and passes both on.
     */
    public static void publishArticleEvent(HashMap<String, Object> map, String action) {
        RenderableHelpersKt.publishArticleEvent(map, action);
    }

    /**
     * Takes a context map of any types and the key to track. No Renderable is needed.
     */
    public static void trackEventForKey(HashMap<?, ?> context, String key) {
        RenderableHelpersKt.trackEventForKey(context, key);
    }

    /**
     * applyNavigation, setNavigation and setNavigation2 all forward the raw String to
     * RenderableHelpersKt.applyNavigation.
     */
    public static void applyNavigation(Renderable r, String value) {
        RenderableHelpersKt.applyNavigation(r, value);
    }

    public static void setNavigation(Renderable r, String value) {
        RenderableHelpersKt.applyNavigation(r, value);
    }

    public static void setNavigation2(Renderable r, String value) {
        RenderableHelpersKt.applyNavigation(r, value);
    }

    /**
     * isNotRenderableCell and canViewSetNavigation return the same Kotlin result, so both always
     * agree for a given Renderable.
     */
    public static boolean isNotRenderableCell(Renderable r) {
        return RenderableHelpersKt.isNotRenderableCell(r);
    }

    public static boolean canViewSetNavigation(Renderable r) {
        return RenderableHelpersKt.isNotRenderableCell(r);
    }

    /**
     * isHostFinished and isActivityFinished are one check under two names.
     */
    public static boolean isHostFinished(Renderable r) {
        return RenderableHelpersKt.isHostFinished(r);
    }

    public static boolean isActivityFinished(Renderable r) {
        return RenderableHelpersKt.isHostFinished(r);
    }

    /**
     * A null view returns null here, before the Kotlin function is called, so that function only
     * ever receives a non-null view from this method.
     */
    public static Activity getActivity(Renderable r, View view) {
        return view == null ? null : RenderableHelpersKt.getActivity(r, view);
    }

    /**
     * Repeats the null check of getActivity instead of calling it. A change to the guard has to be
     * made in both methods.
     */
    public static Activity findActivity(Renderable r, View view) {
        return view == null ? null : RenderableHelpersKt.getActivity(r, view);
    }

    /**
     * Each lifecycle step has two names: onStartActivity, onResumeActivity, onPauseActivity,
     * onStopActivity and onDestroyActivity reach startChildren, resumeChildren, pauseChildren,
     * stopChildren and onDestroyChildren in turn.
     */
    public static void startChildren(Renderable r) {
        RenderableHelpersKt.startChildren(r);
    }

    public static void onStartActivity(Renderable r) {
        RenderableHelpersKt.startChildren(r);
    }

    /**
     * Resume step; see the start pair for the naming scheme.
     */
    public static void resumeChildren(Renderable r) {
        RenderableHelpersKt.resumeChildren(r);
    }

    public static void onResumeActivity(Renderable r) {
        RenderableHelpersKt.resumeChildren(r);
    }

    /**
     * Pause step.
     */
    public static void pauseChildren(Renderable r) {
        RenderableHelpersKt.pauseChildren(r);
    }

    public static void onPauseActivity(Renderable r) {
        RenderableHelpersKt.pauseChildren(r);
    }

    /**
     * Stop step.
     */
    public static void stopChildren(Renderable r) {
        RenderableHelpersKt.stopChildren(r);
    }

    public static void onStopActivity(Renderable r) {
        RenderableHelpersKt.stopChildren(r);
    }

    /**
     * Destroy step. Both names call RenderableHelpersKt.onDestroyChildren.
     */
    public static void onDestroyChildren(Renderable r) {
        RenderableHelpersKt.onDestroyChildren(r);
    }

    public static void onDestroyActivity(Renderable r) {
        RenderableHelpersKt.onDestroyChildren(r);
    }

    public static void captureFirstFocusableChild(Renderable r, Renderable parent) {
        // Without a parent there are no children to hand the focus to.
        if (parent != null) {
            RenderableHelpersKt.captureFirstFocusableChild(r, parent);
        }
    }

    /**
     * Same guard and call as captureFirstFocusableChild, written out again rather than delegating.
     * Both copies have to be kept in step.
     */
    public static void deliverFocusToChildren(Renderable r, Renderable parent) {
        // Without a parent there are no children to hand the focus to.
        if (parent != null) {
            RenderableHelpersKt.captureFirstFocusableChild(r, parent);
        }
    }

    /**
     * The Renderable-side bodies behind onCapturedFocus. FocusHelper.onNewFocusCaptured calls
     * onCapturedFocus on the Focusable that newly takes the focus.
     */
    public static void gainFocus(Renderable r) {
        RenderableHelpersKt.gainFocus(r);
    }

    public static void onCapturedFocus(Renderable r) {
        RenderableHelpersKt.gainFocus(r);
    }

    /**
     * The Renderable-side bodies behind onLostFocus. FocusHelper calls that on the previous
     * Focusable before it stores the new one.
     */
    public static void loseFocus(Renderable r) {
        RenderableHelpersKt.loseFocus(r);
    }

    public static void onLostFocus(Renderable r) {
        RenderableHelpersKt.loseFocus(r);
    }

    /**
     * isFocusHandlingActive and isFocusHandlingEnabled read the same flag through one Kotlin
     * getter.
     */
    public static boolean isFocusHandlingActive(Renderable r) {
        return RenderableHelpersKt.isFocusHandlingActive(r);
    }

    public static boolean isFocusHandlingEnabled(Renderable r) {
        return RenderableHelpersKt.isFocusHandlingActive(r);
    }

    /**
     * Boolean setter. The String overload below sets the same flag from text, and the text is
     * interpreted on the Kotlin side.
     */
    public static void setFocusHandlingEnabled(Renderable r, boolean enabled) {
        RenderableHelpersKt.setFocusHandlingEnabled(r, enabled);
    }

    public static void setFocusHandlingEnabled2(Renderable r, boolean enabled) {
        RenderableHelpersKt.setFocusHandlingEnabled(r, enabled);
    }

    /**
     * A null argument selects this String overload, because the primitive boolean overload can't
     * take null.
     */
    public static void setFocusHandlingEnabled(Renderable r, String value) {
        RenderableHelpersKt.setFocusHandlingEnabled(r, value);
    }

    public static void setFocusHandlingEnabledFromString(Renderable r, String value) {
        RenderableHelpersKt.setFocusHandlingEnabled(r, value);
    }

    /**
     * Three names for one Kotlin getter of the in-focus flag.
     */
    public static boolean isInFocus(Renderable r) {
        return RenderableHelpersKt.isInFocus(r);
    }

    public static boolean isInFocus0(Renderable r) {
        return RenderableHelpersKt.isInFocus(r);
    }

    public static boolean isInFocus2(Renderable r) {
        return RenderableHelpersKt.isInFocus(r);
    }

    /**
     * Four setter names (setInFocus, setInFocus0, setInFocus2, setIsInFocus) write the same flag.
     */
    public static void setInFocus(Renderable r, boolean inFocus) {
        RenderableHelpersKt.setInFocus(r, inFocus);
    }

    public static void setInFocus0(Renderable r, boolean inFocus) {
        RenderableHelpersKt.setInFocus(r, inFocus);
    }

    public static void setInFocus2(Renderable r, boolean inFocus) {
        RenderableHelpersKt.setInFocus(r, inFocus);
    }

    public static void setIsInFocus(Renderable r, boolean inFocus) {
        RenderableHelpersKt.setInFocus(r, inFocus);
    }

    /**
     * getCurrentViewInFocus and setCurrentViewInFocus carry the names
     * FocusHelper.onNewFocusCaptured calls on a container. It reads the current child, compares it
     * by identity and stores the new child, which may be null.
     */
    public static Focusable getCurrentViewInFocus(Renderable r) {
        return RenderableHelpersKt.getCurrentViewInFocus(r);
    }

    public static Focusable getCurrentViewInFocus2(Renderable r) {
        return RenderableHelpersKt.getCurrentViewInFocus(r);
    }

    /**
     * Stores the Focusable, including null, as passed. setCurrentFocus and the 2 variant do the
     * same.
     */
    public static void setCurrentViewInFocus(Renderable r, Focusable focusable) {
        RenderableHelpersKt.setCurrentViewInFocus(r, focusable);
    }

    public static void setCurrentViewInFocus2(Renderable r, Focusable focusable) {
        RenderableHelpersKt.setCurrentViewInFocus(r, focusable);
    }

    public static void setCurrentFocus(Renderable r, Focusable focusable) {
        RenderableHelpersKt.setCurrentViewInFocus(r, focusable);
    }

    /**
     * Tag getter and setter used by the path lookups below.
     */
    public static String getViewTag(Renderable r) {
        return RenderableHelpersKt.getViewTag(r);
    }

    public static void setViewTag(Renderable r, String tag) {
        RenderableHelpersKt.setViewTag(r, tag);
    }

    /**
     * splitPath and getViewTagPath return the same String array built from the path.
     */
    public static String[] splitPath(Renderable r, String path) {
        return RenderableHelpersKt.splitPath(r, path);
    }

    public static String[] getViewTagPath(Renderable r, String path) {
        return RenderableHelpersKt.splitPath(r, path);
    }

    /**
     * findViewByTagPath and getViewByViewTagPath look the view up through one Kotlin function. Its
     * result is returned as is, null included.
     */
    public static View findViewByTagPath(Renderable r, String path) {
        return RenderableHelpersKt.findViewByTagPath(r, path);
    }

    public static View getViewByViewTagPath(Renderable r, String path) {
        return RenderableHelpersKt.findViewByTagPath(r, path);
    }

    /**
     * Click URL accessors come in three pairs (plain, 0, 2). All six reach the same Kotlin getter
     * or setter.
     */
    public static String getClickUrl(Renderable r) {
        return RenderableHelpersKt.getClickUrl(r);
    }

    public static void setClickUrl(Renderable r, String url) {
        RenderableHelpersKt.setClickUrl(r, url);
    }

    public static String getClickUrl0(Renderable r) {
        return RenderableHelpersKt.getClickUrl(r);
    }

    public static void setClickUrl0(Renderable r, String url) {
        RenderableHelpersKt.setClickUrl(r, url);
    }

    public static String getClickUrl2(Renderable r) {
        return RenderableHelpersKt.getClickUrl(r);
    }

    public static void setClickUrl2(Renderable r, String url) {
        RenderableHelpersKt.setClickUrl(r, url);
    }

    /**
     * Click URL parameters are kept as a single String, with the same three naming pairs as the
     * click URL.
     */
    public static String getClickUrlParams(Renderable r) {
        return RenderableHelpersKt.getClickUrlParams(r);
    }

    public static void setClickUrlParams(Renderable r, String params) {
        RenderableHelpersKt.setClickUrlParams(r, params);
    }

    public static String getClickUrlParams0(Renderable r) {
        return RenderableHelpersKt.getClickUrlParams(r);
    }

    public static void setClickUrlParams0(Renderable r, String params) {
        RenderableHelpersKt.setClickUrlParams(r, params);
    }

    public static String getClickUrlParams2(Renderable r) {
        return RenderableHelpersKt.getClickUrlParams(r);
    }

    public static void setClickUrlParams2(Renderable r, String params) {
        RenderableHelpersKt.setClickUrlParams(r, params);
    }

    /**
     * hasBack is handled as a String, not a boolean. Any interpretation of its text happens on the
     * Kotlin side.
     */
    public static String getHasBack(Renderable r) {
        return RenderableHelpersKt.getHasBack(r);
    }

    public static void setHasBack(Renderable r, String value) {
        RenderableHelpersKt.setHasBack(r, value);
    }

    public static String getHasBack0(Renderable r) {
        return RenderableHelpersKt.getHasBack(r);
    }

    public static void setHasBack0(Renderable r, String value) {
        RenderableHelpersKt.setHasBack(r, value);
    }

    public static String getHasBack2(Renderable r) {
        return RenderableHelpersKt.getHasBack(r);
    }

    public static void setHasBack2(Renderable r, String value) {
        RenderableHelpersKt.setHasBack(r, value);
    }

    /**
     * Local provider name: one Kotlin getter and setter behind three name pairs.
     */
    public static String getLocalProvider(Renderable r) {
        return RenderableHelpersKt.getLocalProvider(r);
    }

    public static void setLocalProvider(Renderable r, String provider) {
        RenderableHelpersKt.setLocalProvider(r, provider);
    }

    public static String getLocalProvider0(Renderable r) {
        return RenderableHelpersKt.getLocalProvider(r);
    }

    public static void setLocalProvider0(Renderable r, String provider) {
        RenderableHelpersKt.setLocalProvider(r, provider);
    }

    public static String getLocalProvider2(Renderable r) {
        return RenderableHelpersKt.getLocalProvider(r);
    }

    public static void setLocalProvider2(Renderable r, String provider) {
        RenderableHelpersKt.setLocalProvider(r, provider);
    }

    /**
     * Query value: one Kotlin getter and setter behind three name pairs.
     */
    public static String getQueryValue(Renderable r) {
        return RenderableHelpersKt.getQueryValue(r);
    }

    public static void setQueryValue(Renderable r, String value) {
        RenderableHelpersKt.setQueryValue(r, value);
    }

    public static String getQueryValue0(Renderable r) {
        return RenderableHelpersKt.getQueryValue(r);
    }

    public static void setQueryValue0(Renderable r, String value) {
        RenderableHelpersKt.setQueryValue(r, value);
    }

    public static String getQueryValue2(Renderable r) {
        return RenderableHelpersKt.getQueryValue(r);
    }

    public static void setQueryValue2(Renderable r, String value) {
        RenderableHelpersKt.setQueryValue(r, value);
    }

    /**
     * Reload property name as a String. This is a separate property from the reloadOnChange JSON
     * that ReloadHelper parses.
     */
    public static String getReloadProperty(Renderable r) {
        return RenderableHelpersKt.getReloadProperty(r);
    }

    public static void setReloadProperty(Renderable r, String property) {
        RenderableHelpersKt.setReloadProperty(r, property);
    }

    public static String getReloadProperty0(Renderable r) {
        return RenderableHelpersKt.getReloadProperty(r);
    }

    public static void setReloadProperty0(Renderable r, String property) {
        RenderableHelpersKt.setReloadProperty(r, property);
    }

    public static String getReloadProperty2(Renderable r) {
        return RenderableHelpersKt.getReloadProperty(r);
    }

    public static void setReloadProperty2(Renderable r, String property) {
        RenderableHelpersKt.setReloadProperty(r, property);
    }

    /**
     * Root structure name: one Kotlin getter and setter behind three name pairs.
     */
    public static String getRootStructureName(Renderable r) {
        return RenderableHelpersKt.getRootStructureName(r);
    }

    public static void setRootStructureName(Renderable r, String name) {
        RenderableHelpersKt.setRootStructureName(r, name);
    }

    public static String getRootStructureName0(Renderable r) {
        return RenderableHelpersKt.getRootStructureName(r);
    }

    public static void setRootStructureName0(Renderable r, String name) {
        RenderableHelpersKt.setRootStructureName(r, name);
    }

    public static String getRootStructureName2(Renderable r) {
        return RenderableHelpersKt.getRootStructureName(r);
    }

    public static void setRootStructureName2(Renderable r, String name) {
        RenderableHelpersKt.setRootStructureName(r, name);
    }

    /**
     * Structure custom scheme: one Kotlin getter and setter behind three name pairs.
     */
    public static String getStructureCustomScheme(Renderable r) {
        return RenderableHelpersKt.getStructureCustomScheme(r);
    }

    public static void setStructureCustomScheme(Renderable r, String scheme) {
        RenderableHelpersKt.setStructureCustomScheme(r, scheme);
    }

    public static String getStructureCustomScheme0(Renderable r) {
        return RenderableHelpersKt.getStructureCustomScheme(r);
    }

    public static void setStructureCustomScheme0(Renderable r, String scheme) {
        RenderableHelpersKt.setStructureCustomScheme(r, scheme);
    }

    public static String getStructureCustomScheme2(Renderable r) {
        return RenderableHelpersKt.getStructureCustomScheme(r);
    }

    public static void setStructureCustomScheme2(Renderable r, String scheme) {
        RenderableHelpersKt.setStructureCustomScheme(r, scheme);
    }

    /**
     * Structure id: one Kotlin getter and setter behind three name pairs.
     */
    public static String getStructureId(Renderable r) {
        return RenderableHelpersKt.getStructureId(r);
    }

    public static void setStructureId(Renderable r, String id) {
        RenderableHelpersKt.setStructureId(r, id);
    }

    public static String getStructureId0(Renderable r) {
        return RenderableHelpersKt.getStructureId(r);
    }

    public static void setStructureId0(Renderable r, String id) {
        RenderableHelpersKt.setStructureId(r, id);
    }

    public static String getStructureId2(Renderable r) {
        return RenderableHelpersKt.getStructureId(r);
    }

    public static void setStructureId2(Renderable r, String id) {
        RenderableHelpersKt.setStructureId(r, id);
    }

    /**
     * Structure name: one Kotlin getter and setter behind three name pairs.
     */
    public static String getStructureName(Renderable r) {
        return RenderableHelpersKt.getStructureName(r);
    }

    public static void setStructureName(Renderable r, String name) {
        RenderableHelpersKt.setStructureName(r, name);
    }

    public static String getStructureName0(Renderable r) {
        return RenderableHelpersKt.getStructureName(r);
    }

    public static void setStructureName0(Renderable r, String name) {
        RenderableHelpersKt.setStructureName(r, name);
    }

    public static String getStructureName2(Renderable r) {
        return RenderableHelpersKt.getStructureName(r);
    }

    public static void setStructureName2(Renderable r, String name) {
        RenderableHelpersKt.setStructureName(r, name);
    }

    /**
     * The getter returns a JsonObject, while the setter below accepts any Object. Any conversion
     * of the value set happens on the Kotlin side.
     */
    public static JsonObject getJson(Renderable r) {
        return RenderableHelpersKt.getJson(r);
    }

    public static void setJson(Renderable r, Object json) {
        RenderableHelpersKt.setJson(r, json);
    }

    /**
     * The cast is unchecked because of erasure. HashMap<String, Integer> m = getQueryParameters(r)
     * compiles even when the values are Strings, and the ClassCastException only appears at
     * Integer i = m.get("page").
     */
    @SuppressWarnings("unchecked")
    public static <K, V> HashMap<K, V> getQueryParameters(Renderable r) {
        return (HashMap<K, V>) RenderableHelpersKt.getQueryParameters(r);
    }

    /**
     * Takes a raw HashMap, so no key or value types are checked at this call.
     */
    public static void setQueryParameters(Renderable r, HashMap params) {
        RenderableHelpersKt.setQueryParameters(r, params);
    }

    /**
     * Same unchecked cast as getQueryParameters: a type mismatch surfaces only where the caller
     * reads an entry.
     */
    @SuppressWarnings("unchecked")
    public static <K, V> HashMap<K, V> getStructureQueryParams(Renderable r) {
        return (HashMap<K, V>) RenderableHelpersKt.getStructureQueryParams(r);
    }

    /**
     * Object overload. With a String argument, or a null, Java picks the more specific String
     * overload further down; both call the same-named Kotlin function.
     */
    public static void setStructureQueryParams(Renderable r, Object params) {
        RenderableHelpersKt.setStructureQueryParams(r, params);
    }

    /**
     * Returns the tracking configuration as a map under an unchecked cast, unlike the String taken
     * by applyTrackingConfig.
     */
    @SuppressWarnings("unchecked")
    public static <K, V> HashMap<K, V> getTrackingConfig(Renderable r) {
        return (HashMap<K, V>) RenderableHelpersKt.getTrackingConfig(r);
    }

    /**
     * The threshold is read as an int but set from a String. Parsing the text is left to the
     * Kotlin setter.
     */
    public static int getVisibilityPercentageThreshold(Renderable r) {
        return RenderableHelpersKt.getVisibilityPercentageThreshold(r);
    }

    public static void setVisibilityPercentageThreshold(Renderable r, String threshold) {
        RenderableHelpersKt.setVisibilityPercentageThreshold(r, threshold);
    }

    /**
     * Lazy rendering flag, set here from a boolean. The String form comes in
     * setLazyRenderingEnabled(Renderable, String) further down.
     */
    public static boolean isLazyRenderingEnabled(Renderable r) {
        return RenderableHelpersKt.isLazyRenderingEnabled(r);
    }

    public static void setLazyRenderingEnabled(Renderable r, boolean enabled) {
        RenderableHelpersKt.setLazyRenderingEnabled(r, enabled);
    }

    /**
     * Lazy-render-on-event flag, with the same boolean and String setter pair as lazy rendering.
     */
    public static boolean isLazyRenderOnEvent(Renderable r) {
        return RenderableHelpersKt.isLazyRenderOnEvent(r);
    }

    public static void setLazyRenderOnEvent(Renderable r, boolean enabled) {
        RenderableHelpersKt.setLazyRenderOnEvent(r, enabled);
    }

    /**
     * The 0 group repeats the plain accessors from getJson through setLazyRenderOnEvent, one for
     * one, with identical targets.
     */
    public static JsonObject getJson0(Renderable r) {
        return RenderableHelpersKt.getJson(r);
    }

    public static void setJson0(Renderable r, Object json) {
        RenderableHelpersKt.setJson(r, json);
    }

    /**
     * Same unchecked cast and late failure as the plain getQueryParameters.
     */
    @SuppressWarnings("unchecked")
    public static <K, V> HashMap<K, V> getQueryParameters0(Renderable r) {
        return (HashMap<K, V>) RenderableHelpersKt.getQueryParameters(r);
    }

    public static void setQueryParameters0(Renderable r, HashMap params) {
        RenderableHelpersKt.setQueryParameters(r, params);
    }

    /**
     * Same unchecked cast as getStructureQueryParams.
     */
    @SuppressWarnings("unchecked")
    public static <K, V> HashMap<K, V> getStructureQueryParams0(Renderable r) {
        return (HashMap<K, V>) RenderableHelpersKt.getStructureQueryParams(r);
    }

    public static void setStructureQueryParams0(Renderable r, Object params) {
        RenderableHelpersKt.setStructureQueryParams(r, params);
    }

    /**
     * Same unchecked cast as getTrackingConfig.
     */
    @SuppressWarnings("unchecked")
    public static <K, V> HashMap<K, V> getTrackingConfig0(Renderable r) {
        return (HashMap<K, V>) RenderableHelpersKt.getTrackingConfig(r);
    }

    /**
     * Threshold pair of the 0 group: int getter, String setter.
     */
    public static int getVisibilityPercentageThreshold0(Renderable r) {
        return RenderableHelpersKt.getVisibilityPercentageThreshold(r);
    }

    public static void setVisibilityPercentageThreshold0(Renderable r, String threshold) {
        RenderableHelpersKt.setVisibilityPercentageThreshold(r, threshold);
    }

    /**
     * Lazy flags of the 0 group, boolean setters only.
     */
    public static boolean isLazyRenderingEnabled0(Renderable r) {
        return RenderableHelpersKt.isLazyRenderingEnabled(r);
    }

    public static void setLazyRenderingEnabled0(Renderable r, boolean enabled) {
        RenderableHelpersKt.setLazyRenderingEnabled(r, enabled);
    }

    public static boolean isLazyRenderOnEvent0(Renderable r) {
        return RenderableHelpersKt.isLazyRenderOnEvent(r);
    }

    public static void setLazyRenderOnEvent0(Renderable r, boolean enabled) {
        RenderableHelpersKt.setLazyRenderOnEvent(r, enabled);
    }

    /**
     * The 2 group is a third copy of the same accessors with identical targets; it includes
     * getJson2 and setJson2.
     */
    public static JsonObject getJson2(Renderable r) {
        return RenderableHelpersKt.getJson(r);
    }

    public static void setJson2(Renderable r, Object json) {
        RenderableHelpersKt.setJson(r, json);
    }

    /**
     * Same unchecked cast as the plain getQueryParameters.
     */
    @SuppressWarnings("unchecked")
    public static <K, V> HashMap<K, V> getQueryParameters2(Renderable r) {
        return (HashMap<K, V>) RenderableHelpersKt.getQueryParameters(r);
    }

    public static void setQueryParameters2(Renderable r, HashMap params) {
        RenderableHelpersKt.setQueryParameters(r, params);
    }

    /**
     * Same unchecked cast as getStructureQueryParams.
     */
    @SuppressWarnings("unchecked")
    public static <K, V> HashMap<K, V> getStructureQueryParams2(Renderable r) {
        return (HashMap<K, V>) RenderableHelpersKt.getStructureQueryParams(r);
    }

    public static void setStructureQueryParams2(Renderable r, Object params) {
        RenderableHelpersKt.setStructureQueryParams(r, params);
    }

    /**
     * Same unchecked cast as getTrackingConfig.
     */
    @SuppressWarnings("unchecked")
    public static <K, V> HashMap<K, V> getTrackingConfig2(Renderable r) {
        return (HashMap<K, V>) RenderableHelpersKt.getTrackingConfig(r);
    }

    /**
     * Threshold pair of the 2 group.
     */
    public static int getVisibilityPercentageThreshold2(Renderable r) {
        return RenderableHelpersKt.getVisibilityPercentageThreshold(r);
    }

    public static void setVisibilityPercentageThreshold2(Renderable r, String threshold) {
        RenderableHelpersKt.setVisibilityPercentageThreshold(r, threshold);
    }

    /**
     * Lazy flags of the 2 group, boolean setters.
     */
    public static boolean isLazyRenderingEnabled2(Renderable r) {
        return RenderableHelpersKt.isLazyRenderingEnabled(r);
    }

    public static void setLazyRenderingEnabled2(Renderable r, boolean enabled) {
        RenderableHelpersKt.setLazyRenderingEnabled(r, enabled);
    }

    public static boolean isLazyRenderOnEvent2(Renderable r) {
        return RenderableHelpersKt.isLazyRenderOnEvent(r);
    }

    public static void setLazyRenderOnEvent2(Renderable r, boolean enabled) {
        RenderableHelpersKt.setLazyRenderOnEvent(r, enabled);
    }

    /**
     * A String argument selects this overload over the Object one. Both forward to
     * RenderableHelpersKt.setStructureQueryParams with the value unchanged.
     */
    public static void setStructureQueryParams(Renderable r, String params) {
        RenderableHelpersKt.setStructureQueryParams(r, params);
    }

    /**
     * Alias for the String form.
     */
    public static void setStructureQueryParamsFromString(Renderable r, String params) {
        RenderableHelpersKt.setStructureQueryParams(r, params);
    }

    /**
     * Alias for the Object form. It still resolves to the Object overload even when the runtime
     * value is a String.
     */
    public static void setStructureQueryParamsFromObject(Renderable r, Object params) {
        RenderableHelpersKt.setStructureQueryParams(r, params);
    }

    /**
     * String form of the lazy-rendering setter. A null argument selects it, because the boolean
     * overload can't take null.
     */
    public static void setLazyRenderingEnabled(Renderable r, String value) {
        RenderableHelpersKt.setLazyRenderingEnabled(r, value);
    }

    /**
     * Alias of the String lazy-rendering setter.
     */
    public static void setLazyRenderingEnabledFromString(Renderable r, String value) {
        RenderableHelpersKt.setLazyRenderingEnabled(r, value);
    }

    /**
     * String form of the lazy-render-on-event setter, with the same null rule as the
     * lazy-rendering one.
     */
    public static void setLazyRenderOnEvent(Renderable r, String value) {
        RenderableHelpersKt.setLazyRenderOnEvent(r, value);
    }

    /**
     * Alias of the String lazy-render-on-event setter, ending the set of String-valued flag
     * setters.
     */
    public static void setLazyRenderOnEventFromString(Renderable r, String value) {
        RenderableHelpersKt.setLazyRenderOnEvent(r, value);
    }
}
