/*
 * Supplies the default behaviour of a flavor delegation as static methods. Each method takes the
 * delegation (or a dialog) as its first argument. Many return fixed flags or do nothing. Others
 * start API calls through APIManager, and their response handlers write the device id, access and
 * refresh tokens and purchase identifier into the application's settings manager before they
 * notify an OperationCallback. The block at the end forwards alternative method names to the
 * defaults above, so changing a default also changes its alias.
 */
package com.quaravex.nitro.interfaces;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwner;

import com.quaravex.nitro.ArticleState;

import app.codec.CodecHelper;

import com.google.gson.JsonObject;
import com.quaravex.gamesshop.activities.ApiCallbackRouter;
import com.quaravex.gamesshop.activities.ContextApiCallback;
import com.quaravex.gamesshop.activities.DialogAndResultCallback;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.NitroDialog;
import com.quaravex.nitro.NitroDialogBuilder;
import com.quaravex.nitro.analytics.AnalyticPublicationsProvider;
import com.quaravex.nitro.analytics.AnalyticsExtensionsKt;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.api.HttpStatus;
import com.quaravex.nitro.api.PoliceService;
import com.quaravex.nitro.managers.ApplicationManager;
import com.quaravex.nitro.managers.ButtonClickListener;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.RenderableActivity;
import com.quaravex.nitro.templates.RenderableWebView;
import com.quaravex.nitro.tools.DialogUtils;
import com.quaravex.nitro.tools.OperationCallback;
import com.quaravex.nitro.tools.Currency;
import com.quaravex.nitro.tools.TextHelper;
import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONTokener;

import okhttp3.ResponseBody;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Default implementations of the {@link FlavorDelegation} methods.
 */
final public class FlavorDelegateDefaults {

    /**
     * Fixed default: guest login is off no matter what the delegation passed in holds.
     */
    public static boolean isGuestLoginAllowed(FlavorDelegation self) {
        return false;
    }

    public static boolean isPromoBannerShown(FlavorDelegation self) {
        return false;
    }

    public static boolean isSubscriptionAllowed(FlavorDelegation self) {
        return true;
    }

    /**
     * Loads the given URL in the web view as-is.
     */
    public static void loadWebUrl(FlavorDelegation self, RenderableWebView webView, String url) {
        webView.loadUrl(url);
    }

    /**
     * Runs the given action immediately.
     */
    public static void runDirectly(FlavorDelegation self, RenderableActivity renderableActivity, Runnable runnable) {
        runnable.run();
    }

    /**
     * Only logs an error; the context and game are ignored and nothing is shown to the user.
     */
    public static void launchCloudGame(FlavorDelegation self, Context context, HashMap game) {
        CodecHelper.logError("Cloud game isn't supported");
    }

    /**
     * Deliberate no-op hook; the tracking hooks below are empty in the same way.
     */
    public static void onViewModelUpdate(FlavorDelegation self, String page, HashMap pageContent, LifecycleOwner lifecycleOwner) {

    }

    public static void onViewAreaTracked(FlavorDelegation self, HashMap map) {

    }

    /**
     * Reverts the cancellation of the subscription with the given id.
     */
    public static void revertSubscriptionCancellation(FlavorDelegation self, Context context, String id) {
        // The service is chosen from the application's current delegate, not from self:
        // "evtetraPayNg" when PayNg is supported, otherwise "lcm". The subscription id and the
        // channel string "APP" are the call arguments, and the response goes to a
        // ContextApiCallback built with code 1.
        boolean payNgSupported = NitroApplication.instance.getFlavorDelegate().isEvtetraPayNgSupported();
        String serviceName = payNgSupported ? "evtetraPayNg" : "lcm";
        ContextApiCallback callback = new ContextApiCallback(context, 1);
        APIManager.getInstance().performCall(serviceName, "revertCancellation", callback, id, "APP");
    }

    public static void onPageTracked(FlavorDelegation self, HashMap payload, View element) {

    }

    public static void configureButton(FlavorDelegation self, DynamicButton button) {

    }

    public static void onBannerTracked(FlavorDelegation self, HashMap payload, View element) {

    }

