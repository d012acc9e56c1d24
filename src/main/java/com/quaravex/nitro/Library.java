package com.quaravex.nitro;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;

import app.codec.CodecHelper;

import com.quaravex.nitro.managers.FavouriteManager;
import com.quaravex.nitro.managers.StateManager;
import com.quaravex.nitro.tools.AccessLevel;
import com.quaravex.nitro.tools.Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Static hub for click dispatch and access checks. actionListener must be assigned before
 * checkPrerequisites meets a handled access level.
 */
public final class Library {

    public static ActionListener actionListener;
    public static StateManager stateManager;
    public static FavouriteManager favouriteManager;

    /**
     * Listeners are keyed by click key and then by owner object. Because the inner map is weak, a
     * collected owner drops its listener without unregistering, and registering again with the
     * same owner replaces the old listener.
     */
    public static final HashMap<String, WeakHashMap<Object, OnClickListener>> clickListenersByKey = new HashMap<>();

    /**
     * A null or empty list is a no-op. Each article is dispatched with no button view.
     */
    public static void applyCheckedStates(Context context, List<HashMap<String, Object>> favoriteArticles) {
        if (favoriteArticles == null || favoriteArticles.isEmpty()) {
            return;
        }
        for (HashMap<String, Object> favoriteArticle : favoriteArticles) {
            boolean isChecked = Utils.isTrue(favoriteArticle.get("isChecked"));
            handleCheckedChange(context, null, favoriteArticle, isChecked);
        }
    }

    public static void handleCheckedChange(Context context, CompoundButton buttonView, HashMap<String, Object> data, boolean isChecked) {
        // isChecked is stored before dispatch, so listeners see the new state.
        data.put("isChecked", isChecked);
        if (data.get("clickUrl") != null) {
            Uri url = Uri.parse((String) data.get("clickUrl"));
            String scheme = url.getScheme();
            String actionName = url.getHost();
            if ("action".equals(scheme)) {
                dispatchClick(context, buttonView, actionName, "clickUrl", data);
            } else {
                dispatchClick(context, buttonView, "clickCheckBox", "clickUrl", data);
            }
        } else {
            dispatchClick(context, buttonView, "clickCheckBox", "clickUrl", data);
        }
    }

    public static void dispatchClickWithDefaultKey(final Context context, final String clickKey, final View clickView, HashMap<String, Object> elementData) {

        // A key with no registered listeners is ignored, leaving the view enabled.
        WeakHashMap<Object, OnClickListener> clickListeners = clickListenersByKey.get(clickKey);
        if (clickListeners == null || clickListeners.isEmpty()) return;

        // The view is disabled here. dispatchClick does not re-enable it itself.
        Utils.setViewEnabled(clickView, false);

        dispatchClick(context, clickView, clickKey, null, elementData);
    }

    /**
     * Dispatches an "action://<name>" click to the listeners of that action name, as
     * handleCheckedChange does.
     */
    public static void handleAction(Context context, String actionName, View view, HashMap<String, Object> data) {
        dispatchClick(context, view, actionName, "clickUrl", data);
    }

    /**
     * Dispatches a click event name (a value without URI scheme) to its listeners.
     */
    public static void handleClickEvent(Context context, String clickEvent, View view, HashMap<String, Object> data) {
        dispatchClick(context, view, clickEvent, null, data);
    }

    public static void dispatchClick(final Context context, final View clickView, String clickKey, String clickUrlKey, HashMap<String, Object> data) {

        // A null clickUrlKey falls back to "clickUrl".
        final String finalClickUrlKey = clickUrlKey != null ? clickUrlKey : "clickUrl";
        final WeakHashMap<Object, OnClickListener> clickListeners = clickListenersByKey.get(clickKey);
        // A key with no registered listeners is ignored without error.
        if (clickListeners == null) return;
        // Iteration order over a WeakHashMap is unspecified, so listeners must not depend on
        // running in any order.
        for (OnClickListener listener : clickListeners.values()) {
            listener.onClick(context, clickKey, clickView, data, () -> Utils.setViewEnabled(clickView, true), finalClickUrlKey);
        }
    }

