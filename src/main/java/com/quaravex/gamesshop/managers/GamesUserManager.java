/*
 * Game-shop user manager built on UserManager, created once and lazily. It fills the local article
 * store from the paged wallet, decides when the rate-the-app popup may appear, and handles the
 * promo, activation and GDPR popup buttons. Wallet pages are requested after the base user data;
 * each stored article is announced on the EventBus, and a full page triggers the next request.
 * Rate-the-app state lives in SettingsManager as a first-trigger timestamp and a play counter,
 * which triggers increment and an expired window or a negative answer reset. The spending-limit
 * and article-payment flows each show a web view in a dialog and forward its cancel, failure or
 * success map to the caller's callback.
 */
package com.quaravex.gamesshop.managers;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;


import app.codec.CodecHelper;

import com.google.gson.JsonObject;
import com.quaravex.gamesshop.activities.NetworkErrorActivity;
import com.quaravex.gamesshop.activities.SplashActivity;
import com.quaravex.gamesshop.analytics.GamesPublicationsProvider;
import com.quaravex.gamesshop.analytics.GamesPublicationsProviderKt;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.NitroDialog;
import com.quaravex.nitro.NitroDialogBuilder;
import com.quaravex.nitro.analytics.AnalyticsExtensionsKt;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.api.HttpStatus;
import com.quaravex.nitro.api.LcmUrlBuilder;
import com.quaravex.nitro.event.ArticleStateUpdateEvent;
import com.quaravex.nitro.interfaces.Observing;
import com.quaravex.nitro.managers.DataManager;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.managers.SettingsManager;
import com.quaravex.nitro.managers.UserManager;
import com.quaravex.nitro.managers.SubscribeCallbacks;
import com.quaravex.nitro.managers.GameTypeHelper;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.templates.RenderableWebView;
import com.quaravex.nitro.templates.WebViewClientDelegate;
import com.quaravex.nitro.tools.Property;
import com.quaravex.nitro.tools.Utils;
import com.quaravex.nitro.tools.DialogUtils;
import com.quaravex.nitro.tools.TextHelper;


import de.o2.android.app.games.R;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;


import org.greenrobot.eventbus.EventBus;

public class GamesUserManager extends UserManager {

    public static final String CONFIG_PUSH_OPT_IN_INTERVALS = "pushOptInIntervals";
    public static final String CONFIG_PUSH_OPT_IN_POPUP_DELAY = "pushOptInPopupDelay";
    public static final String CONFIG_MAX_USER_ACTION_COUNT = "maxUserActionsCount";
    public static final String CONFIG_OPEN_GAME_IN_TRUSTED_WEB = "openGameInTrutedWeb";
    public static final String CONFIG_SPENDING_LIMIT_ENABLED = "spendingLimitEnabled";
    public static final String CONFIG_SHOW_NEW_OFFER_POPUP = "showNewOfferPopup";
    public static final String CONFIG_DONT_APPEND_PRICE_WHILE_DISPLAY_SUBSCRIPTION = "dontAppendPriceWhileDisplaySubscription";

    public static final String SHOW_ACTIVATION_POPUP = "showActivationPopup";
    public static final String OFFER_SPENDING_LIMIT = "offerSpendingLimit";
    public static final String SINGLE_PURCHASE_MAX_COUNT = "singlePurchaseMaxCount";
    public static final String SINGLE_PURCHASE_COUNT = "singlePurchaseCount";

    /**
     * Page size for wallet requests: it is sent as the limit parameter and compared with each
     * page's size to decide whether another page is fetched.
     */
    public static final int DEFAULT_WALLET_LIMIT = 50;

    public static final String POPUP_KEY_PUSH_OPT_IN = "pushOptInPopup";
    public static final String POPUP_KEY_NEW_OFFER_POPUP = "newOfferPopup";

    /**
     * SettingsManager key for the number of rate-the-app triggers counted since the stored
     * first-trigger timestamp. It is reset to 0 when that window expires and when the popup is
     * declined.
     */
    private static final String GAMES_PLAYED_COUNT = "gamesPlayedCount";
    /**
     * Key into the rate-the-app show conditions that holds the minimum number of counted plays.
     */
    private static final String CONDITION_GAME_PLAYS = "gamePlays";

    /**
     * volatile, so a thread that reads it outside the lock in getGamesInstance sees a fully
     * constructed instance.
     */
    private static volatile GamesUserManager sInstance = null;