    public static void onCardTracked(FlavorDelegation self, HashMap payload, View element) {

    }

    /**
     * The subscription map is ignored; every button gets the same translated subscribe label.
     */
    public static void setSubscribeButtonText(FlavorDelegation self, Button cellButton, HashMap subscription) {
        String subscribeText = LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptions_activity_package_subscribe);
        cellButton.setText(subscribeText);
    }

    /**
     * Shows a non-cancelable dialog that closes the activity, used when the device is rooted.
     *
     * @param activity The activity to show the dialog from
     */
    public static void showRootDetectedDialog(FlavorDelegation self, Activity activity) {
        // The theme wrapper styles the dialog, and the app name is passed as a format argument
        // into the translated title.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AppTheme_AlertDialog_Custom))
                .setTitle(LocalizationManager.getInstance().getTranslatedStringById(R.string.rootDetectedDialog_title, activity.getString(R.string.app_name)));
        builder.setMessage(LocalizationManager.getInstance().getTranslatedStringById(R.string.rootDetectedDialog_message));
        // The only button finishes the activity, and setCancelable(false) blocks back-press and
        // outside-touch dismissal, so leaving the dialog always closes the activity.
        builder.setPositiveButton(LocalizationManager.getInstance().getTranslatedStringById(R.string.rootDetectedDialog_buttonPositive), (dialogInterface, i) -> {
            activity.finish();
        });
        builder.setCancelable(false);

        builder.create().show();
    }

    public static boolean isRootCheckEnabled(FlavorDelegation self) {
        return true;
    }

    public static void openCloudGame(FlavorDelegation self, Context context, HashMap game, View view) {
        CodecHelper.logError("Cloud game isn't supported");
    }

    public static void applyBackButtonColor(FlavorDelegation self, RenderableActivity activity, Object backIcon) {
        Utils.applyColorFilter(R.color.back_button_color, backIcon);
    }

    public static void applyProgressBarColor(FlavorDelegation self, ProgressBar progressBar) {
        Utils.setProgressBarColor(progressBar, R.color.progressBar_indeterminate);
    }

    /**
     * Publishes the search results event when there are results.
     */
    public static void publishSearchResults(FlavorDelegation delegation, String query, HashMap refresh, ArrayList data) {
        // Null or empty data publishes nothing. Otherwise only the result count is sent, for
        // example 12 results give getSearchResultsEvent(query, 12). The refresh map is unused.
        if (!Utils.isNullOrEmpty(data)) {
            AnalyticsExtensionsKt.publish(NitroApplication.instance.getPublicationsProvider().getSearchResultsEvent(query, data.size()));
        }
    }

    /**
     * Stores the device id from the device response.
     */
    public static void handleDeviceIdResponse(FlavorDelegation delegation, OperationCallback onComplete, Call<?> apiCall, HashMap args, Object responseBody, Object responseError, int responseCode) {
        // Success needs a 2xx-style status and a non-null body. The body is cast to JsonObject and
        // converted to a map to read "id".
        if (HttpStatus.isSuccess(responseCode) && responseBody != null) {
            String deviceId = (String) Utils.toHashMap(((JsonObject) responseBody), true).get("id");
            // An empty or missing id is only logged, and neither onSucceeded nor onFailed runs. A
            // status that counts as neither success nor client/server error also leaves the
            // callback uncalled.
            if (!TextUtils.isEmpty(deviceId)) {
                CodecHelper.logDebug("deviceId : " + deviceId);
                NitroApplication.instance.getSettingsManager().deviceId.setValue(deviceId);
                if (onComplete != null) {
                    onComplete.onSucceeded();
                }
            } else {
                CodecHelper.logError("deviceId is empty");
            }
        } else if (HttpStatus.isClientOrServerError(responseCode)) {
            CodecHelper.logError("Failed to get deviceId");
            if (onComplete != null) {
                // The failure map carries this delegation, the status code and the raw error
                // object, so callers can read "httpStatusCode" and "error".
                onComplete.onFailed(new FailureResultMap(delegation, responseCode, responseError));
            }
        }
    }

    /**
     * Stores the tokens from the auth token response.
     */
    public static void handleTokenRefreshResponse(Call<?> apiCall, HashMap args, Object responseBody, Object responseError, int responseCode) {
        // Non-success statuses leave both stored tokens unchanged and notify no one. On success
        // the body is cast to JsonObject and "access_token" is stored first.
        if (HttpStatus.isSuccess(responseCode)) {
            JsonObject body = (JsonObject) responseBody;
            NitroApplication.instance.getSettingsManager().accessToken.setValue(body.get("access_token").getAsString());
            if (body.has("refresh_token")) {
                NitroApplication.instance.getSettingsManager().refreshToken.setValue(body.get("refresh_token").getAsString());
            } else {
                // A response without "refresh_token" publishes a logout event with cause
                // CannotRefreshToken and clears the stored refresh token.
                AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider().getLogoutEvent(AnalyticPublicationsProvider.LogoutCause.CannotRefreshToken));
                NitroApplication.instance.getSettingsManager().refreshToken.setValue(null);
            }
        }
    }

    /**
     * Stores the tokens from the auth token response and notifies the callback.
     */
    public static void handleLoginResponse(OperationCallback onComplete, Call<?> apiCall, HashMap args, Object responseBody, Object responseError, int responseCode) {
        // Same token handling as handleTokenRefreshResponse, with a callback added. Any
        // non-success status calls the no-argument onFailed(), so no error details reach the
        // caller.
        if (HttpStatus.isSuccess(responseCode)) {
            JsonObject body = (JsonObject) responseBody;
            NitroApplication.instance.getSettingsManager().accessToken.setValue(body.get("access_token").getAsString());
            if (body.has("refresh_token")) {
                NitroApplication.instance.getSettingsManager().refreshToken.setValue(body.get("refresh_token").getAsString());
            } else {
                AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider().getLogoutEvent(AnalyticPublicationsProvider.LogoutCause.CannotRefreshToken));
                NitroApplication.instance.getSettingsManager().refreshToken.setValue(null);
            }
            if (onComplete != null) {
                onComplete.onSucceeded();
            }
        } else if (onComplete != null) {
            onComplete.onFailed();
        }
    }

    /**
     * The comparisons use equals on the literals, so missing key or value entries give false
     * instead of throwing.
     */
    public static boolean isOnlineGameContentType(HashMap attribute) {
        return "CONTENT_TYPES".equals(attribute.get("key"))
                && "ONLINE_GAME".equals(attribute.get("value"));
    }

    public static boolean containsGameContentType(Map attributes) {
        // The contentTypes entry is cast to a list of strings without a check; the result is true
        // when "GAME" is one of its entries.
        List<String> types = (List<String>) attributes.get("contentTypes");
        return types.contains("GAME");
    }

    public static void onPurchaseDialogClicked(NitroDialog self, int which, Object myIntent, Library.ClickCallback clickCallback) {
        // -1 is the value of Android's DialogInterface.BUTTON_POSITIVE, so only the positive
        // button dismisses the dialog and clears the stored purchase identifier.
        if (which == -1) {
            self.dismiss();
            // if user clicked on OK, then reset purchaseId
            NitroApplication.instance.getSettingsManager().purchaseIdentifier.setValue(null);
        }
        // The click callback runs for every button, after any dismissal. The intent argument is
        // unused.
        if (clickCallback != null) {
            clickCallback.isFinished();
        }
    }

    /**
     * No-op; openActivityFromIntent only forwards here, so by default it changes nothing about the
     * intent.
     */
    public static void prepareIntent(FlavorDelegation self, Intent intent, Context context, String id, HashMap extras, Class targetClass) {

    }

    /**
     * Shows the result of reverting a subscription cancellation, either as a snackbar or as a dialog.
     */
    public static void handleSubscriptionRevertResponse(Context context, Call<?> apiCall, HashMap args, Object responseBody, Object responseError, int responseCode) {
        // On success the boolean resource custom_snackbar_enabled picks the feedback. The snackbar
        // path also clears purchaseIdentifier, while the dialog path leaves it set. Both paths
        // post "refresh_subscriptions" on the default EventBus.
        if (HttpStatus.isSuccess(responseCode)) {
            if (context.getResources().getBoolean(R.bool.custom_snackbar_enabled)) {
                Utils.showMessageInCurrentActivity(LocalizationManager.getInstance().getTranslatedStringById(R.string.subscription_restore_finished_confirmation_message), R.color.top_snack_bar_success);
                NitroApplication.instance.getSettingsManager().purchaseIdentifier.setValue(null);
                EventBus.getDefault().post(new NitroEvent("refresh_subscriptions"));
            } else {
                Resources resources = NitroApplication.instance.getResources();
                // The dialog body is an HTML page built with the custom font, message size and
                // spacing from resources and the dialog background colour. It has a single close
                // button with code -1 and a DialogAndResultCallback built with code 1.
                NitroDialogBuilder builder = new NitroDialogBuilder(context);
                builder.setTitle(LocalizationManager.getInstance().getTranslatedStringById(R.string.subscription_restore_finished_confirmation_title));
                builder.setTitleSize(String.valueOf(resources.getInteger(R.integer.dialog_title_text_size)));
                builder.setContent(TextHelper.buildHtmlPage(LocalizationManager.getInstance().getTranslatedStringById(R.string.subscription_restore_finished_confirmation_message), NitroApplication.instance.getString(R.string.CUSTOM_FONT), String.valueOf(resources.getInteger(R.integer.dialog_message_text_size)), String.valueOf(resources.getInteger(R.integer.dialog_message_text_spacing)), Utils.getDialogBackgroundHex(context)), 1);
                builder.addButton(-1, LocalizationManager.getInstance().getTranslatedStringById(R.string.dialog_close));
                builder.setDelegate(new DialogAndResultCallback(1));
                builder.setButtonOrientation(NitroDialog.Orientation.HORIZONTAL);
                builder.show();
                EventBus.getDefault().post(new NitroEvent("refresh_subscriptions"));
            }
        } else {
            // Every non-success status gets the same generic alert, shown on the current
            // renderable activity.
            CodecHelper.logError("Failed to revert subscription cancellation");
            DialogUtils.showAlert(R.string.generic_error_title, NitroApplication.getCurrentRenderableActivity(), R.string.cancel_subscription_error_message);
        }
    }

    /**
     * Builds the deep-link URL for a game and passes it to the callback.
     */
    public static void buildDeepLinkUrl(FlavorDelegation self, Context context, String id, Observing callback) {
        // Scheme, host and path prefix all come from string resources, and the id is URL-encoded
        // as the "id" query parameter.
        String scheme = context.getString(R.string.deepLink_scheme_http);
        String host = context.getString(R.string.deepLink_host);
        String pathPrefix = context.getString(R.string.deepLink_prefix_game);
        // substring(1) drops the prefix's first character, so a prefix of "/game" is appended as
        // "game" and Uri.Builder supplies the separating slash.
        String result = new Uri.Builder()
                .scheme(scheme)
                .authority(host)
                .appendEncodedPath(pathPrefix.substring(1))
                .appendQueryParameter("id", id)
                .build()
                .toString();
        // The callback is called synchronously, before this method returns.
        callback.onUpdate(result);
    }

    public static HashSet getEmptySet(FlavorDelegation self) {
        // Each call returns a new mutable set, so callers can add to it.
        return new HashSet<>();
    }

    public static List getEmptyList(FlavorDelegation self) {
        // Returns the shared immutable empty list; calling add on it throws
        // UnsupportedOperationException.
        return Collections.emptyList();
    }

    /**
     * Requests an auth token (fire and forget).
     */
    public static void requestAuthToken(FlavorDelegation self) {
        // Passes null to the body builder, so no stored refresh token goes into this request. The
        // result is handled by handleTokenRefreshResponse, and no caller is told the outcome.
        APIManager.getInstance().performCall("police", "postAuthToken", (call, headers, body, error, status) -> handleTokenRefreshResponse(call, headers, body, error, status), APIManager.getInstance().getRequestBodyHashMap(null));
    }

    /**
     * Requests an auth token with callback.
     */
    public static void requestAuthTokenWithCallback(FlavorDelegation self, OperationCallback callback) {
        // Same request as requestAuthToken, but the response goes to an ApiCallbackRouter built
        // with code 1, which holds the caller's callback.
        APIManager.getInstance().performCall("police", "postAuthToken", new ApiCallbackRouter(callback, 1), APIManager.getInstance().getRequestBodyHashMap(null));
    }

    /**
     * Synchronously refreshes the auth token.
     *
     * @return The HTTP status code of the refresh call, 501 if the call failed
     */
    public static int refreshAuthTokenSync(FlavorDelegation self) {
        // 501 is returned only when an exception happens before a response arrives. Any non-200
        // status is returned unchanged and leaves the stored tokens as they were.
        int statusCode = 501;
        try {
            String refreshToken = NitroApplication.instance.getSettingsManager().refreshToken.getValue();
            // execute() blocks the thread. On Android's main thread it throws
            // NetworkOnMainThreadException, which the catch below turns into a 501 return.
            Response<ResponseBody> response = ((PoliceService) APIManager.getInstance().getService("police"))
                    .postAuthToken(APIManager.getInstance().getRequestBodyHashMap(refreshToken)).execute();
            statusCode = response.code();
            if (statusCode == 200) {
                // The body text is parsed with JSONTokener, turned back into a string and read by
                // Gson as a JsonObject. A missing "refresh_token" clears the stored one without
                // the logout event the async handler publishes.
                JsonObject body = Utils.gson.fromJson(new JSONTokener(response.body().string()).nextValue().toString(), JsonObject.class);
                NitroApplication.instance.getSettingsManager().accessToken.setValue(body.get("access_token").getAsString());
                if (body.has("refresh_token")) {
                    NitroApplication.instance.getSettingsManager().refreshToken.setValue(body.get("refresh_token").getAsString());
                } else {
                    NitroApplication.instance.getSettingsManager().refreshToken.setValue(null);
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed. If parsing fails after a 200 response,
            // statusCode is already 200, so 200 is returned even though no token was stored.
            CodecHelper.logErrorWithThrowable(e.getMessage(), e);
        }
        return statusCode;
    }

    /**
     * Returns the default failed view with the "failed to load" text.
     */
    public static View createFailedView(FlavorDelegation self, Refreshable refreshable, Runnable runnable) {
        // The view comes from the delegation's getDefaultFailedView; only its error_refresh_text
        // label is replaced here. A null view is returned as is.
        View failedView = self.getDefaultFailedView(refreshable, runnable);
        if (failedView != null) {
            ((TextView) failedView.findViewById(R.id.error_refresh_text))
                    .setText(LocalizationManager.getInstance().getTranslatedStringById(R.string.failed_to_load_the_data));
        }
        return failedView;
    }

    /**
     * Inflates the refresh-failed view; the refresh button is only shown when there is an action to run.
     */
    public static View createDefaultFailedView(FlavorDelegation self, Refreshable refreshable, Runnable runnable) {
        // The refreshable's view is passed as parent only for layout parameters; attachToRoot is
        // false, so the caller must add the returned view itself.
        ViewGroup refreshView = (ViewGroup) refreshable.getRefreshView();
        View view = LayoutInflater.from(NitroApplication.instance).inflate(R.layout.renderable_refresh_failed, refreshView, false);
        if (view != null) {
            View refreshButton = (ImageButton) view.findViewById(R.id.refresh_button);
            // With no runnable the refresh button is GONE, so no retry is offered. Otherwise a
            // ButtonClickListener built with the refresh view and code 2 runs the runnable on
            // click.
            if (runnable != null) {
                refreshButton.setVisibility(View.VISIBLE);
                refreshButton.setOnClickListener(new ButtonClickListener(refreshView, 2, runnable));
            } else {
                refreshButton.setVisibility(View.GONE);
            }
        }
        return view;
    }

    public static String getDeveloperDetailsId(FlavorDelegation self) {
        // null is passed as the fallback for when the resource is not found.
        return Utils.getStringResourceOrDefault("structure_developer_details_id", null);
    }

    /**
     * Fetches the device id from the games gateway.
     */
    public static void fetchDeviceInfo(FlavorDelegation self, OperationCallback onCompletionCallback) {
        // A missing or empty gateway key shows an internal-server-error message and returns early,
        // without calling the completion callback.
        String gatewayKey = NitroApplication.instance.getSettingsManager().getGatewayKey("gatewayGames");
        if (TextUtils.isEmpty(gatewayKey)) {
            ApplicationManager.showMessage(R.string.consumerDescription_INTERNAL_SERVER_ERROR);
            CodecHelper.logError("gatewayKey is null");
            return;
        }
        // The gateway key and the JVM's "http.agent" user-agent property are the call arguments.
        // The response goes to handleDeviceIdResponse, which stores the id and notifies the
        // callback.
        APIManager.getInstance().performCall("gatewayGames", "device",
                (call, headers, body, error, status) -> handleDeviceIdResponse(self, onCompletionCallback, call, headers, body, error, status), gatewayKey, System.getProperty("http.agent"));
    }

    public static Drawable getDialogBackground(FlavorDelegation self, Dialog dialog) {
        // Reads the background of the dialog window's decor view, so the dialog must already have
        // a window.
        return dialog.getWindow().getDecorView().getBackground();
    }

    public static Locale createLocale(FlavorDelegation self, String language) {
        // The Locale(String) constructor uses the whole string as the language code and does not
        // parse it as a language tag.
        return new Locale(language);
    }

    public static Locale getLocaleOrDefault(FlavorDelegation self, Locale localeOrNull, String languageTag) {
        // A non-null locale is returned unchanged. A null locale is replaced by one built from
        // languageTag through the same language-only constructor, so "en-US" does not become
        // language "en" with region "US".
        return localeOrNull == null ? new Locale(languageTag) : localeOrNull;
    }

    public static boolean isInAppReviewEnabled(FlavorDelegation self) {
        return false;
    }

    public static HashMap getSubscriptionTypes(FlavorDelegation self) {
        return NitroApplication.instance.getSettingsManager().subscriptionTypes.getValue();
    }

    public static String getCancelButtonText(FlavorDelegation self) {
        return LocalizationManager.getInstance().getTranslatedStringById(R.string.dialog_cancel);
    }

    /**
     * Returns the id of the first active subscription that covers online games
     * or has a contingent with an amount of 0, or null if there is none.
     */
    public static String findEligibleSubscriptionId(FlavorDelegation self) {
        // A null map of active subscriptions means nothing is eligible. Entries are visited in
        // HashMap iteration order, so "first" does not follow insertion order.
        HashMap<String, HashMap<String, Object>> subscriptions = NitroApplication.instance.getSettingsManager().activeSubscriptions.getValue();
        if (subscriptions == null) {
            return null;
        }
        for (Map.Entry<String, HashMap<String, Object>> entry : subscriptions.entrySet()) {
            Map subscription = entry.getValue();
            Object subscriptionType = subscription.get("subscriptionType");
            String id = (String) subscription.get("id");
            boolean isOnlineGame = false;
            if (subscriptionType != null) {
                Object attributes = ((Map) subscriptionType).get("attributes");
                if (attributes != null) {
                    // Any one attribute with key CONTENT_TYPES and value ONLINE_GAME makes the
                    // subscription eligible at once, before its contingents are looked at.
                    for (Object attribute : (List) attributes) {
                        if (isOnlineGameContentType((HashMap) attribute)) {
                            isOnlineGame = true;
                            break;
                        }
                    }
                }
            }
            if (isOnlineGame) {
                return id;
            }
            Object contingents = subscription.get("contingents");
            if (contingents == null) {
                continue;
            }
            Collection contingentList = (List) contingents;
            Predicate<Object> contingentFilter = item -> containsGameContentType((Map) item);
            Object match = null;
            // Only the first contingent whose contentTypes includes "GAME" is checked. A later
            // GAME contingent with amount 0 is never considered.
            for (Object contingent : contingentList) {
                if (contingentFilter.test(contingent)) {
                    match = contingent;
                    break;
                }
            }
            Map contingent = (Map) match;
            if (contingent != null) {
                // The amount goes through String.valueOf and then Integer.parseInt, so both 0 and
                // "0" match; 5 moves on to the next subscription.
                if (Integer.parseInt(String.valueOf(contingent.get("amount"))) == 0) {
                    return id;
                }
            }
        }
        return null;
    }

    public static boolean isCookieConsentRequired(FlavorDelegation self) {
        return false;
    }

    public static void onStart(FlavorDelegation self) {

    }

    /**
     * Fills the cell title and formatted price of a single purchase option.
     */
    public static void fillSinglePurchaseCell(FlavorDelegation self, HashMap cell) {
        // The amount and currency are found by searching the cell's nested maps. new BigDecimal
        // throws if the amount is missing or not numeric. The formatted price is stored under
        // "cellButton".
        cell.put("cellTitle", LocalizationManager.getInstance().getTranslatedStringById(R.string.paymentOptionsDialog_singlePurchase));
        String amount = Utils.findStringRecursive("amount", cell);
        String currency = Utils.findStringRecursive("currency", cell);
        cell.put("cellButton", Utils.formatPrice(new BigDecimal(amount), Currency.valueOfSafe(currency)));
    }

    /**
     * An article is available when it has prices and its release date has passed.
     */
    public static boolean isArticleAvailable(FlavorDelegation self, HashMap article) {
        // All conditions must hold: available for the device, flagged available, a "prices" key,
        // and a "releaseDate" that parses and lies strictly before now. A missing or unparsable
        // release date, or one in the future, leaves the article unavailable.
        boolean active = ArticleState.isAvailableForDevice(article);
        boolean available = false;
        if (active && ArticleState.isFlaggedAvailable(article) && article.containsKey("prices")) {
            Date releaseDate;
            // The date is parsed only when the key exists, because && stops at the first false
            // check.
            boolean released = article.containsKey("releaseDate")
                    && (releaseDate = Utils.parseDateTime((String) article.get("releaseDate"))) != null
                    && releaseDate.getTime() < System.currentTimeMillis();
            if (released) {
                available = true;
            }
        }
        return available;
    }

    public static boolean isArticleEnabled(FlavorDelegation self, HashMap article) {
        // Goes through the delegation's isArticleAvailable instead of calling the static default
        // directly.
        return self.isArticleAvailable(article);
    }

    public static boolean isPackageCellInteractable(FlavorDelegation self) {
        return true;
    }

    public static boolean isSinglePurchaseAlwaysFirst(FlavorDelegation self) {
        return false;
    }

    public static boolean isLegacyPaymentEnabled(FlavorDelegation self) {
        return false;
    }

    /**
     * The signatures of downloaded APKs are checked before they are installed.
     */
    public static boolean isSignatureVerificationEnabled(FlavorDelegation self) {
        // Signature checks of downloaded APKs are on by default.
        return true;
    }

    /**
     * Only active subscriptions count.
     */
    public static boolean includeInactiveSubscriptions(FlavorDelegation self) {
        return false;
    }

    // The defaults above under the names FlavorDelegate calls them by.

    public static void openActivityFromIntent(FlavorDelegation self, Intent intent, Context context, String id, HashMap extras, Class targetClass) {
        prepareIntent(self, intent, context, id, extras, targetClass);
    }

    public static String getUpgradeSubscriptionId(FlavorDelegation self) {
        return findEligibleSubscriptionId(self);
    }

    public static void onSubscriptionsLoaded(FlavorDelegation self) {
        // Forwards to onStart, which is empty by default, so loading subscriptions triggers
        // nothing extra.
        onStart(self);
    }

    public static void loadRenderableWebView(FlavorDelegation self, RenderableWebView webView, String url) {
        loadWebUrl(self, webView, url);
    }

    public static void showCloudGameUnsupported(FlavorDelegation self, Context context, HashMap game) {
        launchCloudGame(self, context, game);
    }

    public static void showCloudGameUnsupportedView(FlavorDelegation self, Context context, HashMap game, View view) {
        openCloudGame(self, context, game, view);
    }

    public static void onEventTracked(FlavorDelegation self, HashMap map) {
        onViewAreaTracked(self, map);
    }

    /**
     * Returns the HTTP status code from refreshAuthTokenSync, not a token; 501 means the call
     * threw an exception.
     */
    public static int getClientTokenSync(FlavorDelegation self) {
        return refreshAuthTokenSync(self);
    }
}