    /**
     * This method handles the click of a view by verifying its pre-requisites.
     * Pre-requisites are access checks by the user before he can perform an
     * action. They include the requirement to authenticate, to subscribe,
     * to enter a passcode and so on.
     *
     * @param view     The view that was clicked.
     * @param clickKey Identifies the click action.
     * @param data     The data available for that {@code view}.
     */
    public static void handleClickUrl(final Context context, final View view, final String clickKey, final HashMap<String, Object> data) {
        // A missing key returns before the view is disabled.
        if (!data.containsKey(clickKey)) return;

        // Disable the view to prevent user double clicking.
        Utils.setViewEnabled(view, false);

        // The queryParams can also be an URI
        // It can be any url that the user clicks
        String scheme = null;
        try {
            scheme = new URL((String) data.get(clickKey)).getProtocol();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            CodecHelper.logDebugFormatted("ClickUrl %s format error : %s", data.get(clickKey), e.getMessage());
        }

        // A value that URL cannot parse leaves scheme null. The view is then re-enabled and
        // nothing is dispatched.
        if (scheme == null) {
            // Re-enable the view to allow user to try again.
            Utils.setViewEnabled(view, true);
            return;
        }

        // Extract the parameters from the URL.
        data.putAll(Utils.parseQueryParams((String) data.get(clickKey)));

        // Map scheme to callback event.
        String callback = null;
        URL url;
        try {
            // Schemes not listed below leave callback null, and it is still passed on.
            url = new URL((String) data.get(clickKey));
            scheme = url.getProtocol();
            if (scheme != null) {
                switch (scheme) {
                    case "action":
                        callback = url.getHost();
                        break;
                    case "app":
                        callback = "performFunction";
                        break;
                    case "nav":
                        callback = "navigate";
                        break;
                    case "http":
                    case "https":
                        callback = "openLink";
                        break;
                    case "popup":
                        callback = "showPopup";
                        break;
                    case "navback":
                        callback = "navigateUp";
                        break;
                    case "structureref":
                        callback = "renderStructure";
                        break;
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Get the prerequisites for the user to perform this action.
        Deque<AccessLevel> prerequisites = AccessLevel.parse((String)data.get("prerequisites"));

        // If the data requires an online connection but none can be established, show error.
        boolean showOnlyOnlineActionError = Utils.parseBooleanValue(data.get("isOnlineRequired"), false) && !Utils.isNetworkConnected();
        // The offline check runs before any prerequisite. The view is re-enabled so the user can
        // retry once connected.
        if (showOnlyOnlineActionError) {
            Utils.setViewEnabled(view, true);
            NitroApplication.instance.getApplicationManager().showOnlyOnlineActionError(view.getRootView());
            return;
        }
        // This callback runs after the last prerequisite: when all passed, the click is dispatched
        // under the callback name derived from the scheme.
        final String action = callback;
        checkPrerequisites(prerequisites, view, data, isValid -> {
            if (isValid) {
                dispatchClick(context, view, action, clickKey, data);
            }
        });
    }

    /**
     * This method check the pre-requisites in order, issues checks to the user
     * according to the order and run the callback passed in the first
     * parameter when all pre-requisites are finished.
     *
     * @param preRequisites The ordered data list to see which pre-requisite to
     *                      check. This list is initialized when parsing the
     *                      view data to see what the user is missing, and this
     *                      method runs them in the same order they have been
     *                      parsed.
     * @param view          Needed by some checks as a bridge to the parent
     *                      layout.
     * @param data          Data necessary to parse and perform the checks.
     * @param callback      Code to execute in case the user has proved he meet
     *                      all requirements to perform the action he is
     *                      trying to do.
     */
    public static void checkPrerequisites(final Deque<AccessLevel> preRequisites,
                                          final View view, final HashMap<String, Object> data,
                                          final PrerequisitesCallback callback) {

        // This is where the chain ends. An empty deque re-enables the view and calls the callback
        // with true.
        if (preRequisites.isEmpty()) {
            // No more prerequisites.

            // Enable the view again.
            Utils.setViewEnabled(view, true);

            // Run the prerequisites end callback provided.
            callback.onPrerequisitesFinish(true);
            return;
        }

        // Disable the view to prevent user from double clicking.
        Utils.setViewEnabled(view, false);

        // Pop the next check in the list.
        AccessLevel preRequisite = preRequisites.pop();

        // Dispatch on the position of the access level.
        switch (preRequisite.ordinal()) {
            // The cases depend on the declaration order of AccessLevel constants, so reordering
            // them changes which check runs. The popped deque, now one shorter, is handed to each
            // check's callback.
            case 1:
                // Authenticate check.
                actionListener.onAuthenticationRequired(
                        error -> onPrerequisiteChecked(error, preRequisites, view, data, callback));
                break;
            case 2:
                // Subscription check.
                actionListener.onSubscriptionRequired(
                        error -> onPrerequisiteChecked(error, preRequisites, view, data, callback));
                Utils.setViewEnabled(view, true);
                break;
            case 3:
                // Passcode check.
                actionListener.onPasscodeRequired(
                        error -> onPrerequisiteChecked(error, preRequisites, view, data, callback));
                break;
            case 4:
                // Restricted access check.
                actionListener.onRestrictedAccessCheckRequired(data, error -> onPrerequisiteChecked(error, preRequisites, view, data, callback));

                break;
            case 5:
                // Geolocation check.
                actionListener.onGeoLocationCheckRequired(
                        error -> onPrerequisiteChecked(error, preRequisites, view, data, callback));
                break;
            // Ordinal 0, or any ordinal above 5, triggers no check here. The entry is skipped and
            // the next prerequisite is checked straight away.
            default:
                checkPrerequisites(preRequisites, view, data, callback);
        }
    }

    // A passed check goes on with the remaining prerequisites; a failed one ends the chain with
    // false and re-enables the view.
    private static void onPrerequisiteChecked(boolean error, Deque<AccessLevel> preRequisites, View view,
                                              HashMap<String, Object> data, PrerequisitesCallback callback) {
        if (!error) {
            checkPrerequisites(preRequisites, view, data, callback);
        } else {
            Utils.setViewEnabled(view, true);
            callback.onPrerequisitesFinish(false);
        }
    }

    public static StateManager getStateManager() {
        return stateManager;
    }

    public static void registerClickListener(String clickKey, Object object,
                                             OnClickListener singleClickListener) {
        // The per-key map is created lazily on the first registration for that key.
        WeakHashMap<Object, OnClickListener> clickListeners = clickListenersByKey.get(clickKey);
        if (clickListeners == null) {
            clickListeners = new WeakHashMap<>();
            clickListenersByKey.put(clickKey, clickListeners);
        }
        clickListeners.put(object, singleClickListener);
    }

    public interface ActionListener {
        void onAuthenticationRequired(ActionCallback ActionCallback);

        void onRestrictedAccessCheckRequired(HashMap<String, Object> data, final ActionCallback ActionCallback);

        void onPasscodeRequired(ActionCallback ActionCallback);

        void onGeoLocationCheckRequired(ActionCallback ActionCallback);

        void onSubscriptionRequired(ActionCallback ActionCallback);
    }

    public interface OnClickListener {
        void onClick(Context context, String clickKey, View clickView,
                     HashMap<String, Object> data, ClickCallback elementClickCallback,
                     String clickUrlKey);
    }

    public interface ClickCallback {
        void isFinished();
    }

    public interface PrerequisitesCallback {
        void onPrerequisitesFinish(Boolean isError);
    }

    public interface ActionCallback {
        void onActionFinished(boolean error);
    }
}