    /**
     * Creates the single instance lazily. The second null check inside the lock stops two threads
     * that both saw null from each creating an instance. UserManager.getInstance() (a final static,
     * so it is not hidden here) hands out the same instance once this one exists.
     */
    public static GamesUserManager getGamesInstance() {
        if (sInstance == null) {
            synchronized (GamesUserManager.class) {
                if (sInstance == null) {
                    sInstance = new GamesUserManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * Runs the button's action list only when succeeded is true. buttonData must be a HashMap, and
     * an actions entry that is missing or not a List is ignored.
     */
    public static void handlePromoPopupAction(Object buttonData, Context context, Boolean succeeded) {
        if (succeeded) {
            Object buttonActions = ((HashMap) buttonData).get("actions");

            if (buttonActions instanceof List) {
                Library.applyCheckedStates(context, (List) buttonActions);
            }
        }
    }

    /**
     * Applies the button's actions with no subscription check, unlike the promo popup; an actions
     * entry that is not a List does nothing.
     */
    public void gdprPopupPositiveButtonClick(final Context context, final Object buttonData) {
        Object buttonActions = ((HashMap) buttonData).get("actions");

        if (buttonActions instanceof List) {
            Library.applyCheckedStates(context, (List) buttonActions);
        }
    }

    /**
     * Ignores both arguments and only asks, through the EventBus, for subscriptions to be
     * refreshed.
     */
    public void activationPopupPositiveButtonClick(final Context context, final Object buttonData) {
        EventBus.getDefault().post(new NitroEvent("refresh_subscriptions"));
    }

    public void promoPopupPositiveButtonClick(final Context context, final Object buttonData) {
        // The observer holds buttonData and context, so the promo actions run each time a
        // subscribed value of true reaches it.
        Observing<Boolean> subscribedObserver = subscribed -> handlePromoPopupAction(buttonData, context, subscribed);
        // The current value is passed on at once, and every later one as it is observed (a value
        // is never null here: handlePromoPopupAction unboxes it).
        Boolean currentlySubscribed = NitroApplication.instance.getSettingsManager().subscribed.getValue();
        NitroApplication.instance.getSettingsManager().subscribed.addObserver(this, EnumSet.of(Property.ObserverFlag.UPDATED), subscribedObserver);
        if (currentlySubscribed != null) subscribedObserver.onUpdate(currentlySubscribed);
    }

    /**
     * Fetches user wallet's contents and stores them in the local database; then notifies changes via event-bus
     *
     * @param offset the articles' list offset. Pass 0 initially and on refresh
     */
    public void fetchWallet(final int offset) {
        // Asks the structure service for the wallet node named by structure_my_wallet_id, with the
        // page parameters built below; the lambda handles the response.
        APIManager.getInstance().performCall("structure", "structure", (apiCall, params, result, callback, requestStatus) -> {
            // A failed or empty response is only logged: walletItemsCount keeps its old value and
            // nothing is stored.
            if (HttpStatus.isFailedOrEmpty(requestStatus, result)) {
                CodecHelper.logDebugFormatted("No wallet: %s", requestStatus);
            } else {
                try {
                    ArrayList<HashMap<String, Object>> walletItems;
                    // The data object is read from the first child of the first child. If that
                    // path is missing, the exception goes to the outer catch and the page is
                    // dropped with a warning; the fallback is not tried.
                    JsonObject resultData = ((JsonObject) result)
                            .get("substructure")
                            .getAsJsonArray().get(0).getAsJsonObject()
                            .get("substructure")
                            .getAsJsonArray().get(0).getAsJsonObject()
                            .get("data")
                            .getAsJsonObject();

                    try {
                        walletItems = Utils.toHashMapList(resultData.get("wallet").getAsJsonArray());
                    } catch (Exception e) {
                        // Fallback layout, used when data has no wallet array: the first child of
                        // the second child under the first node.
                        walletItems = Utils.toHashMapList(
                                ((JsonObject) result)
                                        .get("substructure")
                                        .getAsJsonArray().get(0).getAsJsonObject()
                                        .get("substructure")
                                        .getAsJsonArray().get(1).getAsJsonObject()
                                        .get("substructure")
                                        .getAsJsonArray().get(0).getAsJsonObject()
                                        .get("data")
                                        .getAsJsonObject()
                                        .get("wallet")
                                        .getAsJsonArray());
                    }

                    // An empty or missing list posts the count of earlier pages (0 on the first),
                    // stores nothing and requests no further page.
                    if (walletItems == null || walletItems.isEmpty()) {
                        GamesSettingsManager.getInstance().walletItemsCount.postValue(offset);
                    } else {
                        // Posts the running total: items on earlier pages plus this page's size.
                        GamesSettingsManager.getInstance().walletItemsCount.postValue(offset + walletItems.size());
                        EventBus eventBus = EventBus.getDefault();

                        // Each item is normalized before it is stored and announced, so
                        // ArticleStateUpdateEvent listeners receive the normalized map.
                        for (HashMap<String, Object> walletItem : walletItems) {
                            ArticleHelper.normalizeArticle(walletItem);
                            DataManager.getInstance().storeArticle(walletItem);
                            eventBus.post(new ArticleStateUpdateEvent(walletItem));
                        }

                        // a full page means more items may follow
                        if (walletItems.size() == DEFAULT_WALLET_LIMIT) {
                            // Example with 120 items: offset 0 gets 50 and posts 50, offset 50
                            // gets 50 and posts 100, and offset 100 gets 20, posts 120 and stops.
                            // With exactly 100 items the third page comes back empty and the count
                            // stays at 100.
                            fetchWallet(offset + DEFAULT_WALLET_LIMIT);
                        }
                    }
                } catch (Exception e) {
                    // Any parse or store exception ends the chain: later pages are not requested,
                    // and items stored before the exception stay stored.
                    CodecHelper.logWarningFormatted("Exception while parsing wallet: %s", e);
                }
            }
        }, Utils.buildRootKey(getApplicationContext().getString(R.string.structure_my_wallet_id)), true,
                APIManager.getCustomParamsForService("structure", new HashMap<String, String>() {
                    {
                        // Page window: limit is always DEFAULT_WALLET_LIMIT, and offset is the
                        // value this call received.
                        put("omitCache", "true");
                        put("limit", String.valueOf(DEFAULT_WALLET_LIMIT));
                        put("offset", String.valueOf(offset));
                    }
                }));
    }

    private List<HashMap<String, Object>> getPlayableArticles() {
        return DataManager.getInstance().getArticlesByState(GameArticleState.INSTALLED);
    }

    @Override
    public void onSignedInChanged(Boolean isSignedIn) {
        // Only an explicit false clears the local database; null leaves it. Clearing happens
        // before the base class reacts.
        if (isSignedIn != null && !isSignedIn) {
            DataManager.getInstance().clearDatabase();
        }

        super.onSignedInChanged(isSignedIn);
    }

    @Override
    public void fetchUserData() {
        // The base user data is fetched first, then the wallet from its first page.
        super.fetchUserData();

        fetchWallet(0);
    }

    @Override
    public String getSubscriptionUpgradePopUpKey(HashMap<String, Object> userAction) {
        // Online games get their own upgrade popup key; every other action uses the default key.
        return GameTypeHelper.isOnlineGame(userAction) ? "subscriptionUpgradePopupOnlineGame" : "subscriptionUpgradePopup";
    }

    @Override
    public boolean checkActivityForRateTheAppPopUp() {
        // The popup is blocked while the current activity is a NetworkErrorActivity or a
        // SplashActivity, or a subclass of either. A null activity matches neither, so the method
        // returns true.
        Activity activity = NitroApplication.getCurrentActivity();

        ArrayList<Class> activitiesToSkipPopup = new ArrayList<Class>() {{
            add(NetworkErrorActivity.class);
            add(SplashActivity.class);
        }};

        for (Class activityToSkip :
                activitiesToSkipPopup) {
            if (activityToSkip.isInstance(activity)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean areRateTheAppPopupConditionsMet() {
        boolean showPopup = false;

        HashMap<String, Object> popupConfigs = getPopupConfigurations("rateTheAppPopup");
        Integer popupShowCount = getPopupShowCount("rateTheAppPopup");
        // timesToShow and the condition values go through String.valueOf before parsing, so each
        // must be present as a number or its text. A missing value becomes "null", and the parse
        // throws NumberFormatException.
        int timesToShowValue = Integer.valueOf(String.valueOf(popupConfigs.get("timesToShow")));
        // A popup that was never shown counts as below the limit.
        if (popupShowCount == null || popupShowCount < timesToShowValue) {
            HashMap<String, Object> showValue = getRateTheAppPopupShowConditions();
            int gamePlaysCount = Integer.valueOf(String.valueOf(showValue.get(CONDITION_GAME_PLAYS)));
            Long firstRateTheAppTimestamp = (Long) SettingsManager.fetchValue("firstTimeRateTheAppConditionTriggered", true);
            Integer gamesPlayedCount = (Integer) SettingsManager.fetchValue(GAMES_PLAYED_COUNT, true);
            if (firstRateTheAppTimestamp == null || gamesPlayedCount == null) {
                // With no first trigger or no stored count, the popup shows only when the required
                // play count is 0.
                showPopup = gamePlaysCount == 0;
            } else {
                int withinDays = Integer.parseInt(String.valueOf(showValue.get("withinDays")));
                // toDays truncates, so 7 days and 23 hours count as 7 days.
                int daysPassedAfterFirstRateTheApp = (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - firstRateTheAppTimestamp);
                // Example: gamePlays 5, withinDays 7, 6 counted plays and a first trigger 3 days
                // ago give 6 >= 5 and 3 <= 7, so the popup shows; at 8 days it does not.
                if (gamesPlayedCount >= gamePlaysCount &&
                        daysPassedAfterFirstRateTheApp <= withinDays) {
                    showPopup = true;
                }
            }

        }

        return showPopup;
    }

    @Override
    public void onRateTheAppPopupConditionTriggered() {
        // While the popup is disabled nothing is recorded: neither the timestamp nor the count
        // changes.
        if (!NitroApplication.instance.getSettingsManager().isRateTheAppPopupEnabled()) {
            return;
        }

        Long firstRateTheAppTimestamp = (Long) SettingsManager.fetchValue("firstTimeRateTheAppConditionTriggered", true);
        // The first trigger starts the window, and the increment below counts this trigger.
        if (firstRateTheAppTimestamp == null) {
            SettingsManager.storeValue("firstTimeRateTheAppConditionTriggered", System.currentTimeMillis(), true);
        } else {
            HashMap<String, Object> showValue = getRateTheAppPopupShowConditions();
            int withinDays = Integer.parseInt(String.valueOf(showValue.get("withinDays")));
            int daysPassedAfterFirstRateTheApp = (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - firstRateTheAppTimestamp);
            // An expired window restarts at the current time with the count cleared, so this
            // trigger is the first one counted in the new window. Example: with withinDays 7 and a
            // first trigger 10 days ago, both values are reset before the increment.
            if (daysPassedAfterFirstRateTheApp > withinDays) {
                SettingsManager.storeValue("firstTimeRateTheAppConditionTriggered", System.currentTimeMillis(), true);
                SettingsManager.storeValue(GAMES_PLAYED_COUNT, 0, true);
            }
        }

        SettingsManager.incrementValue(GAMES_PLAYED_COUNT, true);
    }

    @Override
    public void onRateTheAppPopupPositiveButtonClick() {
        super.onRateTheAppPopupPositiveButtonClick();

        // Nothing opens when no activity is current.
        Context context = NitroApplication.getCurrentActivity();
        if (context != null) {
            String appId = context.getString(R.string.app_id_in_google_play);
            // The market: scheme targets an installed store app, using the package id from
            // app_id_in_google_play.
            Uri uri = Uri.parse("market://details?id=" + appId);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the store activity off the back stack once the user leaves it, and
            // NEW_DOCUMENT with MULTIPLE_TASK opens it in a task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // no store app installed, fall back to the browser
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
            }
        }
    }

    @Override
    public void onRateTheAppPopupNegativeButtonClick() {
        super.onRateTheAppPopupNegativeButtonClick();
        // Declining resets the play count, so the plays condition must be met again from zero. The
        // first-trigger timestamp is kept.
        SettingsManager.storeValue(GAMES_PLAYED_COUNT, 0, true);
    }

    public void subscribeToNewsletter() {
        // Fires the call without handling its result.
        APIManager.getInstance().performCall("gatewayGames", "sendNewsletter");
    }

    public void subscribeFromOverlayPopup() {
        // Uses the current renderable activity and does not force the popup.
        subscribeFromOverlayPopup(NitroApplication.getCurrentRenderableActivity(), false);
    }

    public void subscribeFromOverlayPopup(final Context context, boolean isForced) {
        HashMap<String, HashMap<String, Object>> popupsConfigurations = GamesSettingsManager.getInstance().popupsConfigurations.getValue();

        // Without loaded popup configurations, no popup is shown.
        if (popupsConfigurations == null) {
            return;
        }
        HashMap<String, Object> popupConfigs = popupsConfigurations.get("promoPopup");
        // promoPopup must be in the configurations. Its subscriptionTypeId is both the analytics
        // label and the id of the subscription requested.
        final String subscriptionTypeId = String.valueOf(popupConfigs.get("subscriptionTypeId"));

        // A negative answer is only reported to analytics. A positive answer is reported and
        // starts the subscription, and its success leads to the activation popup.
        GamesUserManager.getInstance().showPopup(context, "promoPopup", isForced, new UserManager.PopupClickCallback() {
            @Override
            public void onNegativeButtonClick(NitroDialog dialog) {
                AnalyticsExtensionsKt.publish(GamesPublicationsProviderKt.getGamesPublicationProvider().getSubTeaserPopupResponseEvent(subscriptionTypeId,
                        GamesPublicationsProvider.TeaserPopupResponse.Negative));
            }

            @Override
            public void onPositiveButtonClick(NitroDialog dialog) {
                AnalyticsExtensionsKt.publish(GamesPublicationsProviderKt
                        .getGamesPublicationProvider()
                        .getSubTeaserPopupResponseEvent(
                                subscriptionTypeId,
                                GamesPublicationsProvider.TeaserPopupResponse.Positive));

                subscribe(NitroApplication.getCurrentRenderableActivity(), new HashMap<String, Object>() {
                    {
                        put("id", subscriptionTypeId);
                    }
                }, new UserManager.SubscribeCallback() {
                    @Override
                    public final void onCancelled() {
                        SubscribeCallbacks.notifySubscribeCallback(this);
                    }

                    @Override
                    public void onSubscribeFailed(String error) {
                        Context appContext = NitroApplication.instance;

                        // The error text is wrapped in an HTML page with the app's dialog font,
                        // text size, spacing and the background colour for context. It is then
                        // shown in a dialog whose only button is close.
                        String content = TextHelper.buildHtmlPage(
                                error,
                                appContext.getString(R.string.CUSTOM_FONT),
                                String.valueOf(appContext.getResources().getInteger(R.integer.dialog_message_text_size)),
                                String.valueOf(appContext.getResources().getInteger(R.integer.dialog_message_text_spacing)),
                                Utils.getDialogBackgroundHex(context)
                        );

                        NitroDialogBuilder dialogBuilder = new NitroDialogBuilder(NitroApplication.getCurrentRenderableActivity());
                        dialogBuilder.title = LocalizationManager.getInstance().getTranslatedStringById(R.string.errorDialog_subscriptionFailedTitle);
                        dialogBuilder.titleTextSize = String.valueOf(appContext.getResources().getInteger(R.integer.dialog_title_text_size));
                        dialogBuilder.setContent(content, 1);
                        dialogBuilder.addButton(DialogInterface.BUTTON_NEGATIVE, LocalizationManager.getInstance().getTranslatedStringById(R.string.dialog_close));
                        // The single button dismisses the dialog; nothing else follows the
                        // failure.
                        dialogBuilder.delegate = (buttonDialog, which, buttonData, callback) -> buttonDialog.dismiss();
                        dialogBuilder.orientation = NitroDialog.Orientation.HORIZONTAL;
                        dialogBuilder.show();
                    }

                    @Override
                    public void onSubscribeSucceeded(final String subscriptionId, String details) {
                        // Shared by both activation answers, so both end with a subscriptions
                        // refresh on the EventBus; on refusal, refundSubscription receives it.
                        Library.ActionCallback actionCallback = new Library.ActionCallback() {
                            @Override
                            public void onActionFinished(boolean b) {
                                EventBus.getDefault().post(new NitroEvent("refresh_subscriptions"));
                            }
                        };

                        showActivationPopup(NitroApplication.getCurrentRenderableActivity(), new ActivationPopupClickCallback() {
                            @Override
                            public void onPositiveButtonClicked() {
                                actionCallback.onActionFinished(true);
                            }

                            @Override
                            public void onNegativeButtonClicked() {
                                ((GamesApplicationManager) NitroApplication.instance.getApplicationManager())
                                        .refundSubscription(context, subscriptionId, actionCallback);
                            }
                        });
                    }

                    @Override
                    public void onLoginFailed(String error) {
                        // Login failures are shown by the application manager's dialog, using the
                        // context the popup was opened with.
                        GamesApplicationManager.getInstance().showLoginFailedDialog(error, context);
                    }
                });
            }
        });
    }

    public void showSpendingLimitView() {
        // No callback is given, so results are only logged.
        showSpendingLimitView(NitroApplication.getCurrentRenderableActivity(), null);
    }

    public void showSpendingLimitView(Context context, SpendingLimitCallback spendingLimitCallback) {
        Dialog dialog = new Dialog(context, R.style.WebDialog);

        String url = LcmUrlBuilder.buildLimitConfigUrl();
        // An empty limit-config URL returns without showing anything or calling the callback.
        if (TextUtils.isEmpty(url))
            return;

        RenderableWebView renderableWebView = (RenderableWebView) LayoutInflater.from(context).inflate(R.layout.renderable_web_view, null);

        APIManager.getInstance().performWebViewCall(renderableWebView, url, new WebViewClientDelegate() {
            @Override
            public void onCanceled(String s, HashMap<String, Object> hashMap) {
                dialog.dismiss();
                if (spendingLimitCallback != null) {
                    spendingLimitCallback.onCanceled(hashMap);
                }

                CodecHelper.logInfo("showSpendingLimitView onCanceled %s1 ", s);
            }

            @Override
            public void onFailed(String s, HashMap<String, Object> hashMap) {
                dialog.dismiss();
                if (spendingLimitCallback != null) {
                    spendingLimitCallback.onFailed(hashMap);
                }
                CodecHelper.logInfo("showSpendingLimitView onFailed %s1 ", s);
            }

            @Override
            public void onSuccess(String s, HashMap<String, Object> hashMap) {
                dialog.dismiss();
                if (spendingLimitCallback != null) {
                    spendingLimitCallback.onSucceeded(hashMap);
                }

                CodecHelper.logInfo("showSpendingLimitView onSuccess %s1 ", s);
            }
        });

        dialog.setContentView(renderableWebView);
        // Covers the user cancelling the dialog, for example with back. The callback then gets an
        // empty map, because there is no web result.
        dialog.setOnCancelListener(dialog1 -> {
            if (spendingLimitCallback != null) {
                spendingLimitCallback.onCanceled(new HashMap<>());
            }
        });

        // Shown over the current renderable activity, which need not be the context the dialog was
        // built with.
        DialogUtils.showDialog(dialog, NitroApplication.getCurrentRenderableActivity(), true);
    }

    /**
     * Same web-dialog flow as showSpendingLimitView, for articleId with productId. The callback is
     * called without a null check, so it must be non-null. No cancel listener is set, so
     * cancelling the dialog with back reports nothing.
     */
    public void verifyArticlePayment(Context context, String articleId, String productId, WebArticlePaymentCallback webArticlePaymentCallback) {
        Dialog dialog = new Dialog(context, R.style.WebDialog);

        String url = LcmUrlBuilder.buildArticlePaymentUrl(articleId, productId);
        if (TextUtils.isEmpty(url))
            return;

        RenderableWebView renderableWebView = (RenderableWebView) LayoutInflater.from(context).inflate(R.layout.renderable_web_view, null);

        APIManager.getInstance().performWebViewCall(renderableWebView, url, new WebViewClientDelegate() {
            @Override
            public void onCanceled(String s, HashMap<String, Object> hashMap) {
                dialog.dismiss();
                webArticlePaymentCallback.onCanceled(hashMap);
                CodecHelper.logInfo("verifyArticlePayment onCanceled %s1 ", s);
            }

            @Override
            public void onFailed(String s, HashMap<String, Object> hashMap) {
                dialog.dismiss();
                webArticlePaymentCallback.onFailed(hashMap);
                CodecHelper.logInfo("verifyArticlePayment onFailed %s1 ", s);
            }

            @Override
            public void onSuccess(String s, HashMap<String, Object> hashMap) {
                dialog.dismiss();
                webArticlePaymentCallback.onSucceeded(hashMap);
                CodecHelper.logInfo("verifyArticlePayment onSuccess %s1 ", s);
            }
        });

        dialog.setContentView(renderableWebView);
        DialogUtils.showDialog(dialog, NitroApplication.getCurrentRenderableActivity(), true);
    }

    /**
     * Receives the limit web view's result map for each outcome; onCanceled gets an empty map when
     * the dialog itself is cancelled.
     */
    public interface SpendingLimitCallback {
        void onSucceeded(HashMap<String, Object> hashMap);

        void onFailed(HashMap<String, Object> hashMap);

        void onCanceled(HashMap<String, Object> hashMap);
    }

    /**
     * Receives the payment web view's result map; one method is called per web outcome.
     */
    public interface WebArticlePaymentCallback {
        void onSucceeded(HashMap<String, Object> hashMap);

        void onFailed(HashMap<String, Object> hashMap);

        void onCanceled(HashMap<String, Object> hashMap);
    }
}
