/*
 * Drives the games shop's purchase, subscription, download, install and launch flows, and
 * registers the click handlers that start them. A tap on a game's action button first passes
 * login, a paused-subscription check and an expired-subscription check. It then either starts the
 * article's next step (download, resume, install, play) or asks the gateway for payment options,
 * and then buys, consumes a subscription or subscribes. A successful purchase leads to a wallet
 * article id, then to a delivery URL, then to a download or an online launch; download results
 * return through onDownloadResult and trigger the install. Article progress lives in the shared
 * state manager and is driven by start, pending, finish, fail and cancel calls on the article map.
 * Play in-app billing runs through mPurchaseListener and mBillingManager.
 */
package com.quaravex.gamesshop.managers;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.quaravex.nitro.managers.GameTypeHelper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.material.textfield.TextInputLayout;
import com.quaravex.gamesshop.activities.RenderableMySubscriptionsActivity;
import com.quaravex.gamesshop.analytics.GamesPublicationsProvider;
import com.quaravex.gamesshop.analytics.GamesPublicationsProviderKt;
import com.quaravex.gamesshop.templates.RenderableSubscriptionVideoView;
import com.quaravex.nitro.ArticleState;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.NitroDialog;
import com.quaravex.nitro.NitroDialogBuilder;
import com.quaravex.nitro.R;
import com.quaravex.nitro.Subscription;
import com.quaravex.nitro.analytics.AnalyticsDefinitions;
import com.quaravex.nitro.analytics.AnalyticsExtensionsKt;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.billing.BillingManager;
import com.quaravex.nitro.billing.PurchaseListener;
import com.quaravex.nitro.download.DownloadRequest;
import com.quaravex.nitro.event.ArticleStateUpdateEvent;
import com.quaravex.nitro.event.DialogListButtonClickedEvent;
import com.quaravex.nitro.managers.ApplicationManager;
import com.quaravex.nitro.managers.DataManager;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.managers.SettingsManager;
import com.quaravex.nitro.managers.UserManager;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.templates.RenderableActivity;
import com.quaravex.nitro.templates.RenderableMyWalletActivity;
import com.quaravex.nitro.tools.Currency;
import com.quaravex.nitro.tools.DialogUtils;
import com.quaravex.nitro.tools.EventBusNitroEventHelper;
import com.quaravex.nitro.tools.ExtensionsKt;
import app.codec.CodecHelper;
import com.quaravex.nitro.tools.NotificationUtils;
import com.quaravex.nitro.tools.OperationCallback;
import com.quaravex.nitro.tools.PurchaseFlow;
import com.quaravex.nitro.tools.TextHelper;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.Utils;
import com.quaravex.nitro.tools.customTabs.CustomTabsActivityLifecycleCallbacks;
import com.quaravex.nitro.tools.customTabs.CustomTabsHelper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import org.greenrobot.eventbus.EventBus;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaravex.nitro.managers.PopupCallbacks;
import com.quaravex.nitro.managers.SubscribeCallbacks;

import com.quaravex.nitro.api.HttpStatus;
import installer.InstallFailureReason;
import installer.InstallManager;
import installer.InstallerKind;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;


/**
 * A single shared instance comes from getInstance. initWithApplication must run before any of the
 * click handlers below exist, and before mBillingManager can be set.
 */
public class GamesApplicationManager extends ApplicationManager {

    /**
     * Key names used for click registrations, popup configuration lookups and article map entries.
     * The CLICK_ values are the keys passed to Library.registerClickListener in
     * initWithApplication.
     */
    public static final String CONFIG_GIFTS_IDS = "giftGamesIds";
	public static final String INTENT_EXTRA_INSTALL_RESULT = "android.intent.extra.INSTALL_RESULT";
	public static final String CLICK_KEY_GAME_VIDEO_BUTTON = "gameVideoButton";
	private static final String CLICK_SHOW_RECOMMENDATIONS_MORE_INFO_POPUP = "showRecommendationsMoreInfoPopup";
	public static final String CLICK_DISMISS_PUSH_NOTIFICATIONS_OPT_IN_BANNER = "dismissPushNotificationsOptInBanner";
	public static final String CLICK_OPT_IN_APP_NOTIFICATIONS = "optInAppNotifications";
	public static final String CLICK_OPT_IN_APP_NOTIFICATIONS_FROM_BANNER = "optInAppNotificationsFromBanner";
	public static final String CLICK_CANCEL_DOWNLOAD = "cancelDownload";
	/**
	 * Client config key read in the payment options cell handler to pick a PurchaseFlow; the
	 * resource default_purchase_flow is the fallback when it is absent.
	 */
	private static final String CONFIG_PURCHASE_FLOW = "purchaseFlow";
	/**
	 * These three values name the purchase mode inside purchaseArticle and are also passed as the
	 * request name to performCall in performConsumeSubscriptionCall, so changing one of them
	 * changes the endpoint that is called.
	 */
	private static final String PURCHASE_ARTICLE = "purchaseArticle";
	private static final String CONSUME_SUBSCRIPTION = "consumeSubscription";
	private static final String PURCHASE_AND_CONSUME_SUBSCRIPTION = "purchaseAndConsumeSubscription";
	public static final String NEWSLETTER_POPUP_KEY = "newsletterPopup";
	public static final String NAV_ID_CLOUD_GAMES = "nav_cloud_games";
	private static final String CLICK_SHOW_VOUCHER_DIALOG = "showVoucherDialog";
	public static final String VOUCHER_POPUP_KEY = "voucherPopup";
	public static final String VOUCHER_ACTIVE_SUBSCRIPTION_POPUP_KEY = "voucherActiveSubscriptionPopup";
	public static final String VOUCHER_INACTIVE_SUBSCRIPTION_POPUP_KEY = "voucherInactiveSubscriptionPopup";
	public static final String VOUCHER_ACTIVATION_POPUP_KEY = "voucherActivationPopup";
	public static final String CLICK_UNINSTALL_GAME = "uninstallGame";
    public static final String CLICK_TOGGLE_PERSONALIZATION = "togglePersonalization";
    public static final String CLICK_TOGGLE_APP_NOTIFICATIONS = "toggleAppNotifications";
    public static final String CLICK_LOGIN_AND_REFRESH_CURRENT_ACTIVITY = "loginAndRefresh";
    public static final String KEY_CLOUD_GAME_AVAILABILITY_CODE_FUTURE = "cloudGameAvailabilityCodeFuture";
    public static final String KEY_SHOW_PAUSED_SUBSCRIPTION_DIALOG = "showPausedSubscriptionDialog";
    /**
     * purchaseArticle writes the chosen business model into the article map under this key before
     * any request is sent.
     */
    public static final String KEY_PURCHASING_WITH_BUSINESS_MODEL = "purchasingWithBussinessModel";

    private static final String PARAM_DESCRIPTION = "description";
	private static final String POPUP_KEY_RECOMMENDATIONS_MORE_INFO_POPUP = "recommendationsMoreInfoPopup";
	private static final String CLICK_KEY_GAME_ACTION_BUTTON = "gameActionButton";
	/**
	 * Key of the payment options popup. It selects the popup's configuration in
	 * showPaymentOptions, and it is also the key whose queued dialog actions are run once a
	 * purchase succeeds or cleared once it fails.
	 */
	private static final String POPUP_KEY_PAYMENT_OPTIONS = "paymentOptionsPopup";
	private static final String POPUP_KEY_PROMO_POPUP = "promoPopup";
	private static final String CLICK_SHOW_NEWSLETTER_POPUP = "showNewsletterPopup";
    /**
     * Click key of the buttons in the payment options list. The handler buys a DTO option directly
     * or runs purchasePackage for a SUBSCRIPTION option.
     */
    private static final String CLICK_RENDERABLE_CELL_WITH_DATA_TYPE_ACTION = "renderableCellActionButtonRight";
    /**
     * Attribute names on a subscription type: the Play product id used to query SKU details and,
     * together with the package name, to deep-link the Play subscription page.
     */
    private static final String GOOGLE_SUBSCRIPTION_ID = "GOOGLE_SUBSCRIPTION_ID";
    private static final String GOOGLE_PACKAGE_NAME = "GOOGLE_PACKAGE_NAME";
    private static final String CLICK_DIALOG_SUBSCRIPTION = "dialogSubscription";
    private static final String CLICK_MY_SUBSCRIPTIONS_BUY_SUBSCRIPTION = "my_subscriptions_buy_subscription";
    private static final String CLICK_MY_SUBSCRIPTIONS_CANCEL_SUBSCRIPTION = "my_subscriptions_cancel_subscription";
    /**
     * statusReasonCode values that send a failed single purchase to the spending limit view
     * instead of the failure dialog.
     */
    private static final String MONTHLY_LIMIT_EXCEEDED = "MONTHLY_LIMIT_EXCEEDED";
    private static final String DAILY_LIMIT_EXCEEDED = "DAILY_LIMIT_EXCEEDED";
    /**
     * Created on the first getInstance call and then reused.
     */
    private static GamesApplicationManager sInstance;

    /**
     * Receives Play billing outcomes. A successful purchase is registered with the backend through
     * UserManager.subscribe. It is acknowledged only after that call succeeds, and is then
     * reported to whichever verify callback handleSkuDetails or onRestore last set.
     */
    private PurchaseListener mPurchaseListener = new PurchaseListener(new PurchaseListener.PurchaseCallback() {
        @Override
        public void onPurchaseSucceeded(List<Purchase> purchases, HashMap<String, Object> data) {
            // Only the first purchase of the list is used. An empty list or a missing data map
            // ends here, with no backend call.
            if (purchases == null || data == null || purchases.size() <= 0) {
                return;
            }
            subscribeViaLcm(purchases, data);

        }

        private void subscribeViaLcm(List<Purchase> purchases, HashMap<String, Object> data) {
            // The order id and token travel in the same map that is handed to subscribe. In
            // onRestore, that map is the subscription type entry taken from the settings, which
            // therefore gains these two keys.
            Purchase purchase = purchases.get(0);
            data.put("orderId", purchase.getOrderId());
            data.put("purchaseToken", purchase.getPurchaseToken());
            // The token is also kept on the billing manager as its current purchase token.
            mBillingManager.purchaseToken = purchase.getPurchaseToken();
            UserManager.getInstance().subscribe(NitroApplication.getCurrentActivity(), data,
                    new UserManager.SubscribeCallback() {
                        @Override
                        public void onSubscribeSucceeded(String subscriptionTypeId, String userAddress) {
                            // The backend verified the purchase: Play keeps it once acknowledged.
                            if (!purchase.isAcknowledged()) {
                                mBillingManager.acknowledge(purchase);
                            }
                            // The verify callback decides what follows. For example, the one from
                            // followInAppBillingFlow posts refresh_subscriptions and consumes the
                            // new subscription for an online game.
                            mPurchaseListener.getVerifyCallback().onVerified(subscriptionTypeId);
                            AnalyticsExtensionsKt.publish(CodecHelper.buildMessage(2, null,
                                    "Purchase",
                                    "InApp Purchase Success",
                                    null));
                        }

                        @Override
                        public void onSubscribeFailed(String statusReasonCode) {
                            // Both failure paths show the same subscription-failed dialog; they
                            // differ only in the message resource.
                            showSubscriptionFailedDialog(NitroApplication.getCurrentActivity(), R.string.errorDialog_subscriptionFailedMessage);
                        }

                        @Override
                        public void onLoginFailed(String failedMessage) {
                            showSubscriptionFailedDialog(NitroApplication.getCurrentActivity(), R.string.login_failed);
                        }

                        @Override
                        public void onCancelled() {
                            // A cancelled subscribe is handed to SubscribeCallbacks rather than
                            // shown.
                            SubscribeCallbacks.notifySubscribeCallback(this);
                        }
                    });
        }

        @Override
        public void onRestore(List<Purchase> purchases) {

            // A restore with no purchases does nothing. Otherwise the subscription types are read
            // inside the requestSubscriptions callback, after that request has returned.
            if (purchases == null || purchases.size() <= 0) {
                return;
            }

            NitroApplication.getInstance().getUserManager().requestSubscriptions(NitroApplication.getCurrentActivity(), () -> {

                HashMap<String, HashMap<String, Object>> subscriptionTypes = NitroApplication.getInstance()
                        .getSettingsManager().subscriptionTypes.value();
                if (subscriptionTypes != null) {
                    // The first subscription type whose payment_platform equals the lower-cased
                    // IN_APP name, "in_app", receives the restored purchase. The return stops the
                    // loop, so at most one backend subscribe happens. Which type comes first
                    // depends on HashMap iteration order.
                    for (String key : subscriptionTypes.keySet()) {
                        HashMap<String, Object> subscriptionTypeHashMap = subscriptionTypes.get(key);
                        if (subscriptionTypeHashMap == null) continue;
                        // Runs before the payment_platform lookup, as it does everywhere else in
                        // this class that reads subscription-type attributes.
                        Utils.attributesArrayToHashMap(subscriptionTypeHashMap);
                        if (!subscriptionTypeHashMap.containsKey("payment_platform")) continue;
                        if (UserManager.PaymentMethod.IN_APP.name().toLowerCase()
                                .equals(subscriptionTypeHashMap.get("payment_platform"))) {

                            // Set before subscribeViaLcm, so that its success path reports to this
                            // listener.
                            mPurchaseListener.setVerifyCallback(new VerifyAndDialogListener());

                            subscribeViaLcm(purchases, subscriptionTypeHashMap);
                            return;
                        }
                    }
                }
            });
        }

        @Override
        public void onRestoreFailed() {
            // Nothing to do: the restore simply ends.
        }

        @Override
        public void onServiceDisconnected() {
            // Nothing to do: the billing client reconnects on the next request.
        }

        @Override
        public void onError(BillingResult billingResult) {

            String message;

            if (billingResult.getResponseCode() == 7) {// item already owned
                message = ExtensionsKt.localize(R.string.purchase_item_already_owned);
            } else {
                message = ExtensionsKt.localize(R.string.purchase_failed);
            }
            // Shown on the refresh view of the current renderable activity, so a renderable
            // activity has to be in front when billing reports an error.
            Utils.showSnackbar(NitroApplication.getCurrentRenderableActivity().getRefreshView(),
                    message,
                    de.o2.android.app.games.R.color.top_snack_bar_warning);
        }
    });

    /**
     * Compares the currency code in the first SKU's JSON (price_currency_code) with
     * subscriptionTypePrice.currency in data. For example, EUR against EUR gives true and EUR
     * against USD gives false. detailsList needs at least one entry, and data needs a
     * subscriptionTypePrice map.
     */
    private boolean isCurrencyValid(HashMap<String, Object> data, List<SkuDetails> detailsList) {

        HashMap<String, Object> subscriptionDetails = Utils.parseJsonToMap(detailsList.get(0).getOriginalJson());
        HashMap<String, Object> subscriptionTypePrice = (HashMap<String, Object>) data.get("subscriptionTypePrice");
        String subscriptionTypeCurrency = ((String) subscriptionTypePrice.get("currency"));

        if (subscriptionDetails.get("price_currency_code").equals(subscriptionTypeCurrency)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Handles the subscription management dialog opened by processClick. Positive opens the Play
     * subscriptions page for the subscriptionType inside the clicked map and logs a confirm event;
     * negative logs a cancel event; both dismiss the dialog. Any other button value dismisses
     * nothing, but the callback is still notified and the click is logged.
     */
    public void onSubscriptionManagementClick(HashMap subscriptionTypeHashMap,
                                              NitroDialog nitroDialog,
                                              int which,
                                              Object dataFromXml, Library.ClickCallback callback) {
        if (which != Dialog.BUTTON_NEGATIVE) {
            if (which == Dialog.BUTTON_POSITIVE) {
                openGoogleSubscriptionScreen((HashMap<String, Object>)
                        subscriptionTypeHashMap.get("subscriptionType"));
                AnalyticsExtensionsKt.publish(CodecHelper.buildMessage(2, null,
                        "My Subscription",
                        "Click Subscription Management Confirm",
                        String.valueOf(subscriptionTypeHashMap.get("id"))));
                nitroDialog.dismiss();
            }
        } else {
            AnalyticsExtensionsKt.publish(CodecHelper.buildMessage(2, null,
                    "My Subscription",
                    "Click Subscription Management Cancel",
                    String.valueOf(subscriptionTypeHashMap.get("id"))));
            nitroDialog.dismiss();
        }
        if (callback != null){
            callback.isFinished();
        }
        LoggerManager.debug("Clicked button: " + which + " URL: " + dataFromXml);
    }

    /**
     * Receives the result of the SKU details query from purchaseInAppSubscription. It is also
     * called directly with BILLING_UNAVAILABLE and a null list when there is no billing manager.
     * The click callback is notified first, before any response code is looked at, so the caller's
     * click is over before Play's purchase screen opens.
     */
    public void handleSkuDetails(Library.ClickCallback clickCallback,
                                 HashMap subscriptionType,
                                 PurchaseListener.VerifyCallback verifyCallback,
                                 BillingResult billingResult,
                                 List skuDetailsList) {

        LoggerManager.debug("ScuDetailsList: %s", skuDetailsList);

        Utils.notifyClickCallback(clickCallback);

        switch (billingResult.getResponseCode()) {
            // The disconnect case goes to the listener's onServiceDisconnected, which does
            // nothing, so no snackbar and no purchase follow.
            case -1:// service disconnected
                mPurchaseListener.getPurchaseCallback().onServiceDisconnected();
                break;
            default: {
                // Any other non-OK code shows purchase_failed. The list check below still runs, so
                // a failed query with no SKUs also shows a second snackbar saying the subscription
                // is unavailable in the device's country code; this is the path a missing billing
                // manager takes.
                if (billingResult.getResponseCode() != 0) {
                    Utils.showSnackbar(NitroApplication.getCurrentRenderableActivity().getRefreshView(),
                            LocalizationManager.getInstance().getTranslatedStringById(R.string.purchase_failed),
                            de.o2.android.app.games.R.color.top_snack_bar_warning);
                }

                if (skuDetailsList == null || skuDetailsList.size() <= 0) {
                    String message = String.format(LocalizationManager.getInstance().getTranslatedStringById(R.string.in_app_subscription_not_available),
                            SettingsManager.getCountryCode());
                    Utils.showSnackbar(NitroApplication.getCurrentRenderableActivity().getRefreshView(),
                            message,
                            de.o2.android.app.games.R.color.top_snack_bar_warning);
                    return;
                }
                // Opens Play's purchase screen for the first SKU only; the query asked for a
                // single product id.
                mBillingManager.startPurchaseFlow(NitroApplication.getCurrentActivity(),
                        (SkuDetails) skuDetailsList.get(0));
                // The subscription type and verify callback are stored on the listener here.
                // subscribeViaLcm later calls that verify callback after the backend accepts the
                // purchase.
                mPurchaseListener.setSubscriptionType(subscriptionType);
                mPurchaseListener.setVerifyCallback(verifyCallback);
            }
        }
    }

    /**
     * Arms an automatic resume after a connection loss. When the device is offline or the error is
     * an IOException, a receiver for CONNECTIVITY_ACTION broadcasts is registered. The first
     * broadcast that finds the device online resumes the download and unregisters that receiver.
     * Each call that matches registers a receiver of its own.
     */
    private void checkIfLostConnectionAndTryToResume(Object error, HashMap<String, Object> articleData) {
        if (!Utils.isOnline() || error instanceof IOException) {
            NitroApplication.getInstance().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (Utils.isOnline()) {
                        startDownloadOperation(articleData, DownloadRequest.DownloadOperation.RESUME);
                        NitroApplication.getInstance().unregisterReceiver(this);
                    }
                }
            }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * Consumes an existing subscription for the article. The business model is derived from the
     * subscription's purchaseIdentifier. The map is passed in purchaseArticle's purchaseOption
     * slot, where the CONSUME_SUBSCRIPTION case reads its purchaseIdentifier for the request body.
     */
    public final void consumeSubscription(Context context, HashMap<String, Object> articleData, HashMap<String, Object> purchaseSubscription, Library.ClickCallback clickCallback) {

        String businessModel = getBusinessModel(purchaseSubscription);

        purchaseArticle(context, articleData, businessModel, purchaseSubscription, null, CONSUME_SUBSCRIPTION, clickCallback);
    }

    /**
     * Turns the gateway's purchase options into rows for the payment options list dialog. The
     * result holds DTO and SUBSCRIPTION options only. SUBSCRIPTION rows get a title, a price
     * subtitle and a subscribe button label.
     */
    private ArrayList<HashMap<String, Object>> getDialogPurchaseOptions(Context context,
                                                                        HashMap<String, Object> articleData,
                                                                        ArrayList<HashMap<String, Object>> purchaseOptions,
                                                                        boolean enableAction, HashMap popupConfigurations) {

        // showSubscriptionDuration in the popup configuration appends the subscription duration to
        // the price, and forces the subscription type lookup even when the option already has a
        // name.
        boolean showSubscriptionDetails = popupConfigurations != null
                && Utils.isTrue(popupConfigurations.get("showSubscriptionDuration"));

        ArrayList<HashMap<String, Object>> dialogPurchaseOptions = new ArrayList<>();
        HashMap<String, HashMap<String, Object>> subscriptionsTypes = GamesSettingsManager.getInstance().subscriptionTypes.value();

        // Each option is changed in place, so the caller's maps gain dataType, canExecuteAction
        // and articleData. The cell click handler later reads dataType, type and articleData back
        // from these maps.
        for (HashMap<String, Object> purchaseOption : purchaseOptions) {
            purchaseOption.put("dataType", "purchaseOption");
            purchaseOption.put("canExecuteAction", enableAction);
            // DTO options are inserted at the front and subscriptions appended, then the whole
            // list is reversed. For [SUB A, DTO B, SUB C] the list grows to [B, A, C] and ends as
            // [C, A, B]: subscriptions come first in reversed order, and DTOs come last in their
            // original order. Options of any other type get articleData but are left out of the
            // list.
            if ("DTO".equals(purchaseOption.get("type"))) {
                NitroApplication.getInstance().getFlavorDelegate().initDtoPurchaseOption(purchaseOption);
                dialogPurchaseOptions.add(0, purchaseOption);
            } else if ("SUBSCRIPTION".equals(purchaseOption.get("type"))) {
                String cellTitle = Utils.getValueByKey(purchaseOption, "name");//get name from purchase option
                String subscriptionDuration = null;
                if (TextUtils.isEmpty(cellTitle) || showSubscriptionDetails) {

                    // if purchaseOption has no name attribute, copy data
                    // from subscription type with same id
                    if (subscriptionsTypes != null) {
                        String purchaseIdentifier = Utils.getValueByKey(purchaseOption, "purchaseIdentifier");
                        if (!TextUtils.isEmpty(purchaseIdentifier)) {
                            HashMap<String, Object> subscriptionType = subscriptionsTypes.get(purchaseIdentifier);
                            if (TextUtils.isEmpty(cellTitle)) {
                                cellTitle = Utils.getValueByKey(subscriptionType, "name");
                            }
                            if (showSubscriptionDetails && subscriptionType != null) {
                                subscriptionDuration = Subscription.getTranslatedSubscriptionDuration(subscriptionType);
                            }
                        }
                    }
                }
                String format = "";

                if (cellTitle == null) {
                    cellTitle = "";
                }

                purchaseOption.put("cellTitle", cellTitle);

                String amount = Utils.getValueByKey(purchaseOption, "amount");
                String currency = Utils.getValueByKey(purchaseOption, "currency");
                // The price text comes from amount and currency, and the feature
                // dontAppendPriceWhileDisplaySubscription leaves it out. With a duration, the line
                // reads price/duration: a price text P and a duration D give "P/D" followed by a
                // line break.
                String priceText = Utils.formatPrice(new BigDecimal(amount), Currency.valueOfSafe(currency));

                if (!TextUtils.isEmpty(priceText) && !SettingsManager.getInstance()
                        .isFeatureEnabled("dontAppendPriceWhileDisplaySubscription", "false")) {
                    if (TextUtils.isEmpty(subscriptionDuration)) {
                        format += priceText + "\n";
                    } else {
                        format += String.format("%s/%s\n", priceText, subscriptionDuration);
                    }
                }
                // The subtitle is the optional price line followed by the option's description.
                purchaseOption.put("cellSubTitle", format + purchaseOption.get("description"));
                purchaseOption.put("cellButton", LocalizationManager.getInstance().getTranslatedStringById(R.string.paymentOptionsDialog_subscribe_button));
                dialogPurchaseOptions.add(purchaseOption);
            }
            purchaseOption.put("articleData", articleData);
        }
        Collections.reverse(dialogPurchaseOptions);
        return dialogPurchaseOptions;
    }

    /**
     * Lazily creates the shared instance on first use.
     */
    public static GamesApplicationManager getInstance() {

        if (sInstance == null) sInstance = new GamesApplicationManager();

        return sInstance;
    }

    /**
     * Finds the article map inside click or popup data. A map with a contentType is taken as the
     * article itself; otherwise the article key wins over articleMap. For example, {article: A,
     * articleMap: B} gives A, {articleMap: B} gives B, and an empty map gives null.
     */
    public static HashMap<String, Object> getArticleFromData(HashMap<String, Object> data) {
        if (data == null) return null;

        if (data.get("contentType") != null) return data;

        return (HashMap<String, Object>) data.get(data.containsKey("article") ? "article" : "articleMap");
    }

    /**
     * Marks the article PURCHASING, then asks the gatewayGames purchase request for the article's
     * consume and purchase options. When the flavor has an upgrade subscription id, the upgrade
     * popup runs instead of option processing. Otherwise processPaymentOptions chooses between
     * consuming, buying and showing the options dialog.
     */
    private void getPaymentOptions(final Context context, final HashMap<String, Object> articleData, final Library.ClickCallback clickCallback) {

        Library.getStateManager().startOperation(articleData, ArticleState.PURCHASING);
        final String articleId = String.valueOf(articleData.get("id"));

        // Returns early when the id check has already failed the operation and notified the
        // callback.
        if (validatePaymentOptionsData(articleData, clickCallback, articleId, "articleId is null")) return;

        APIManager.getInstance().performCall("gatewayGames", "purchase", (request, response, message, error, statusCode) -> {
            if (HttpStatus.isSuccess(statusCode) && message != null) {
                LoggerManager.debug("Payment options %s for article %s", message, articleId);
                JsonObject object = (JsonObject) message;
                HashMap<String, Object> data = Utils.toMap(object);
                final ArrayList<HashMap<String, Object>> consumeOptions = (ArrayList<HashMap<String, Object>>) Utils.getValueByKey(data, "consume", ArrayList.class);
                final ArrayList<HashMap<String, Object>> purchaseOptions = (ArrayList<HashMap<String, Object>>) Utils.getValueByKey(data, "purchase", ArrayList.class);

                // A non-null upgrade id leaves the options just fetched unused.
                String upgradeId = NitroApplication.getInstance().getFlavorDelegate().getUpgradeSubscriptionId();
                if (upgradeId != null){
                    NitroApplication.getInstance().getUserManager().showSubscriptionUpgradePopup(context,
                            upgradeId,
                            articleData,
                            clickCallback,
                            new OperationCallback() {
                                // Only onSucceeded(HashMap) adds behaviour; every other override
                                // defers to the interface default.
                                @Override
                                public void onCanceled() {
                                    OperationCallback.super.onCanceled();
                                }

                                @Override
                                public void onCanceled(HashMap map) {
                                    OperationCallback.super.onCanceled(map);
                                }

                                @Override
                                public void onFailed() {
                                    OperationCallback.super.onFailed();
                                }

                                @Override
                                public void onFailed(HashMap map) {
                                    OperationCallback.super.onFailed(map);
                                }

                                @Override
                                public void onSucceeded() {
                                    OperationCallback.super.onSucceeded();
                                }

                                @Override
                                public void onSucceeded(HashMap<String, Object> data) {
                                    // Consumes the subscription described by the upgrade result
                                    // once the activation popup is accepted. The succeeded flag is
                                    // ignored, so declining the refund offered below also ends in
                                    // a consume.
                                    Library.ActionCallback onPaymentOptionPopupShownCallback = succeeded ->
                                            consumeSubscription(context, articleData, data, clickCallback);
                                    NitroApplication.getInstance().getUserManager()
                                            .showActivationPopup(NitroApplication.getCurrentActivity(),
                                                    new UserManager.ActivationPopupClickCallback() {
                                                        @Override
                                                        public void onPositiveButtonClicked() {
                                                            onPaymentOptionPopupShownCallback.onActionFinished(true);
                                                        }

                                                        @Override
                                                        public void onNegativeButtonClicked() {
                                                            // Declining activation offers a refund of the
                                                            // subscription stored in purchaseIdentifier. The
                                                            // click callback is notified at once, while the
                                                            // refund popup is still open.
                                                            refundSubscription(context, SettingsManager.getInstance().purchaseIdentifier.value(),
                                                                    onPaymentOptionPopupShownCallback);
                                                            Utils.notifyClickCallback(clickCallback);
                                                        }
                                                    });
                                }
                            });
                }else {
                    // if both are empty (consumption options and purchase options), show error
                    processPaymentOptions(context, articleData, consumeOptions, purchaseOptions, clickCallback);
                }
            } else if (HttpStatus.isClientOrServerError(statusCode)) {
                // A 4xx or 5xx answer shows the generic server error; any other non-success answer
                // fails the operation without a message.
                Library.getStateManager().failOperation(articleData, ArticleState.PURCHASING);
                String message1 = LocalizationManager.getInstance()
                        .getTranslatedStringById(de.o2.android.app.games.R.string.consumerDescription_INTERNAL_SERVER_ERROR);
                showPurchaseFailedDialog(context, message1);
                Utils.notifyClickCallback(clickCallback);
            } else {
                Library.getStateManager().failOperation(articleData, ArticleState.PURCHASING);
                Utils.notifyClickCallback(clickCallback);
            }
        }, articleId, Boolean.FALSE);
    }

    /**
     * Uses the given map as the subscription data, or builds {id: subscriptionTypeId} when there
     * is none; for example, null and S1 give {id=S1}. A given map is returned as it is.
     */
    private HashMap<String, Object> getSubscriptionData(HashMap<String, Object> subscriptionType, String subscriptionTypeId) {
        HashMap<String, Object> dialogsData;
        if (subscriptionType != null) {
            dialogsData = subscriptionType;
        } else {
            dialogsData = new HashMap<>();
            dialogsData.put("id", subscriptionTypeId);
        }
        return dialogsData;
    }

    /**
     * Picks the popup configuration for a subscription prompt. A per-article promo_<id>
     * configuration wins, then data's popupKey, then defaultKey. The chosen key is written into
     * the returned map as popupKey, which showSubscriptionPopup passes on to showPopup.
     */
    private Map<String, Object> getSubscriptionPopupConfiguration(String defaultKey, Map<String ,Object> data) {

        Map<String, Object> uniqueConfiguration = getUniqueSubscriptionPopupConfig(data);

        if (uniqueConfiguration != null) return uniqueConfiguration;

        String popupKey = defaultKey;

        if (data != null && data.containsKey("popupKey")) {
            popupKey = String.valueOf(data.get("popupKey"));
        }

        Map<String, Object> popup = NitroApplication.getInstance().getUserManager().getPopupConfigurations(popupKey);

        if (popup != null){
            popup.put("popupKey", popupKey);
        }
        return popup;
    }

    /**
     * Looks for a configuration named promo_ followed by the map's id. Id 17 looks up promo_17,
     * and a map without an id looks up promo_null.
     */
    private Map<String, Object> getUniqueSubscriptionPopupConfig(Map<String, Object> article) {
        if (article == null) return null;

        String popupKey = "promo_" + article.get("id");// unique popup key

        Map<String, Object> popupConfigurations = NitroApplication.getInstance().getUserManager().getPopupConfigurations(popupKey);

        if (popupConfigurations != null){
            popupConfigurations.put("popupKey",popupKey);
        }
        return popupConfigurations;
    }

    /**
     * Asks gatewayGames for the wallet article id of a purchased article. On success it runs any
     * queued payment options dialog actions before requesting the delivery URL. No purchase option
     * is passed on, so getDeliveryUrlFromWalletArticleId publishes no purchase success event on
     * this path.
     */
    public final void getWalletArticleId(final Context context, final String articleId, final HashMap<String, Object> articleData, final Library.ClickCallback clickCallback) {

        APIManager.getInstance().performCall("gatewayGames", "walletArticleId", (request, response, message, error, statusCode) -> {
            // The body is converted before the status is checked, so error answers can also be
            // read for statusReasonCode.
            JsonObject object = (JsonObject) message;
            HashMap<String, Object> data = Utils.toMap(object);
            if (HttpStatus.isSuccess(statusCode)) {
                final String walletArticleId = (String) data.get("id");
                final HashMap<String, Object> walletArticle = null;
                String popupsKey = POPUP_KEY_PAYMENT_OPTIONS;

                if (ApplicationManager.dialogsActions.get(popupsKey) != null && !ApplicationManager.dialogsActions.get(popupsKey).isEmpty()) {
                    performDialogActions(popupsKey);
                }
                LoggerManager.debug("Wallet Article Id for article " + articleId);
                getDeliveryUrlFromWalletArticleId(articleData, walletArticle, context, clickCallback, walletArticleId);
            } else if (HttpStatus.isClientOrServerError(statusCode)) {
                clearDialogActions(POPUP_KEY_PAYMENT_OPTIONS);
                LoggerManager.debug("No walletArticleId returned in walletArticleId for article " + articleId);
                Library.getStateManager().failOperation(articleData, ArticleState.PURCHASING);
                String errorMessage;
                // A statusReasonCode key gives a failure event carrying that code, plus the
                // matching consumer message; an empty code is published as an unknown cause.
                // Without the key, an unknown cause and the generic server error are used.
                if (data.containsKey("statusReasonCode")) {
                    String statusReasonCode = (String) data.get("statusReasonCode");
                    AnalyticsExtensionsKt.publish(GamesPublicationsProviderKt.getGamesPublicationProvider()
                            .getGamePurchaseFailureEvent(articleData, TextUtils.isEmpty(statusReasonCode)
                                    ? GamesPublicationsProvider.GamePurchaseFailureCause.Unknown.INSTANCE
                                    : new GamesPublicationsProvider.GamePurchaseFailureCause.FailureWithCode(statusReasonCode)));
                    errorMessage = UserManager.getConsumerErrorMessage(statusReasonCode);
                } else {
                    AnalyticsExtensionsKt.publish(GamesPublicationsProviderKt.getGamesPublicationProvider()
                            .getGamePurchaseFailureEvent(articleData, GamesPublicationsProvider.GamePurchaseFailureCause.Unknown.INSTANCE));
                    errorMessage = LocalizationManager.getInstance()
                            .getTranslatedStringById(de.o2.android.app.games.R.string.consumerDescription_INTERNAL_SERVER_ERROR);
                }
                showPurchaseFailedDialog(context, errorMessage);
                Utils.notifyClickCallback(clickCallback);
            } else {
                Library.getStateManager().failOperation(articleData, ArticleState.PURCHASING);
                Utils.notifyClickCallback(clickCallback);
            }
        }, articleId);
    }

    /**
     * Guards the in-app flow. With no subscription types configured, the PURCHASING operation
     * fails and the inactive-subscription dialog is shown.
     */
    private void handleInAppBillingFlow(Context context, HashMap<String, Object> articleData, Library.ClickCallback clickCallback) {
        HashMap<String, HashMap<String, Object>> subscriptionTypes = NitroApplication.getInstance().getSettingsManager().subscriptionTypes
                .value();
        if (subscriptionTypes != null && subscriptionTypes.size() > 0) {
            followInAppBillingFlow(context, articleData, clickCallback);
        } else {
            Library.getStateManager().failOperation(articleData, ArticleState.PURCHASING);
            showSubscriptionFailedDialog(NitroApplication.getCurrentActivity(),
                    R.string.errorDialog_subscriptionInactiveMessage);
        }
    }

    /**
     * Buys the first subscription type through Play. A verified purchase posts
     * refresh_subscriptions and, for an ONLINE_GAME article, consumes the new subscription for it.
     * Any other article only notifies the callback.
     */
    private void followInAppBillingFlow(Context context, HashMap<String, Object> articleData, Library.ClickCallback clickCallback) {
        Library.getStateManager().startOperation(articleData, ArticleState.PURCHASING);

        HashMap<String, HashMap<String, Object>> subscriptionTypes = NitroApplication.getInstance().getSettingsManager().subscriptionTypes
                .value();
        if (subscriptionTypes != null
                && subscriptionTypes.size() > 0)
        {
            // The first entry in HashMap iteration order is used, whatever its payment platform.
            Iterator<Map.Entry<String, HashMap<String, Object>>> iterator = subscriptionTypes.entrySet().iterator();
            HashMap<String, Object> subscriptionData = iterator.next().getValue();
            Utils.attributesArrayToHashMap(subscriptionData);
            // The first lambda is the click callback given to handleSkuDetails, which notifies it
            // as soon as the SKU details arrive. PURCHASING is therefore cancelled before Play's
            // purchase screen opens. The second lambda is the verify callback, run after the
            // backend accepts the purchase.
            purchaseInAppSubscription(subscriptionData, () -> {
                        Library.getStateManager().cancelOperation(articleData, ArticleState.PURCHASING);
                        Utils.notifyClickCallback(clickCallback);
                    },
                    result -> {
                        EventBus.getDefault().post(new NitroEvent("refresh_subscriptions"));
                        if (articleData != null && articleData.containsKey("contentType")
                                && Objects.equals(articleData.get("contentType"), "ONLINE_GAME")) {
                            // This overload, which takes a ConsumeSubscriptionCallback, is
                            // inherited from ApplicationManager; the anonymous subclass leaves
                            // preProcessInactiveSubscription empty.
                            consumeSubscription(context, articleData, new ApplicationManager.ConsumeSubscriptionCallback() {
                                @Override
                                protected void preProcessInactiveSubscription(HashMap<String, Object> articleData) {
                                    //NOTHING
                                }
                            }, clickCallback);
                        } else {
                            Utils.notifyClickCallback(clickCallback);
                        }
                    });
        }
        else
        {
            Library.getStateManager().failOperation(articleData, ArticleState.PURCHASING);
            showSubscriptionFailedDialog(NitroApplication.getCurrentActivity(), R.string.errorDialog_noValidSubscriptionMessage);
        }
    }

    /**
     * Entry point of the game action button after login. Cloud games are prepared first. When the
     * paused-subscription check holds, subscriptions are fetched and the check is repeated, so the
     * paused dialog only appears if the check still holds on fresh data. Otherwise the click
     * continues to preProcessActionButtonClick.
     */
    final void gameActionButtonClick(Context context, View view, HashMap<String, Object> clickData, Library.ClickCallback clickCallback) {

        HashMap<String, Object> articleData = (HashMap<String, Object>) clickData.get("articleMap");
        if (articleData == null) return;

        if (GameTypeHelper.isCloudGame(articleData)) {
            NitroApplication.getInstance().getFlavorDelegate().prepareCloudGame(context, articleData);
        }

        if (showPausedSubscriptiondialog(articleData)) {
            NitroApplication.getInstance().getUserManager().fetchSubscriptions(() -> {
                if (showPausedSubscriptiondialog(articleData)) {
                    UserManager.getInstance().showPausedSubscriptionDialog();
                    Utils.notifyClickCallback(clickCallback);
                } else {
                    preProcessActionButtonClick(articleData, context, view, clickData, clickCallback);
                }
            });
        } else {
            preProcessActionButtonClick(articleData, context, view, clickData, clickCallback);
        }
    }

    /**
     * Subscribed users open the game details structure through a clickUrl built from
     * structure_game_details_id. Other users are led to subscribe: with cancelled subscriptions,
     * to the expired popup or one-click activation; otherwise, to the subscription popup or
     * one-click activation. One-click applies only when the flag is on and the button's
     * grandparent view is a RenderableSubscriptionVideoView.
     */
    public final void gameVideoButtonClick(Context context, View view, HashMap<String, Object> data, Library.ClickCallback clickCallback) {
        SettingsManager settingsManager = NitroApplication.getInstance().getSettingsManager();
        if (Utils.isTrue(settingsManager.subscribed.value())) {
            // A copy of data receives the structureref clickUrl, so the caller's map keeps its own
            // values.
            Library.handleClickUrl(context, view, "clickUrl", new HashMap<String, Object>(data) {{
                put("clickUrl", String.format("structureref://%s",
                        Utils.buildRootKey(context.getString(de.o2.android.app.games.R.string.structure_game_details_id))));
            }});
        } else {
            // subscriptionTypes is expected to be non-null here. An empty map shows the server
            // error and ends the click.
            Iterator<Map.Entry<String, HashMap<String, Object>>> iterator = settingsManager.subscriptionTypes.value()
                    .entrySet().iterator();
            if (!iterator.hasNext()) {
                ApplicationManager.showMessage(de.o2.android.app.games.R.string.consumerDescription_INTERNAL_SERVER_ERROR);
                Utils.notifyClickCallback(clickCallback);
                return;
            }
            // Created before the branch. Only the subscription popup path cancels it, through
            // refreshSubscriptionsCallback once that popup's flow ends.
            EventBusNitroEventHelper refreshSubscriptionsHelper = new EventBusNitroEventHelper("refresh_subscriptions", true, event -> {
                // Subscribing from the popup refreshes the subscriptions: the screen is reloaded.
                RenderableActivity currentActivity = NitroApplication.getCurrentRenderableActivity();
                if (currentActivity != null) currentActivity.refreshWithURL(true);
            });
            HashMap<String, Object> subscriptionType = iterator.next().getValue();
            if (!Utils.isMapEmpty(settingsManager.cancelledSubscriptions.value())) {
                if (oneClickFlowToSubscribeEnabled
                        && view.getParent().getParent() instanceof RenderableSubscriptionVideoView) {
                    startSubscriptionActivationProcess(context, subscriptionType, clickCallback);
                } else {
                    showSubscriptionExpiredPopup(context, null, clickCallback);
                }
            } else {
                Library.ClickCallback refreshSubscriptionsCallback = () -> {
                    refreshSubscriptionsHelper.cancel();
                    Utils.notifyClickCallback(clickCallback);
                };
                if (oneClickFlowToSubscribeEnabled
                        && view.getParent().getParent() instanceof RenderableSubscriptionVideoView) {
                    // The one-click path here receives the click data itself, while the
                    // cancelled-subscription path above receives the first subscription type.
                    startSubscriptionActivationProcess(context, data, clickCallback);
                } else {
                    showSubscriptionPopup(context, subscriptionType, null, refreshSubscriptionsCallback);
                }
            }
        }
    }

    /**
     * Finds the business model for a subscription by its purchaseIdentifier: the first
     * businessModels entry of the matching subscription's subscriptionType. For example, id 42
     * whose type lists [DOWNLOAD_TO_OWN, X] gives DOWNLOAD_TO_OWN. With no match or an empty list,
     * a contingent subscription gives SUBSCRIPTION_CONTINGENT and any other gives
     * SUBSCRIPTION_FLATRATE_WRAPPED_DOWNLOAD.
     */
    private String getBusinessModel(HashMap<String, Object> purchaseSubscription) {

        String businessModel;
        String subscriptionId = Utils.getValueByKey(purchaseSubscription, "purchaseIdentifier");

        businessModel = null;

        HashMap<String, HashMap<String, Object>> subcriptions = GamesSettingsManager.getInstance().subscriptions.value();

        // Keys are compared as strings with the purchaseIdentifier, so a null identifier never
        // matches and the fallback below decides.
        for (Map.Entry<String, HashMap<String, Object>> entry : subcriptions.entrySet()) {
            HashMap<String, Object> value = entry.getValue();
            String id = String.valueOf(entry.getKey());
            if (id.equals(subscriptionId)) {
                ArrayList<String> businessModels = (ArrayList<String>) Utils.getObjectForKeyPath(value, "subscriptionType.businessModels");
                if (businessModels != null && businessModels.size() > 0) {
                    businessModel = businessModels.get(0);
                }
            }
        }
        if (TextUtils.isEmpty(businessModel)) {
            if (Subscription.isContingentSubscription(subscriptionId)) {
                businessModel = "SUBSCRIPTION_CONTINGENT";
            } else {
                businessModel = "SUBSCRIPTION_FLATRATE_WRAPPED_DOWNLOAD";
            }
        }
        return businessModel;
    }

    /**
     * Timeout is checked before the IOException case, so a timed-out call whose error is an
     * IOException reports Timeout. Anything else is reported as a generic download error.
     */
    private String getDeliveryDownloadFailureAnalyticsReason(int statusCode, Object error) {

        String failureReason = "Delivery Failed | Download Error";

        if (HttpStatus.isTimeout(statusCode)) {
            failureReason = "Delivery Failed | Timeout";
        } else if (error instanceof IOException) {
            failureReason = "Delivery Failed | Download IO Error ";
        }

        return failureReason;
    }

    /**
     * Requests the delivery URL of a wallet article, then starts the download or, for
     * isOnlineGameStart, opens the online game. The wallet article id comes from articleData, or
     * else from the stored copy of the article. A missing stored article, a missing id or a
     * missing device id ends the call early. Only downloads call failOperation; online starts
     * never do.
     */
    private void getDeliveryUrl(final Context context, final HashMap<String, Object> articleData, final DownloadRequest.DownloadOperation downloadOperation, final boolean isOnlineGameStart, final Library.ClickCallback clickCallback) {

        // Online starts mark GameArticleState.INSTALLED as pending instead of DOWNLOADING, and the response handler
        // removes that pending mark again.
        Library.stateManager.pendingOperation(articleData, isOnlineGameStart ? GameArticleState.INSTALLED : ArticleState.DOWNLOADING);
        String walletArticleId = Utils.getValueByKey(articleData, "walletArticleId");

        if (TextUtils.isEmpty(walletArticleId)) {

            HashMap<String, Object> storedData = DataManager.getInstance().getArticleById(String.valueOf(articleData.get("id")));
            if (storedData == null) {
                LoggerManager.error("storedData is null for article : " + articleData.get("id"));
                if (!isOnlineGameStart) {
                    Library.getStateManager().failOperation(articleData, ArticleState.DOWNLOADING);
                }
                Utils.notifyClickCallback(clickCallback);
                return;
            }
            walletArticleId = Utils.getValueByKey(storedData, "walletArticleId");
            if (TextUtils.isEmpty(walletArticleId)) {

                LoggerManager.error("Download failed with error code : %1s for article id : %2s ",
                        DownloadRequest.DownloadError.NULL_WALLET_ARTICLE_ID, articleData.get("id"));
                ApplicationManager.showMessage(R.string.game_download_failed);

                if (!isOnlineGameStart) {
                    Library.getStateManager().failOperation(articleData, ArticleState.DOWNLOADING);
                }
                Utils.notifyClickCallback(clickCallback);
                return;
            }
        }

        final String deviceId = GamesSettingsManager.getInstance().deviceId.value();

        if (TextUtils.isEmpty(deviceId)) {
            LoggerManager.error("Download failed with error code : %1s for article id : %2s ",
                    DownloadRequest.DownloadError.NULL_DEVICE_ID, articleData.get("id"));
            ApplicationManager.showMessage(R.string.game_download_failed);

            if (!isOnlineGameStart) {
                Library.getStateManager().failOperation(articleData, ArticleState.DOWNLOADING);
            }
            Utils.notifyClickCallback(clickCallback);
            return;
        }

        // Copied into an effectively final local so that the lambda can capture it.
        String finalWalletArticleId = walletArticleId;
        APIManager.ApiManagerCallback responseHandler = (request, response, message, error, statusCode) -> {
            // Clears the pending INSTALLED mark set above, but only while the article still reads
            // PENDING.
            if (ArticleState.checkCurrentState(Integer.parseInt(String.valueOf(articleData.get("articleState"))),
                    ArticleState.PENDING) && isOnlineGameStart) {
                Library.stateManager.removePendingOperation(articleData, GameArticleState.INSTALLED);
            }
            if (HttpStatus.isSuccess(statusCode) && message != null) {
                LoggerManager.debug(String.valueOf(message));
                JsonObject object = (JsonObject) message;
                // The uri field becomes fullDeliveryUrl and the article is stored, so
                // startDownload and startPlay can reuse it later without another request.
                String downloadUrl = object.get("uri").getAsString();
                articleData.put("fullDeliveryUrl", downloadUrl);
                DataManager.getInstance().storeArticle(articleData);
                if (isOnlineGameStart) {
                    startPlayOnlineGame(articleData);
                } else {
                    startDownloadOperation(articleData, downloadOperation);
                }
            } else {
                if (!isOnlineGameStart) {
                    Library.getStateManager().failOperation(articleData, ArticleState.DOWNLOADING);
                }
                AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.appendArticleDetails(CodecHelper
                        .buildMessage(2, null,
                                "HTML5 Game", "Play HTML5 Game Failed", getDeliveryUrlFailureAnalyticsReason(statusCode)), articleData));
                // Message choice: online starts show game_launch_failed. Downloads show the
                // unknown install failure, or the license message when the answer's error field is
                // WALLET_VALID_LICENSE_NOT_FOUND.
                int messageId = de.o2.android.app.games.R.string.game_launch_failed;

                if (!isOnlineGameStart) {

                    messageId = R.string.downloadService_dialogMessage_install_failedUnknown;

                    JsonElement jsonElement = Utils.getJsonElementByPath((JsonObject) message, "error");
                    if (jsonElement != null && jsonElement.getAsString().equals("WALLET_VALID_LICENSE_NOT_FOUND")) {
                        messageId = R.string.downloadService_dialogMessage_install_failedLicenses;
                    }
                }
                DialogUtils.showDialog(DialogUtils.createAlertDialog(context, -1, messageId, de.o2.android.app.games.R.string.positive_button_text),
                        NitroApplication.getCurrentActivity(), false);
            }
            // Notified on both success and failure, once the answer has been handled.
            Utils.notifyClickCallback(clickCallback);
        };
        Map<String, Object> bodyParams = new HashMap<>();
        // walletArticleId is sent as an integer, so it has to be a numeric string;
        // Integer.parseInt throws NumberFormatException otherwise.
        bodyParams.put("walletArticleId", Integer.parseInt(finalWalletArticleId));
        bodyParams.put("deviceId", deviceId);

        // Online starts use the onlineDelivery request and downloads use delivery; both send the
        // same body.
        APIManager.getInstance().performCall("gatewayGames", isOnlineGameStart ? "onlineDelivery" : "delivery", responseHandler, bodyParams);
    }

    /**
     * Maps the delivery status to an analytics label: 402 means no valid license, 401 not logged
     * in, and 404 no such article. Any other code, for example 500, falls back to Unknown Error.
     */
    private String getDeliveryUrlFailureAnalyticsReason(int code) {
        String failureReason = "Delivery Failed | Unknown Error";
        if (code == 402) {
            failureReason = "Delivery Failed | Article Has No More Valid License";
        } else if (code == 401) {
            failureReason = "Delivery Failed | User Not Logged In";
        } else if (code == 404) {
            failureReason = "Delivery Failed | No Article Exists For The Specified Id";
        }
        return failureReason;
    }

    /**
     * Finishes a purchase. The wallet article id is stored on the article, both in the map and in
     * DataManager; PURCHASING is finished and the wallet is refreshed. A purchase success event is
     * published only when a purchase option is given. Then the first delivery starts.
     */
    public final void getDeliveryUrlFromWalletArticleId(HashMap<String, Object> articleData, HashMap<String, Object> purchaseOption, final Context context, final Library.ClickCallback clickCallback, String walletArticleId) {
        articleData.put("walletArticleId", walletArticleId);
        DataManager.getInstance().storeArticle(articleData);
        Library.getStateManager().finishOperation(articleData, ArticleState.PURCHASING);
        GamesSettingsManager.getInstance().updateWallet();

        if (purchaseOption != null) {
            AnalyticsExtensionsKt.publish(GamesPublicationsProviderKt.getGamesPublicationProvider().getGamePurchaseSuccessEvent(articleData,
                    purchaseOption));
        }
        // When the article is a cloud game, the article goes to startAction instead of fetching a delivery URL
        // here.
        if (GameTypeHelper.isCloudGame(articleData)) {
            startAction(context, null, (Integer) articleData.get("articleState"), articleData, ArticleHelper.isInWallet(articleData), clickCallback);
        } else {
            // Whether this becomes a START download or an online launch depends on the article's
            // type.
            getDeliveryUrl(context, articleData, DownloadRequest.DownloadOperation.START, GameTypeHelper.isOnlineGame(articleData), clickCallback);
        }
    }

    /**
     * Handles the download callback posted by startDownloadOperation. A success on an article that
     * is now downloaded starts the install. A success on an article that is not yet downloaded,
     * and any failure, arm the connection-loss resume. Failures also show storage alerts for the
     * two local error codes and publish an install failure event.
     */
    private void handleDownloadResult(int code, final DownloadRequest.DownloadOperation operation, final HashMap<String, Object> articleData, Object message) {

        if (HttpStatus.isSuccess(code)) {
            LoggerManager.debug("Download %s", operation + " success " + code);
            if (ArticleState.isDownloaded((Integer) articleData.get("articleState"))) {
                startInstallOperation(articleData);
            } else {
                checkIfLostConnectionAndTryToResume(message, articleData);
            }
        }
        else
        {
            if (code == -10) {// no enough space
                LoggerManager.debug("no enough space");
                DialogUtils.showAlert(R.string.download_error_title, NitroApplication.getCurrentActivity(), R.string.download_error_message_no_space);
            } else if (code == -20) {// external storage not writable
                LoggerManager.debug("external storage not writable");
                DialogUtils.showAlert(R.string.download_error_title, NitroApplication.getCurrentActivity(), R.string.download_error_message_storage_not_writable);
            }
            checkIfLostConnectionAndTryToResume(message, articleData);
            AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt
                    .appendArticleDetails(CodecHelper.buildMessage(2, null, "Mobile Game", "Install Game Failed",
                            getDeliveryDownloadFailureAnalyticsReason(code, message)), articleData));

            // The log line holds the operation and then either the error text or the numeric code,
            // for example "START error -10".
            String description = operation + " ";
            if (message != null) {
                description += message.toString();
            } else {
                description += "error " + code;
            }
            LoggerManager.debug("Download %s", description);
        }
    }

    /**
     * Opens the Play subscriptions page through an ACTION_VIEW intent. When the type carries both
     * GOOGLE_SUBSCRIPTION_ID and GOOGLE_PACKAGE_NAME, their values fill the sku and package query
     * parameters, so the page opens on that subscription; otherwise the general page opens.
     */
    private void openGoogleSubscriptionScreen(HashMap<String, Object> subscriptionType) {
        Utils.attributesArrayToHashMap(subscriptionType);
        String url = subscriptionType.containsKey(GOOGLE_SUBSCRIPTION_ID) && subscriptionType.containsKey(GOOGLE_PACKAGE_NAME)
                ? "https://play.google.com/store/account/subscriptions?sku=%googleSubscriptionId%&package=%googlePackageName%"
                        .replace("%googleSubscriptionId%", (String) subscriptionType.get(GOOGLE_SUBSCRIPTION_ID))
                        .replace("%googlePackageName%", (String) subscriptionType.get(GOOGLE_PACKAGE_NAME))
                : "https://play.google.com/store/account/subscriptions";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Started for a result with request code 4 on the current activity.
        NitroApplication.getCurrentActivity().startActivityForResult(intent, 4);
    }

    /**
     * Sends the purchase or consumption body under the request name given in from. When the flavor
     * supports evtetraPayNg, businessModel, requestChannel and numberOfLicenses are removed from
     * the body first and that API is called instead of lcm. The body map is changed in place.
     */
    private void performConsumeSubscriptionCall(String from, APIManager.ApiManagerCallback responseHandler,
                                                Map<String, Object> body) {
        if (NitroApplication.getInstance().getFlavorDelegate().isEvtetraPayNgSupported()) {
            body.remove("businessModel");
            body.remove("requestChannel");
            body.remove("numberOfLicenses");
            APIManager.getInstance().performCall("evtetraPayNg", from, responseHandler, body);
            return;
        }
        APIManager.getInstance().performCall("lcm", from, responseHandler, body);
    }

    /**
     * Runs after a package purchase that includes a subscription. It shows the activation popup,
     * or the activated guide for a game when the feature is on and the unknown-sources guide has
     * not been shown yet. Accepting refetches subscriptions, then fetches the delivery URL, or
     * first the wallet article id when the purchase answer had none.
     */
    private void postSuccessPurchaseAndConsumeSubscription(String walletArticleId, final String articleId, final HashMap<String, Object> articleData, final HashMap<String, Object> purchaseOption, final Context context, final Library.ClickCallback clickCallback) {
        final boolean isWalletArticleIdSuccess = !TextUtils.isEmpty(walletArticleId);
        Library.ActionCallback purchaseArticleAction = new Library.ActionCallback() {
            @Override
            public void onActionFinished(boolean succeeded) {
                GamesUserManager.getInstance().fetchSubscriptions(() -> {
                    if (isWalletArticleIdSuccess) {
                        getDeliveryUrlFromWalletArticleId(articleData, purchaseOption, context, clickCallback, walletArticleId);
                    } else {
                        getWalletArticleId(context, articleId, articleData, clickCallback);
                    }
                });
            }
        };
        UserManager.ActivationPopupClickCallback dialogClickCallback =
                new UserManager.ActivationPopupClickCallback() {
                    @Override
                    public void onPositiveButtonClicked() {
                        purchaseArticleAction.onActionFinished(true);
                    }

                    @Override
                    public void onNegativeButtonClicked() {
                        // Declining offers a refund of the stored purchaseIdentifier and fails
                        // PURCHASABLE on the article. If the refund itself is then declined,
                        // purchaseArticleAction still runs and continues to delivery.
                        refundSubscription(context, SettingsManager.getInstance().purchaseIdentifier.value(),
                                purchaseArticleAction);
                        Library.getStateManager().failOperation(articleData, ArticleState.PURCHASABLE);
                        Utils.notifyClickCallback(clickCallback);
                    }
                };

        // A missing unknownSourcesPopupWasShown value counts as not shown.
        Boolean value = GamesSettingsManager.getInstance().unknownSourcesPopupWasShown.value();
        boolean unknownSourcesPopupWasShown = value != null && value;

        if (SettingsManager.getInstance().isFeatureEnabled("showUnknownSourcesPopups", "false")
                && GameTypeHelper.isGame(articleData)
                && !unknownSourcesPopupWasShown) {
            NitroApplication.getInstance().getUserManager()
                    .showSubscriptionActivatedGuidePopup(
                            context, dialogClickCallback);
        } else {
            NitroApplication.getInstance().getUserManager()
                    .showActivationPopup(context, dialogClickCallback);
        }
    }

    /**
     * Continues after a successful purchase answer. A single purchase shows the success message. A
     * package purchase goes to the activation popup. Other modes use the answer's walletArticleId,
     * running the queued payment options dialog actions first, or fetch the id when the answer has
     * none. A purchase success event is published in every mode.
     */
    private void postSuccessPurchaseArticle(HashMap<String, Object> data, String from, String articleId, HashMap<String, Object> articleData, HashMap<String, Object> purchaseOption, Context context, Library.ClickCallback clickCallback) {
        String walletArticleId = Utils.getValueByKey(data, "walletArticleId");
        if (from.equals(PURCHASE_ARTICLE)) {
            showPurchaseSuccessDialog(context);
        }
        if (from.equals(PURCHASE_AND_CONSUME_SUBSCRIPTION)) {
            postSuccessPurchaseAndConsumeSubscription(walletArticleId, articleId, articleData, purchaseOption, context, clickCallback);
        } else if (!TextUtils.isEmpty(walletArticleId)) {
            String popupsKey = POPUP_KEY_PAYMENT_OPTIONS;

            if (ApplicationManager.dialogsActions.get(popupsKey) != null
                    && !ApplicationManager.dialogsActions.get(popupsKey).isEmpty()) {
                performDialogActions(popupsKey);
            }
            LoggerManager.debug(from + " for article " + articleId);
            getDeliveryUrlFromWalletArticleId(articleData, purchaseOption, context, clickCallback, walletArticleId);
        } else {
            getWalletArticleId(context, articleId, articleData, clickCallback);
        }
        AnalyticsExtensionsKt.publish(GamesPublicationsProviderKt.getGamesPublicationProvider().getGamePurchaseSuccessEvent(articleData, purchaseOption));
    }

    /**
     * Decides whether the expired-subscription check runs before the action. It runs only when
     * subscriptionExpiredPopup is configured, some subscription is cancelled, none is active, and
     * the article is not in the wallet (neither the article map nor the click data's
     * walletArticle). For example, a cancelled and an active subscription together skip the check.
     */
    private void preProcessActionButtonClick(HashMap<String, Object> articleData, Context context, View view,
                                             HashMap<String, Object> data, Library.ClickCallback clickCallback) {
        // articleState has to be present and numeric; Integer.parseInt throws otherwise.
        int currentState = Integer.parseInt(String.valueOf(articleData.get("articleState")));

        if (!ArticleState.checkCurrentState(currentState, ArticleState.PURCHASED) && GameTypeHelper.isPlayable(articleData)) {
            ArticleState.checkCurrentState(currentState, GameArticleState.INSTALLED);
        }
        GameArticleState.isDownloaded(currentState);

        HashMap<String, HashMap<String, Object>> popoups = NitroApplication.getInstance()
                .getSettingsManager().popupsConfigurations.value();

        HashMap<String, Object> walletArticle = (HashMap<String, Object>) data.get("walletArticle");
        boolean isArticleInWallet = ArticleHelper.isInWallet(articleData) || ArticleHelper.isInWallet(walletArticle);
        boolean showPopup =
                popoups != null && popoups.get("subscriptionExpiredPopup") != null;
        boolean suspendedSubscription =
                !Utils.isMapEmpty(NitroApplication.getInstance().getSettingsManager().cancelledSubscriptions.value());
        boolean activeSubscription =
                !Utils.isMapEmpty(NitroApplication.getInstance().getSettingsManager().activeSubscriptions.value());
        boolean needPopup = showPopup && suspendedSubscription && !isArticleInWallet && !activeSubscription;

        if (needPopup) {
            checkForExpiredSubscription(context, view, data, clickCallback);
        } else {
            processActionButtonClick(context, view, data, clickCallback);
        }
    }

    /**
     * Starts the article's next step or its purchase. Wallet articles, and articles that are
     * neither PURCHASABLE nor a failed purchase, go to startAction after the optional install
     * guide, provided the article is not playable. Everything else is bought: through the in-app
     * flow when it is enabled and the user is not signed in, otherwise through the gateway payment
     * options.
     */
    private void processActionButtonClick(Context context, View view, HashMap<String, Object> data,
                                          Library.ClickCallback clickCallback) {
        // Click data carries the article under articleMap and, when known, the wallet entry under
        // walletArticle.
        final HashMap<String, Object> articleData = (HashMap<String, Object>) data.get("articleMap");
        HashMap<String, Object> walletArticle = (HashMap<String, Object>) data.get("walletArticle");
        boolean purchasable = ArticleHelper.isInWallet(articleData);
        boolean isArticleInWallet = purchasable || ArticleHelper.isInWallet(walletArticle);

        if (articleData == null) {
            Utils.notifyClickCallback(clickCallback);
            return;
        }

        final int state = Integer.parseInt(String.valueOf(articleData.get("articleState")));

        // A null signedIn value counts as signed out.
        final boolean signedIn = NitroApplication.getInstance().getSettingsManager().signedIn.value() != null
                && NitroApplication.getInstance().getSettingsManager().signedIn.value();

        boolean processPurchasable = ArticleState.checkCurrentState(state, ArticleState.PURCHASABLE);
        // A purchase counts as retryable only when the state holds both PURCHASING and FAILED.
        boolean processPurchasing = ArticleState.checkCurrentState(state, ArticleState.PURCHASING)
                && ArticleState.checkCurrentState(state, ArticleState.FAILED);
        // not purchasable (or already in wallet): start the action directly
        if ((!processPurchasable && !processPurchasing || isArticleInWallet) &&
                !GameTypeHelper.isPlayable(articleData))
        {
            // Reached when the article is in the wallet, or is neither purchasable nor a failed
            // purchase, and the article is not playable online. When the article is playable online, the payment path below is taken
            // even for wallet articles.
            showHowToInstallGuidePopupIfNeeded(context, articleData, () ->
                    startAction(context, view, state, articleData, isArticleInWallet, clickCallback));
            return;
        }
        if (mInAppBillingFlowEnabled && !signedIn) {
            followInAppBillingFlow(context, articleData, clickCallback);
        } else {
            getPaymentOptions(context, articleData, clickCallback);
        }
    }

    private void processPaymentOptions(Context context, HashMap<String, Object> articleData,
                                       ArrayList<HashMap<String, Object>> consumeOptions,
                                       ArrayList<HashMap<String, Object>> purchaseOptions,
                                       Library.ClickCallback clickCallback) {
        if (!Utils.isNullOrEmpty(purchaseOptions)) {
            // A free purchase option is bought directly when it is the only purchase option, or
            // when there are several and the client config preferPurchaseOptionFree is true; in
            // that case it takes precedence over consume options. For example, [free,
            // subscription] with the flag off falls through to the rules below.
            HashMap<String, Object> freeOption = purchaseOptions.stream().filter(option ->
                    ArticleHelper.isFreeOption(option)).findFirst().orElse(null);
            if (freeOption != null &&
                    (purchaseOptions.size() == 1 ||
                            purchaseOptions.size() > 1 &&
                                    Utils.isTrue(NitroApplication.getInstance().getSettingsManager()
                                            .getValueFromClientConfig("preferPurchaseOptionFree")))) {
                singlePurchase(context, articleData, (String) freeOption.get("businessModel"), clickCallback);
                return;
            }
        }
        if (!Utils.isNullOrEmpty(consumeOptions)) {
            // assuming first active subscription option opens the game,
            // ignoring further active subscription options
            showHowToInstallGuidePopupIfNeeded(context, articleData,
                    () -> consumeSubscription(context, articleData, consumeOptions.get(0), clickCallback));
        } else if (!Utils.isNullOrEmpty(purchaseOptions)) {
            // With one purchase option, a DTO is bought at once, a SUBSCRIPTION without the in-app
            // flow opens its subscription popup, and any other type ends the flow here. A
            // SUBSCRIPTION with the in-app flow on falls through to handleInAppBillingFlow.
            if (purchaseOptions.size() == 1) {
                HashMap<String, Object> option = purchaseOptions.get(0);
                if ("DTO".equals(option.get("type"))) {
                    singlePurchase(context, articleData, (String) option.get("businessModel"), clickCallback);
                    return;
                } else if ("SUBSCRIPTION".equals(option.get("type"))) {
                    if (!mInAppBillingFlowEnabled) {
                        // single SUBCRIPTION option -> subscribe action and dismiss
                        showSubscriptionPopup(context, articleData, option, NitroDialog.Orientation.HORIZONTAL, clickCallback);
                        return;
                    }
                } else {
                    return;
                }
            }
            if (mInAppBillingFlowEnabled) {
                handleInAppBillingFlow(context, articleData, clickCallback);
            }
            // show payment options to make user choose payment method
            else {
                // Dismissing the options dialog cancels PURCHASING on the article.
                showPaymentOptions(context, articleData, purchaseOptions,
                        ArticleState.PURCHASING);
            }
        } else {
            // With no consume and no purchase options, the purchase fails with the generic server
            // error.
            Library.getStateManager().failOperation(articleData, ArticleState.PURCHASING);
            String message = LocalizationManager.getInstance()
                    .getTranslatedStringById(de.o2.android.app.games.R.string.consumerDescription_INTERNAL_SERVER_ERROR);
            showPurchaseFailedDialog(context, message);
            Utils.notifyClickCallback(clickCallback);
        }
    }

    /**
     * Buys a package that includes a subscription. The option goes into purchaseArticle's
     * purchaseSubscription slot, which the PURCHASE_AND_CONSUME_SUBSCRIPTION case reads for
     * subscriptionId and typeId.
     */
    private void purchaseAndConsumeSubscription(Context context, HashMap<String, Object> articleData, HashMap<String, Object> purchaseOption, Library.ClickCallback clickCallback) {
        String businessModel = getBusinessModel(purchaseOption);
        purchaseArticle(context, articleData, businessModel, null, purchaseOption, PURCHASE_AND_CONSUME_SUBSCRIPTION, clickCallback);
    }

    /**
     * Builds and sends one purchase request for the article. The from value selects both the mode
     * and the request name: PURCHASE_ARTICLE sends business model and bill text,
     * CONSUME_SUBSCRIPTION takes the subscription from purchaseOption, and
     * PURCHASE_AND_CONSUME_SUBSCRIPTION takes it from purchaseSubscription. responseHandler fails
     * PURCHASING on errors and otherwise continues in postSuccessPurchaseArticle.
     */
    private void purchaseArticle(Context context,
                                 HashMap<String, Object> articleData,
                                 String businessModel,
                                 HashMap<String, Object> purchaseOption,
                                 HashMap<String, Object> purchaseSubscription,
                                 String from, Library.ClickCallback clickCallback) {

        // Written before any check, so even a purchase that stops for a missing device id leaves
        // this key on the article.
        articleData.put(KEY_PURCHASING_WITH_BUSINESS_MODEL, businessModel);

        final String deviceId = GamesSettingsManager.getInstance().deviceId.value();
        final String articleId = String.valueOf(articleData.get("id"));

        // Without a device id the purchase fails before any request is sent, with the generic
        // download-failed message.
        if (TextUtils.isEmpty(deviceId)) {
            LoggerManager.error("Download failed with error code : %1s for article id : %2s ",
                    DownloadRequest.DownloadError.NULL_DEVICE_ID, articleId);
            ApplicationManager.showMessage(R.string.game_download_failed);

            Library.getStateManager().failOperation(articleData, ArticleState.PURCHASING);
            Utils.notifyClickCallback(clickCallback);
            return;
        }

        HashMap<String, Object> body = new HashMap<>();
        body.put("articleId", articleId);
        body.put("deviceId", deviceId);
        body.put("distributionChannel", "APP");
        // campaignId is added only when a campaign is known.
        if (GamesSettingsManager.getInstance().getCampaignID() != null) {
            body.put("campaignId", GamesSettingsManager.getInstance().getCampaignID());
        }

        // The flatrate flag starts from the business model, and the contingent check below can
        // switch it on.
        boolean flatrateSubscription = "SUBSCRIPTION_FLATRATE_WRAPPED_DOWNLOAD".equals(businessModel);

        // a contingent subscription with an unlimited game contingent is treated as flatrate
        String purchaseId = Utils.getValueByKey(purchaseSubscription, "purchaseIdentifier");
        if ("SUBSCRIPTION_CONTINGENT".equals(businessModel) && !TextUtils.isEmpty(purchaseId)) {
            ArrayList<HashMap<String, Object>> contingents = (ArrayList<HashMap<String, Object>>)
                    Utils.getObjectForKeyPath(NitroApplication.getInstance().getSettingsManager().activeSubscriptions.value().get(purchaseId),
                            "subscriptionType.contingents");
            if (contingents != null && contingents.size() > 0) {
                // A contingent listing GAME, ONLINE_GAME or CLOUD_GAME among its content types
                // with an amount of -1 makes the purchase flatrate. For example, {contentTypes:
                // [GAME], amount: -1} qualifies and {contentTypes: [GAME], amount: 5} does not.
                // The loop stops at the first qualifying contingent.
                for (HashMap<String, Object> contingent : contingents) {
                    ArrayList<String> contentTypes = (ArrayList<String>) contingent.get("contentTypes");
                    if (contentTypes != null &&
                            (contentTypes.contains("GAME") || contentTypes.contains("ONLINE_GAME") ||
                                    contentTypes.contains("CLOUD_GAME")) &&
                            Integer.parseInt(String.valueOf(contingent.get("amount"))) == -1) {
                        flatrateSubscription = true;
                        break;
                    }
                }
            }
        }

        // DOWNLOAD_TO_OWN and flatrate purchases send numberOfLicenses -1 in the two subscription
        // modes.
        boolean licenseAutoCountSubscription = "DOWNLOAD_TO_OWN".equals(businessModel);
        switch (from) {
            case PURCHASE_ARTICLE:
                if (!TextUtils.isEmpty(businessModel)) {
                    body.put("businessModel", businessModel);
                }
                // The article title is sent as billText for a single purchase.
                String billText = String.valueOf(articleData.get("title"));
                if (!TextUtils.isEmpty(billText)) {
                    body.put("billText", billText);
                }
                break;
            case CONSUME_SUBSCRIPTION:
                if (purchaseOption != null) {
                    String subsTypeId = Utils.getValueByKey(purchaseOption, "purchaseIdentifier");
                    setupConsumptionCallBody(body, articleData, subsTypeId);
                }
                if (licenseAutoCountSubscription || flatrateSubscription) {
                    body.put("numberOfLicenses", -1);
                }
                break;
            case PURCHASE_AND_CONSUME_SUBSCRIPTION:
                if (purchaseSubscription != null) {
                    String purchaseIdentifier = Utils.getValueByKey(purchaseSubscription, "purchaseIdentifier");
                    if (!TextUtils.isEmpty(purchaseIdentifier)) {
                        body.put("subscriptionId", purchaseIdentifier);
                        body.put("typeId", purchaseIdentifier);
                    }
                }
                if (licenseAutoCountSubscription || flatrateSubscription) {
                    body.put("numberOfLicenses", -1);
                }
                AnalyticsExtensionsKt.publish(CodecHelper.buildMessage(2, null, "Purchase",
                        "Purchase Subscription Success", null));
                break;
            default:
                break;
        }

        APIManager.ApiManagerCallback responseHandler = (request, response, message, error, statusCode) -> {
            if (HttpStatus.isSuccess(statusCode)) {
                HashMap<String, Object> data = Utils.toHashMap((JsonObject) message, true);
                // A 2xx answer can still report paymentStatus CAPTURE_FAILED. It is handled as a
                // failure, and the pending payment options dialog actions are dropped.
                if (data.containsKey("paymentStatus") && "CAPTURE_FAILED".equals(data.get("paymentStatus"))) {
                    clearDialogActions(POPUP_KEY_PAYMENT_OPTIONS);
                    // A single purchase over the user's monthly or daily spending limit lets the user
                    // check the limit first; the limit dialog's outcome ends the purchase.
                    if (from.equals(PURCHASE_ARTICLE) && (MONTHLY_LIMIT_EXCEEDED.equals(data.get("statusReasonCode"))
                            || DAILY_LIMIT_EXCEEDED.equals(data.get("statusReasonCode")))) {
                        showSpendingLimitView(context, articleData, businessModel, clickCallback);
                        return;
                    }
                    Library.getStateManager().failOperation(articleData, ArticleState.PURCHASING);
                    String statusReasonCode = (String) data.get("statusReasonCode");
                    String errorMessage = UserManager.getConsumerErrorMessage(statusReasonCode);
                    showPurchaseFailedDialog(context, errorMessage);
                    Utils.notifyClickCallback(clickCallback);
                    return;
                }
                // For the two subscription modes, subscriptions are fetched first so the follow-up
                // sees the new state; a single purchase continues at once. The map passed on as
                // the purchase option is purchaseSubscription.
                if (!from.equals(PURCHASE_AND_CONSUME_SUBSCRIPTION) && !from.equals(CONSUME_SUBSCRIPTION)) {
                    postSuccessPurchaseArticle(data, from, articleId, articleData, purchaseSubscription, context, clickCallback);
                } else {
                    // Get subscription status
                    NitroApplication.getInstance().getUserManager().fetchSubscriptions(() ->
                            postSuccessPurchaseArticle(data, from, articleId,
                                    articleData, purchaseSubscription, context, clickCallback));
                }
                // The return skips the shared callback notify at the end, because the success path
                // notifies later in its own flow.
                return;
            } else if (HttpStatus.isClientOrServerError(statusCode)) {
                // For 4xx and 5xx answers, the answer's statusReasonCode picks the consumer
                // message when the key is present; otherwise the generic server error is shown.
                clearDialogActions(POPUP_KEY_PAYMENT_OPTIONS);
                Library.getStateManager().failOperation(articleData, ArticleState.PURCHASING);
                AnalyticsExtensionsKt.publish(GamesPublicationsProviderKt.getGamesPublicationProvider()
                        .getGamePurchaseFailureEvent(articleData, GamesPublicationsProvider.GamePurchaseFailureCause.Unknown.INSTANCE));
                String message1;
                if (message != null) {
                    JsonObject object1 = (JsonObject) message;
                    if (object1.has("statusReasonCode")) {
                        HashMap<String, Object> data = Utils.toMap(object1);
                        String statusReasonCode = Utils.getValueByKey(data, "statusReasonCode");
                        if (!TextUtils.isEmpty(statusReasonCode)) {
                            message1 = UserManager.getConsumerErrorMessage(statusReasonCode);
                            showPurchaseFailedDialog(context, message1);
                        }
                    } else {
                        message1 = LocalizationManager.getInstance()
                                .getTranslatedStringById(de.o2.android.app.games.R.string.consumerDescription_INTERNAL_SERVER_ERROR);
                        showPurchaseFailedDialog(context, message1);
                    }
                } else {
                    message1 = LocalizationManager.getInstance()
                            .getTranslatedStringById(de.o2.android.app.games.R.string.consumerDescription_INTERNAL_SERVER_ERROR);
                    showPurchaseFailedDialog(context, message1);
                }
            } else {
                Library.getStateManager().failOperation(articleData, ArticleState.PURCHASING);
            }
            Utils.notifyClickCallback(clickCallback);
        };

        performConsumeSubscriptionCall(from, responseHandler, body);
    }

    /**
     * Queries Play for the subscription product named by GOOGLE_SUBSCRIPTION_ID, with product type
     * subs, and hands the result to handleSkuDetails together with the same callbacks.
     */
    private void purchaseInAppSubscription(HashMap<String, Object> subscriptionType,
                                           Library.ClickCallback clickCallback,
                                           PurchaseListener.VerifyCallback verifyCallback) {
        // Without in-app billing (APIConfig enableInAppBilling) there is no billing client: Play
        // answers unavailable, and no purchase starts.
        if (mBillingManager == null) {
            handleSkuDetails(clickCallback, subscriptionType, verifyCallback, BillingResult.newBuilder()
                    .setResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE).build(), null);
            return;
        }
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add(String.valueOf(subscriptionType.get(GOOGLE_SUBSCRIPTION_ID)));

        mBillingManager.querySkuDetailsAsync("subs", skuList, (billingResult, skuDetailsList) ->
                handleSkuDetails(clickCallback, subscriptionType, verifyCallback, billingResult, skuDetailsList));
    }

    /**
     * Routes a SUBSCRIPTION option from the payment options list by purchase flow. The first flow
     * buys the package and consumes the new subscription in one request; any other flow only
     * subscribes, through purchaseSubscription. Both take the article from the option's
     * articleData, which getDialogPurchaseOptions set.
     */
    private void purchasePackage(Context context, HashMap<String, Object> option,
                                 Library.ClickCallback clickCallback, PurchaseFlow purchaseFlow) {

        if (purchaseFlow.ordinal() == 0) {// purchase package and subscribe
            purchaseAndConsumeSubscription(context, (HashMap<String, Object>) option.get("articleData"),
                    option, clickCallback);
        } else {
            purchaseSubscription(context, (HashMap<String, Object>) option.get("articleData"), option,
                    clickCallback);
        }
    }

    /**
     * Subscribes with the option's purchaseIdentifier. On success the activation popup decides
     * what follows. Accepting starts the action when the article state is GameArticleState.INSTALLED or GameArticleState.UPDATABLE, and
     * otherwise consumes the new subscription for the article.
     */
    private void purchaseSubscription(final Context context, final HashMap<String, Object> articleData, final HashMap<String, Object> purchaseOption, final Library.ClickCallback clickCallback) {
        // Without an option, the generic error is shown and nothing is subscribed.
        if (purchaseOption == null) {
            String message1 = LocalizationManager.getInstance()
                    .getTranslatedStringById(de.o2.android.app.games.R.string.consumerDescription_INTERNAL_SERVER_ERROR);
            showPurchaseFailedDialog(context, message1);
            return;
        }

        // The subscribe request carries only the option's purchaseIdentifier, as id.
        NitroApplication.getInstance().getUserManager().subscribe(context,
                new HashMap<String, Object>() {{
                    put("id", Utils.getValueByKey(purchaseOption, "purchaseIdentifier"));
                }}, new UserManager.SubscribeCallback() {
                    @Override
                    public void onSubscribeSucceeded(final String subscriptionTypeId, String userAddress) {
                        Library.ActionCallback actionCallback = subscriptionSucceeded -> {
                            if (articleData != null) {
                                // Wallet screens are refreshed before the follow-up, so their
                                // articles reflect the new subscription.
                                refreshWalletArticles(context);
                                int state = Integer.parseInt(String.valueOf(articleData.get("articleState")));
                                if (ArticleState.checkCurrentState(state, GameArticleState.INSTALLED)
                                        || ArticleState.checkCurrentState(state, GameArticleState.UPDATABLE)) {
                                    startAction(context, null, (Integer) articleData.get("articleState"),
                                            articleData, ArticleHelper.isInWallet(articleData), clickCallback);
                                } else {
                                    consumeSubscription(context, articleData, new HashMap<String, Object>() {{
                                        put("purchaseIdentifier", subscriptionTypeId);
                                    }}, clickCallback);
                                }
                            } else {
                                Utils.notifyClickCallback(clickCallback);
                            }
                        };

                        UserManager.ActivationPopupClickCallback dialogClickCallback =
                                new UserManager.ActivationPopupClickCallback() {
                                    @Override
                                    public void onPositiveButtonClicked() {
                                        actionCallback.onActionFinished(true);
                                    }

                                    @Override
                                    public void onNegativeButtonClicked() {
                                        // Declining offers a refund of the subscription just
                                        // created. Declining that refund in turn runs
                                        // actionCallback, which still starts the game or consumes
                                        // the subscription.
                                        refundSubscription(context, subscriptionTypeId, actionCallback);
                                        Utils.notifyClickCallback(clickCallback);
                                    }
                                };

                        Boolean value = GamesSettingsManager.getInstance().unknownSourcesPopupWasShown.value();
                        boolean unknownSourcesPopupWasShown = value != null && value;

                        // The activated guide appears only for a game, with the feature on, when
                        // the unknown-sources guide has not been shown yet and an article is
                        // present.
                        if (SettingsManager.getInstance().isFeatureEnabled("showUnknownSourcesPopups", "false")
                                && GameTypeHelper.isGame(articleData)
                                && !unknownSourcesPopupWasShown
                                && articleData != null) {
                            NitroApplication.getInstance().getUserManager()
                                    .showSubscriptionActivatedGuidePopup(
                                            context, dialogClickCallback);
                        } else {
                            NitroApplication.getInstance().getUserManager()
                                    .showActivationPopup(context, dialogClickCallback);
                        }
                    }

                    @Override
                    public void onCancelled() {
                        Utils.notifyClickCallback(clickCallback);
                        // A cancelled subscribe clears the PURCHASING state after notifying the
                        // callback.
                        Library.getStateManager().cancelOperation(articleData, ArticleState.PURCHASING);
                    }

                    @Override
                    public void onLoginFailed(final String errorMessage) {
                        Utils.notifyClickCallback(clickCallback);
                        showLoginFailedDialog(errorMessage, context);
                    }

                    @Override
                    public void onSubscribeFailed(final String errorMessage) {
                        Utils.notifyClickCallback(clickCallback);
                        showSubscriptionFailedDialog(context, errorMessage);
                    }
                }
        );
    }

    /**
     * Acts only on the wallet activity. Every stored article is posted as an
     * ArticleStateUpdateEvent, so that subscribers can update each one.
     */
    private void refreshWalletArticles(Context context) {
        if (!(context instanceof RenderableMyWalletActivity)) return;
        for (HashMap<String, Object> article : DataManager.getInstance().getArticles()) {
            EventBus.getDefault().post(new ArticleStateUpdateEvent(article));
        }
    }

    /**
     * Adds CustomTabsActivityLifecycleCallbacks to the application's lifecycle callbacks; it is
     * called last in initWithApplication.
     */
    private void registerCustomTabs(Application application) {
        application.registerActivityLifecycleCallbacks(new CustomTabsActivityLifecycleCallbacks());
    }

    /**
     * Adds the consumption fields: subscriptionId, requestChannel APP, and the article's
     * attributes list when that list is non-empty. An empty subscription id adds nothing, leaving
     * only the base fields.
     */
    private void setupConsumptionCallBody(HashMap<String, Object> body, HashMap<String, Object> articleData, String subsTypeId) {
        if (TextUtils.isEmpty(subsTypeId)) return;

        body.put("subscriptionId", subsTypeId);
        body.put("requestChannel", "APP");
        if (articleData.containsKey("attributes")) {
            List liveStoreAttributes = (List) articleData.get("attributes");
            if (liveStoreAttributes != null && !liveStoreAttributes.isEmpty()) {
                body.put("attributes", liveStoreAttributes);
            }
        }
    }

    /**
     * Shows a one-button dialog saying that the device country code differs from the Play
     * subscription's. The message is wrapped as an HTML page with the app font, text size, spacing
     * and dialog background color.
     */
    private void showCurrencyValidationErrorPopup(Context context) {
        new NitroDialogBuilder(context)
                .setMessage(TextHelper.buildHtmlPage(LocalizationManager.getInstance()
                                .getTranslatedStringById(R.string.device_country_code_differs_from_google_subscription_code),
                        NitroApplication.getInstance().getString(de.o2.android.app.games.R.string.CUSTOM_FONT),
                        String.valueOf(NitroApplication.getInstance().getResources().getInteger(de.o2.android.app.games.R.integer.dialog_message_text_size)),
                        String.valueOf(NitroApplication.getInstance().getResources().getInteger(de.o2.android.app.games.R.integer.dialog_message_text_spacing)),
                        Utils.getHexColor(context, de.o2.android.app.games.R.color.dialog_background)))
                .setButton(LocalizationManager.getInstance().getTranslatedStringById(de.o2.android.app.games.R.string.dialog_ok),
                        Dialog.BUTTON_NEGATIVE)
                .setDelegate(new VerifyAndDialogListener())
                .setButtonOrientation(NitroDialog.Orientation.HORIZONTAL)
                .show();
    }

    /**
     * The guide is shown while unknownSourcesPopupWasShown is unset. It is never shown while
     * downloading, in state GameArticleState.INSTALLED, or when the article is playable online. Otherwise the callback runs at once, and a
     * null callback then does nothing.
     */
    private void showHowToInstallGuidePopupIfNeeded(Context context, HashMap<String, Object> articleData, UserManager.SingleButtonPopupClickCallback actionCallback) {
        int state = Integer.parseInt(String.valueOf(articleData.get("articleState")));
        Boolean value = GamesSettingsManager.getInstance().unknownSourcesPopupWasShown.value();
        boolean unknownSourcesPopupWasShown = value != null && value;

        if (SettingsManager.getInstance().isFeatureEnabled("showUnknownSourcesPopups", "false")
                && GameTypeHelper.isGame(articleData)
                && !unknownSourcesPopupWasShown
                && !ArticleState.checkCurrentState(state, ArticleState.DOWNLOADING)
                && !ArticleState.checkCurrentState(state, GameArticleState.INSTALLED)
                && !GameTypeHelper.isPlayable(articleData)) {

            NitroApplication.getInstance().getUserManager()
                    .showHowToInstallGuidePopup(context, articleData, actionCallback);
        } else if (actionCallback != null) {
            actionCallback.onPopupButtonClicked();
        }
    }

    /**
     * True when showPausedSubscriptionDialog is enabled and the flavor reports that the article is
     * not available with the current active subscription.
     */
    private boolean showPausedSubscriptiondialog(HashMap<String, Object> articleData) {
        return SettingsManager.getInstance().isFeatureEnabled("showPausedSubscriptionDialog", "false")
                && ! NitroApplication.getInstance().getFlavorDelegate().isArticleAvailableWithActiveSubscription(articleData);
    }

    /**
     * Shows the payment options list dialog for the article: a header with the title, a licensor
     * and size line and an icon, above the list built by getDialogPurchaseOptions. Dismissing the
     * dialog cancels the given state on the article: PURCHASING from processPaymentOptions,
     * PURCHASED from showSubscriptionErrorPopup. Nothing is shown when the current activity is
     * missing, finishing or destroyed, but the options and icon have already been written into
     * their maps.
     */
    private void showPaymentOptions(final Context context, final HashMap<String, Object> articleData, final ArrayList<HashMap<String, Object>> purchaseOptions, int state) {

        HashMap<String, Object> paymentOptionsPopupConfig = GamesUserManager.getInstance()
                .getPopupConfigurations(POPUP_KEY_PAYMENT_OPTIONS);
        // Options start enabled unless the footer checkbox is shown and unchecked by default. For
        // example, showCheckboxInFooter true with footerCheckBoxDefaultValue false gives
        // canExecuteAction false.
        ArrayList<HashMap<String, Object>> paymentOptions = getDialogPurchaseOptions(
                context, articleData, purchaseOptions,
                !Utils.isTrue(paymentOptionsPopupConfig.get("showCheckboxInFooter"))
                        || Utils.isTrue(paymentOptionsPopupConfig.get("footerCheckBoxDefaultValue")),
                paymentOptionsPopupConfig);
        HashMap<String, Object> header = new HashMap<>();
        header.put("title", articleData.get("title"));

        // showSubtitle defaults to true when the configuration lacks it.
        boolean showSubtitle = Utils.getBooleanValue(paymentOptionsPopupConfig.get("showSubtitle"), true);
        if (showSubtitle) {
            String licensorName = String.valueOf(articleData.get("licensorName"));
            String binarySize = Utils.getValueByKey(articleData, "binarySize");
            String message;
            // The size line is shown only when binarySize is known and the article is not playable online.
            if (!TextUtils.isEmpty(binarySize) && !GameTypeHelper.isPlayable(articleData)) {
                message = licensorName + "\n" + Utils
                        .formatBytes(Long.parseLong(binarySize));
            } else {
                message = licensorName;
            }
            header.put("subTitle", message);
        }
        // An icon is generated only when the article has none and has a defaultImageTemplateUrl;
        // the template is prefixed with the default scheme and a colon. When iconWidth and
        // iconHeight are integers, they are taken as dp and converted to pixels for the URL;
        // otherwise the default icon URL is built. The result is stored on the article, so later
        // dialogs reuse it.
        if (!articleData.containsKey("icon") && articleData.containsKey("defaultImageTemplateUrl")) {
            String defaultHttpScheme = NitroApplication.getInstance().getSettingsManager().getDefaultHttpScheme();
            String defaultImageTemplateUrl = defaultHttpScheme + ":" + articleData.get("defaultImageTemplateUrl");
            String iconWidth = (String) paymentOptionsPopupConfig.get("iconWidth");
            String iconHeight = (String) paymentOptionsPopupConfig.get("iconHeight");
            if (Utils.isIntegerString(iconWidth) && Utils.isIntegerString(iconHeight)) {
                String generateImageUrlFromTemplate;
                int width = Utils.dpToPx(Integer.parseInt(iconWidth));
                int height = Utils.dpToPx(Integer.parseInt(iconHeight));
                generateImageUrlFromTemplate = Utils.buildImageUrl(width, height, defaultImageTemplateUrl);
                articleData.put("icon", generateImageUrlFromTemplate);
            } else {
                String generateImageUrlFromTemplate;
                generateImageUrlFromTemplate = Utils.buildDefaultIconUrl(defaultImageTemplateUrl);
                articleData.put("icon", generateImageUrlFromTemplate);
            }
        }
        header.put("image", articleData.get("icon"));

        HashMap<String, Object> data = new HashMap<>();
        data.put("header", header);
        data.put("list", paymentOptions);

        if (NitroApplication.getCurrentActivity() == null ||
                NitroApplication.getCurrentActivity().isFinishing() ||
                NitroApplication.getCurrentActivity().isDestroyed()) {
            return;
        }

        new NitroDialogBuilder(context)
                .setTitle(LocalizationManager.getInstance()
                        .getTranslatedStringById(R.string.paymentOptionsDialog_title))
                .setButton(LocalizationManager.getInstance()
                                .getTranslatedStringById(de.o2.android.app.games.R.string.dialog_cancel),
                        Dialog.BUTTON_NEGATIVE)
                .setButtonOrientation(NitroDialog.Orientation.HORIZONTAL)
                .setBodyHTML(paymentOptionsPopupConfig.containsKey("bodyHTML") ? (String)
                        paymentOptionsPopupConfig.get("bodyHTML") : null)
                .setFooters((List<HashMap<String, Object>>) paymentOptionsPopupConfig.get("footers"))
                .setData(data)
                .setDialogType("dialog_layout_list")
                .setJavaScriptEnabled(Utils.isTrue(paymentOptionsPopupConfig.get("javaScriptEnabled")))
                .setDelegate((nitroDialog, which, dataFromXml, callback) -> {
                    // Cancelling the choice cancels the operation the dialog was opened for.
                    nitroDialog.dismiss();
                    Library.stateManager.cancelOperation(articleData, state);
                })
                .show();
    }

    /**
     * The custom_snackbar_enabled resource switches between a warning snackbar with a close action
     * and a titled dialog.
     */
    private void showPurchaseFailedDialog(Context context, String message) {
        if (context.getResources().getBoolean(de.o2.android.app.games.R.bool.custom_snackbar_enabled)) {
            Utils.showSnackBarWithCloseAction(message, de.o2.android.app.games.R.color.top_snack_bar_warning);
        } else {
            showPurchaseStatusDialog(context, LocalizationManager.getInstance()
                    .getTranslatedStringById(R.string.purchaseFailed_errorDialog_title), message);
        }
    }

    /**
     * One-button status dialog whose close button is registered as the negative button.
     */
    private void showPurchaseStatusDialog(Context context, String title, String message) {
        new NitroDialogBuilder(context)
                .setTitle(title)
                .setMessage(message)
                .setButton(LocalizationManager.getInstance()
                                .getTranslatedStringById(de.o2.android.app.games.R.string.dialog_close), Dialog.BUTTON_NEGATIVE)
                .setDelegate(new VerifyAndDialogListener())
                .setButtonOrientation(NitroDialog.Orientation.HORIZONTAL)
                .show();
    }

    /**
     * Uses the same switch as showPurchaseFailedDialog, with the success color and title.
     */
    private void showPurchaseSuccessDialog(Context context) {
        String message = LocalizationManager.getInstance()
                .getTranslatedStringById(R.string.purchaseSuccess_dialog_description);
        if (context.getResources().getBoolean(de.o2.android.app.games.R.bool.custom_snackbar_enabled)) {
            Utils.showSnackBarWithCloseAction(message, de.o2.android.app.games.R.color.top_snack_bar_success);
        } else {
            showPurchaseStatusDialog(context, LocalizationManager.getInstance()
                    .getTranslatedStringById(R.string.purchaseSuccess_dialog_title), message);
        }
    }

    /**
     * Lets the user review the spending limit after a capture failure. On success, the same single
     * purchase is sent again with the same business model. Cancel and failure both fail PURCHASING
     * and notify the callback. A cancel whose status is home, in any letter case, also sends the
     * current activity home.
     */
    private void showSpendingLimitView(final Context context, final HashMap<String, Object> articleData, final String businessModel, final Library.ClickCallback clickCallback) {

        ((GamesUserManager) GamesUserManager.getInstance()).showSpendingLimitView(context, new GamesUserManager.SpendingLimitCallback() {
            @Override
            public void onSucceeded(HashMap<String, Object> messageMap) {
                purchaseArticle(context, articleData, businessModel, null, null, PURCHASE_ARTICLE, clickCallback);
                LoggerManager.debug("showSpendingLimitView succeed");
            }

            @Override
            public void onCanceled(HashMap<String, Object> messageMap) {
                Library.getStateManager().failOperation(articleData, ArticleState.PURCHASING);
                String status = (String) messageMap.get("status");
                if (status != null && status.toLowerCase().equals("home")) {
                    RenderableActivity currentActivity = NitroApplication.getCurrentRenderableActivity();
                    if (currentActivity != null && !currentActivity.isDestroyed()) {
                        currentActivity.handleHomeButton();
                    }
                }
                LoggerManager.error("showSpendingLimitView canceled : %1s", messageMap);
                Utils.notifyClickCallback(clickCallback);
            }

            @Override
            public void onFailed(HashMap<String, Object> errorMap) {
                Library.getStateManager().failOperation(articleData, ArticleState.PURCHASING);
                LoggerManager.error("showSpendingLimitView error : %1s", errorMap);
                Utils.notifyClickCallback(clickCallback);
            }
        });
    }

    /**
     * Tells the user that the subscription has expired but that other ways to purchase exist. Its
     * single button dismisses the dialog and shows the payment options, whose own dismissal
     * cancels PURCHASED.
     */
    private void showSubscriptionErrorPopup(Context context,
                                            HashMap<String, Object> articleData,
                                            ArrayList<HashMap<String, Object>> paymentOptions) {
        new NitroDialogBuilder(context)
                .setMessage(TextHelper.buildHtmlPage(LocalizationManager.getInstance()
                                .getTranslatedStringById(R.string.subscription_expired_but_have_other_way_to_purchase),
                        NitroApplication.getInstance().getString(de.o2.android.app.games.R.string.CUSTOM_FONT),
                        String.valueOf(NitroApplication.getInstance().getResources().getInteger(de.o2.android.app.games.R.integer.dialog_message_text_size)),
                        String.valueOf(NitroApplication.getInstance().getResources().getInteger(de.o2.android.app.games.R.integer.dialog_message_text_spacing)),
                        Utils.getHexColor(context, de.o2.android.app.games.R.color.dialog_background)))
                .setButton(LocalizationManager.getInstance().getTranslatedStringById(R.string.dialog_next),
                        Dialog.BUTTON_NEGATIVE)
                .setDelegate((nitroDialog, which, dataFromXml, handlerTag) -> {
                    nitroDialog.dismiss();
                    showPaymentOptions(context, articleData, paymentOptions,
                            ArticleState.PURCHASED);
                })
                .setButtonOrientation(NitroDialog.Orientation.HORIZONTAL)
                .show();
    }

    /**
     * Shows the expired-subscription popup, or its cloud variant when the click data's article is
     * a cloud game. Positive opts in to push notifications if configured, then either redeems a
     * voucher or fetches the purchasable subscription types and subscribes to one. Negative
     * cancels PURCHASING on the click data.
     */
    private void showSubscriptionExpiredPopup(
            Context context,
            HashMap<String, Object> dataFromXml,
            Library.ClickCallback clickCallback) {

        String popupKey;

        if ((dataFromXml != null) && dataFromXml.get("articleMap") != null
                && GameTypeHelper.isCloudGame((HashMap<String, Object>) dataFromXml.get("articleMap"))) {
            popupKey = "cloudSubscriptionExpiredPopup";
        } else {
            popupKey = "subscriptionExpiredPopup";
        }

        GamesUserManager.getInstance().showPopup(context, popupKey, false,
                NitroDialog.Orientation.HORIZONTAL, null, new UserManager.PopupClickCallback() {
                    @Override
                    public void onPositiveButtonClick(NitroDialog nitroDialog) {
                        if (NitroApplication.getInstance().getSettingsManager().isFeatureEnabled("pushNotificationsOptInFromSubscription", false)) {
                            NitroApplication.getInstance().getUserManager().pushNotificationOptIn();
                        }
                        // Read here as a client config string; startSubscriptionActivationProcess
                        // reads the same key through isFeatureEnabled.
                        boolean useVoucher = Boolean.parseBoolean(SettingsManager.getInstance().getValueFromClientConfig("useVoucherSubscriptionFlow", "false"));
                        if (useVoucher) {
                            showVoucherPopup(context, dataFromXml, NitroDialog.Orientation.VERTICAL, clickCallback);
                        } else {
                            // inclContTypes is taken from the preserved configuration of the
                            // purchasableSubscriptionType request (query.inclContTypes) and sent
                            // with that request, together with the settings locale.
                            JsonObject preservedConfig = APIManager.getRequestConfig("lcm", "purchasableSubscriptionType");

                            ArrayList<String> inclContTypes = new ArrayList<>();

                            if (preservedConfig != null) {
                                JsonObject query = preservedConfig.getAsJsonObject("query");
                                if (query != null) {
                                    inclContTypes = Utils.toStringList(query.getAsJsonArray("inclContTypes"));
                                }
                            }

                            APIManager.getInstance().performCall("lcm", "purchasableSubscriptionType",
                                    (request, response, message, error, statusCode) -> {
                                        if (HttpStatus.isSuccess(statusCode) && message != null) {
                                            com.google.gson.JsonArray jsonArray = (com.google.gson.JsonArray) message;
                                            ArrayList<HashMap<String, Object>> list = Utils.toArrayList(jsonArray);

                                            if ((list == null) || (list.isEmpty())) {
                                                showPurchaseFailedDialog(context,
                                                        LocalizationManager.getInstance()
                                                                .getTranslatedStringById(de.o2.android.app.games.R.string.consumerDescription_INTERNAL_SERVER_ERROR));
                                                Utils.notifyClickCallback(clickCallback);
                                                return;
                                            }
                                            // Prefers the first entry whose payment_platform is in_app, and
                                            // otherwise takes the first entry. Its id is copied to
                                            // purchaseIdentifier, because purchaseSubscription
                                            // reads that key.
                                            HashMap<String, Object> purchaseIAP = list.stream().filter(option ->
                                                    UserManager.PaymentMethod.IN_APP.name().toLowerCase().equals(option.get("payment_platform")))
                                                    .findFirst().orElse(null);

                                            if ( purchaseIAP == null ) {
                                                purchaseIAP = list.get(0);
                                            }
                                            if (purchaseIAP != null) {
                                                purchaseIAP.put("purchaseIdentifier", purchaseIAP.get("id"));
                                            }
                                            // purchaseSubscription receives the article extracted
                                            // from the click data, which may be null; with no
                                            // article, it only notifies the callback after
                                            // subscribing.
                                            purchaseSubscription(context, getArticleFromData(dataFromXml), purchaseIAP, clickCallback);
                                        } else {
                                            showPurchaseFailedDialog(context,
                                                    LocalizationManager.getInstance()
                                                            .getTranslatedStringById(de.o2.android.app.games.R.string.consumerDescription_INTERNAL_SERVER_ERROR));
                                            Utils.notifyClickCallback(clickCallback);
                                        }
                                    }, inclContTypes, NitroApplication.getInstance().getSettingsManager().getLocale().toString());
                        }
                    }

                    @Override
                    public void onNegativeButtonClick(NitroDialog nitroDialog) {
                        Library.getStateManager().cancelOperation(dataFromXml, ArticleState.PURCHASING);
                        Utils.notifyClickCallback(clickCallback);
                    }
                });
    }

    /**
     * Resolves the message id through LocalizationManager and delegates to the String overload.
     */
    private void showSubscriptionFailedDialog(Context context, int messageId) {
        showSubscriptionFailedDialog(context, LocalizationManager.getInstance().getTranslatedStringById(messageId));
    }

    /**
     * Logs the message as a warning, then shows it as an HTML page in a titled dialog with a close
     * button.
     */
    private void showSubscriptionFailedDialog(Context context, String message) {
        LoggerManager.warn(message);
        String title = LocalizationManager.getInstance()
                .getTranslatedStringById((de.o2.android.app.games.R.string.errorDialog_subscriptionFailedTitle));
        String wrappedMessage = TextHelper.buildHtmlPage(message,
                NitroApplication.getInstance().getString(de.o2.android.app.games.R.string.CUSTOM_FONT),
                String.valueOf(NitroApplication.getInstance().getResources().getInteger(de.o2.android.app.games.R.integer.dialog_message_text_size)),
                String.valueOf(NitroApplication.getInstance().getResources().getInteger(de.o2.android.app.games.R.integer.dialog_message_text_spacing)),
                Utils.getHexColor(context, de.o2.android.app.games.R.color.dialog_background));

        new NitroDialogBuilder(context)
                .setTitle(title)
                .setTitleSize(String.valueOf(NitroApplication.getInstance().getResources()
                        .getInteger(de.o2.android.app.games.R.integer.dialog_title_text_size)))
                .setMessage(wrappedMessage)
                .setButton(LocalizationManager.getInstance()
                                .getTranslatedStringById(de.o2.android.app.games.R.string.dialog_close), Dialog.BUTTON_NEGATIVE)
                .setDelegate(new VerifyAndDialogListener())
                .setButtonOrientation(NitroDialog.Orientation.HORIZONTAL)
                .show();
    }

    /**
     * Passes a null orientation, leaving the button layout to the popup's default.
     */
    private void showSubscriptionPopup(Context context, HashMap<String, Object> dialogsData, Library.ClickCallback clickCallback) {
        showSubscriptionPopup(context, dialogsData, null, clickCallback);
    }

    /**
     * Shows the subscription teaser popup for dataFromXml. The configuration comes from
     * getSubscriptionPopupConfiguration, with promoPopup as the default key; without a
     * configuration nothing happens. Positive starts the activation process with the subscription
     * data. Negative fails PURCHASING on the article and publishes a negative teaser response.
     */
    private void showSubscriptionPopup(Context context,
                                       HashMap<String, Object> dataFromXml,
                                       NitroDialog.Orientation buttonOrientation,
                                       final Library.ClickCallback clickCallback) {
        final HashMap<String, Object> popup = (HashMap<String, Object>) getSubscriptionPopupConfiguration(POPUP_KEY_PROMO_POPUP, dataFromXml);

        if (popup == null) return;

        // The subscription type id comes from data's id, or from the popup's subscriptionTypeId
        // when there is no data; data without an id gives null.
        final String subscriptionTypeId = dataFromXml != null ? (String) dataFromXml.get("id") :
                String.valueOf(popup.get("subscriptionTypeId"));
        final HashMap<String, Object> article = getArticleFromData(dataFromXml);
        // When data is present, subscriptionType is that same map, so the activation process sees
        // the article and any other keys alongside id.
        final HashMap<String, Object> subscriptionType = getSubscriptionData(dataFromXml, subscriptionTypeId);

        AnalyticsExtensionsKt.publish(CodecHelper.buildMessage(1, null, "Purchase",
                "Sub Purchase Confirmation Screen", subscriptionTypeId));

        GamesUserManager.getInstance().showPopup(context, String.valueOf(popup.get("popupKey")), false,
                buttonOrientation, null, clickCallback, new UserManager.PopupClickCallback() {
                    @Override
                    public void onPositiveButtonClick(NitroDialog nitroDialog) {
                        startSubscriptionActivationProcess(context, subscriptionType, clickCallback);
                    }

                    @Override
                    public void onNegativeButtonClick(NitroDialog nitroDialog) {
                        Library.getStateManager().failOperation(article, ArticleState.PURCHASING);

                        AnalyticsExtensionsKt.publish(GamesPublicationsProviderKt.getGamesPublicationProvider().getSubTeaserPopupResponseEvent(
                                subscriptionTypeId, GamesPublicationsProvider.TeaserPopupResponse.Negative));

                        Utils.notifyClickCallback(clickCallback);
                    }
                }, popup);
    }

    private void showSubscriptionPopup(Context context, HashMap<String, Object> article, HashMap<String, Object> option, NitroDialog.Orientation buttonOrientation, Library.ClickCallback clickCallback) {
        // Later puts win. The copy already holds the option; article and id are then set, and
        // putAll writes the option again, so an id already in the option overrides
        // purchaseIdentifier. For example, {purchaseIdentifier: S1} gives id S1, while
        // {purchaseIdentifier: S1, id: X} keeps id X.
        showSubscriptionPopup(context, new HashMap<String, Object>(option) {{
            put("article", article);
            put("id", option.get("purchaseIdentifier"));
            putAll(option);
        }}, buttonOrientation, clickCallback);
    }

    /**
     * Shown to subscribed users instead of voucher entry. Positive dismisses the popup and follows
     * its buttonClickUrl when it has one; negative goes to PopupCallbacks.cancelPopup.
     */
    private void showVoucherSubscribedPopup(Context context, String popupKey, Library.ClickCallback clickCallback) {

        UserManager.getInstance().showPopup(context, popupKey, false,
                NitroDialog.Orientation.HORIZONTAL, clickCallback, new UserManager.PopupClickCallback() {
                    @Override
                    public void onPositiveButtonClick(NitroDialog nitroDialog) {
                        nitroDialog.dismiss();
                        HashMap<String, Object> popupConfigurations = UserManager.getInstance().getPopupConfigurations(popupKey);
                        if (popupConfigurations.containsKey("buttonClickUrl")) {
                            Library.handleClickUrl(context, null, "buttonClickUrl", popupConfigurations);
                        }
                    }

                    @Override
                    public void onNegativeButtonClick(NitroDialog nitroDialog) {
                        PopupCallbacks.cancelPopup(this, nitroDialog);
                    }
                });
    }

    /**
     * A single purchase of the article with the given business model; no option or subscription
     * map is sent.
     */
    private void singlePurchase(Context context, HashMap<String, Object> articleData, String businessModel, Library.ClickCallback clickCallback) {
        purchaseArticle(context, articleData, businessModel, null, null, PURCHASE_ARTICLE, clickCallback);
    }

    /**
     * Chooses the next step from the article state, in this order: DOWNLOADING (resume, retry, or
     * pause/cancel), downloaded (install), INSTALLED (play), UPDATABLE (a new download), and
     * finally purchase or wallet membership (first download). The order matters, because a
     * DOWNLOADING state can also carry PAUSED or FAILED.
     */
    private void startAction(Context context, View view, int state, HashMap<String, Object> articleData,
                             boolean isArticleInWallet, Library.ClickCallback clickCallback) {

        if (ArticleState.checkCurrentState(state, ArticleState.DOWNLOADING)) {
            // Within DOWNLOADING, PAUSED resumes and FAILED restarts with START. A running
            // download is cancelled when the newDesign feature is on, and paused otherwise.
            if (ArticleState.checkCurrentState(state, ArticleState.PAUSED)) {
                // task is paused, resume download
                startDownload(context, articleData, DownloadRequest.DownloadOperation.RESUME, clickCallback);
            } else if (ArticleState.checkCurrentState(state, ArticleState.FAILED)) {
                // previous task failed, retry download
                startDownload(context, articleData, DownloadRequest.DownloadOperation.START, clickCallback);
            } else {
                // task is ongoing
                startDownload(context, articleData,
                        SettingsManager.getInstance().isFeatureEnabled("newDesign", "false") ?
                                DownloadRequest.DownloadOperation.CANCEL : DownloadRequest.DownloadOperation.PAUSE,
                        clickCallback);
            }
        } else if (GameArticleState.isDownloaded(state)) {
            // The install is started without waiting for it, so the callback is notified right
            // away.
            startInstallOperation(articleData);
            Utils.notifyClickCallback(clickCallback);
        } else if (ArticleState.checkCurrentState(state, GameArticleState.INSTALLED)) {
            startPlay(context, articleData, view, clickCallback);
        } else if (ArticleState.checkCurrentState(state, GameArticleState.UPDATABLE)) {
            startDownload(context, articleData, DownloadRequest.DownloadOperation.START, clickCallback);
        } else if (!ArticleState.checkCurrentState(state, ArticleState.PURCHASED) && !isArticleInWallet) {
            // neither purchased nor in wallet, nothing to start
            return;
        } else {
            // purchased or in wallet, proceed to downloading
            startDownload(context, articleData, DownloadRequest.DownloadOperation.START, clickCallback);
        }
    }

    /**
     * Runs a download operation, fetching a delivery URL first when needed. Without a stored
     * article, and for START, getDeliveryUrl runs and starts the operation after storing the URL.
     * Other operations run directly on the stored article, except RESUME when no fullDeliveryUrl
     * was stored. For example, PAUSE runs at once, RESUME with a stored URL runs at once, and
     * RESUME without one fetches the URL first.
     */
    private void startDownload(final Context context, final HashMap<String, Object> articleData, final DownloadRequest.DownloadOperation operation, final Library.ClickCallback clickCallback) {

        HashMap<String, Object> storedData = DataManager.getInstance().getArticleById(String.valueOf(articleData.get("id")));
        if (storedData == null) {
            LoggerManager.info("StartDownload : No stored data found for article id %1s : , " +
                    "start getDeliveryUrl", String.valueOf(articleData.get("id")));
            getDeliveryUrl(context, articleData, operation, false, clickCallback);
        } else {
            String fullDeliveryUrl = Utils.getValueByKey(storedData, "fullDeliveryUrl");
            if ((operation != DownloadRequest.DownloadOperation.START) &&
                    (operation != DownloadRequest.DownloadOperation.RESUME || !TextUtils.isEmpty(fullDeliveryUrl))) {
                // The stored copy, not the clicked map, is handed to the download request.
                startDownloadOperation(storedData, operation);
                Utils.notifyClickCallback(clickCallback);
            } else {
                getDeliveryUrl(context, articleData, operation, false, clickCallback);
            }
        }
    }

    /**
     * Turns an operation into the matching APIManager download call. Each call gets a fresh
     * DownloadRequest built from the article, the shared callback, the article-download
     * notification kind and the title. START also resets the stored progress to 0 before
     * enqueueing, and any other operation value does nothing.
     */
    private void startDownloadOperation(HashMap<String, Object> articleData, DownloadRequest.DownloadOperation operation) {

        // new Handler() binds to the calling thread's Looper, so this has to run on a thread that
        // has one, such as the main thread.
        Handler downloadHandler = new Handler();

        // The result is handed to onDownloadResult on the calling thread, with the call's error as its
        // message (an IOException there means the connection was lost).
        final APIManager.ApiManagerCallback downloadCallback = (call, headers, body, error, statusCode) ->
                downloadHandler.post(() -> onDownloadResult(statusCode, operation, articleData, error));

        switch (operation) {
            case START:
                DataManager.getInstance().storeArticleDownloadProgress(articleData, 0);
                APIManager.getInstance().enqueueDownload(DownloadRequest.
                        createDownloadRequest(articleData, downloadCallback,
                                NotificationUtils.DownloadKind.ARTICLE_DOWNLOAD, String.valueOf(articleData.get("title"))));
                break;
            case RESUME:
                APIManager.getInstance().resumeDownload(DownloadRequest.
                        createDownloadRequest(articleData, downloadCallback,
                                NotificationUtils.DownloadKind.ARTICLE_DOWNLOAD, String.valueOf(articleData.get("title"))));
                break;
            case CANCEL:
                APIManager.getInstance().cancelDownload(DownloadRequest.
                        createDownloadRequest(articleData, downloadCallback,
                                NotificationUtils.DownloadKind.ARTICLE_DOWNLOAD, String.valueOf(articleData.get("title"))));
                break;
            case PAUSE:
                APIManager.getInstance().pauseDownload(DownloadRequest.
                        createDownloadRequest(articleData, downloadCallback,
                                NotificationUtils.DownloadKind.ARTICLE_DOWNLOAD, String.valueOf(articleData.get("title"))));
                break;
            default:
        }
    }

    /**
     * Installs the downloaded package through ApplicationManager.installApp. Without a current
     * activity, nothing happens and the state is left as it is. INSTALLING is started first; it is
     * finished on success and failed on failure or timeout, each with an installer analytics
     * event.
     */
    private void startInstallOperation(HashMap<String, Object> articleData) {
        if (NitroApplication.getCurrentActivity() == null) return;

        Library.stateManager.startOperation(articleData, GameArticleState.INSTALLING);
        ApplicationManager.installApp(NitroApplication.getCurrentActivity(), articleData, new InstallManager.InstallCallback() {
            @Override
            public void onInstallSuccess(InstallerKind kind) {
                Library.stateManager.finishOperation(articleData, GameArticleState.INSTALLING);
                AnalyticsExtensionsKt.publish(GamesPublicationsProviderKt.getGamesPublicationProvider().getCustomInstallerEvent(
                        GamesPublicationsProvider.InstallationResult.Success, articleData,
                        NitroApplication.getCurrentActivity().getString(AnalyticsDefinitions.INSTALLER_FLAVOUR_CUSTOM), 17));
            }

            @Override
            public void onInstallFailed(InstallerKind kind, InstallFailureReason reason) {
                Library.stateManager.failOperation(articleData, GameArticleState.INSTALLING);
                AnalyticsExtensionsKt.publish(GamesPublicationsProviderKt.getGamesPublicationProvider().getCustomInstallerEvent(
                        GamesPublicationsProvider.InstallationResult.Failure, articleData,
                        NitroApplication.getCurrentActivity().getString(AnalyticsDefinitions.INSTALLER_FLAVOUR_CUSTOM), 1));
            }

            @Override
            public void onInstallTimeout() {
                Library.stateManager.failOperation(articleData, GameArticleState.INSTALLING);
                AnalyticsExtensionsKt.publish(GamesPublicationsProviderKt.getGamesPublicationProvider().getCustomInstallerEvent(
                        GamesPublicationsProvider.InstallationResult.Failure, articleData,
                        NitroApplication.getCurrentActivity().getString(AnalyticsDefinitions.INSTALLER_FLAVOUR_CUSTOM), 1));
            }
        });
    }

    private void startPlay(Context context, HashMap<String, Object> articleData, View view, Library.ClickCallback clickCallback) {
        // The cases that break share the callback notify at the end. Native games notify and
        // return earlier, and unknown content types return at once.
        switch (GameTypeHelper.contentTypeOf(articleData)) {
            case 2: {// online game
                String downloadUrl = Utils.getValueByKey(articleData, "fullDeliveryUrl");
                // With no stored delivery URL, getDeliveryUrl fetches it and opens the game; no
                // download operation is involved.
                if (TextUtils.isEmpty(downloadUrl)) {
                    getDeliveryUrl(context, articleData, null, true, clickCallback);
                    return;
                }
                startPlayOnlineGame(articleData);
                break;
            }
            case 1: {// native game
                startPlayNativeGame(context, articleData, view);
                Utils.notifyClickCallback(clickCallback);
                AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.appendArticleDetails(
                        CodecHelper.buildMessage(2, null,
                        context.getString(R.string.tracking_page_category_event_downloaded_article),
                        "Click Play Mobile Game", null), articleData));
                return;
            }
            case 3: {// cloud game
                NitroApplication.getInstance().getFlavorDelegate().startPlayCloudGame(context, articleData, view);
                break;
            }
            default:
                return;
        }
        Utils.notifyClickCallback(clickCallback);
    }

    /**
     * A launch that succeeds counts toward the rate-the-app condition. A failed launch finishes
     * GameArticleState.UNINSTALLING and shows a snackbar.
     */
    private void startPlayNativeGame(Context context, HashMap<String, Object> articleData, View view) {

        String appIdentifier = Utils.getValueByKey(articleData, "appIdentifier");
        Intent launchIntent = appIdentifier == null ? null
                : context.getPackageManager().getLaunchIntentForPackage(appIdentifier);
        boolean launched = launchIntent != null;
        if (launched) context.startActivity(launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        if (!launched) {
            Library.stateManager.finishOperation(articleData, GameArticleState.UNINSTALLING);
            Utils.showSnackBarMessage(view,
                    LocalizationManager.getInstance().getTranslatedStringById(de.o2.android.app.games.R.string.game_launch_failed));
        }
    else
    {
        NitroApplication.getInstance().getUserManager().onRateTheAppPopupConditionTriggered();
    }
    }

    /**
     * Opens the delivery URL through CustomTabsHelper. The helper reports whether the URL opened
     * in a custom tab, opened in the browser, or could not be opened. Each outcome publishes its
     * own event, and both kinds of opening count toward the rate-the-app condition.
     */
    private void startPlayOnlineGame(final HashMap<String, Object> articleData) {
        CustomTabsHelper.openCustomTab(NitroApplication.getCurrentActivity(),
                Utils.getValueByKey(articleData, "fullDeliveryUrl"), true,
                new CustomTabsHelper.CustomTabsResultCallback() {
                    @Override
                    public void onUrlCantBeOpened(Object result) {
                        AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.appendArticleDetails(CodecHelper
                                .buildMessage(2, null, "HTML5 Game", "Play HTML5 Game Failed",
                                        "Device can't to open HTML5 game"), articleData));
                    }

                    @Override
                    public void onUrlOpenedInCustomTab(Object result) {
                        AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.appendArticleDetails(CodecHelper
                                .buildMessage(2, null, "HTML5 Game", "Click Play HTML5 Game", "Custom Tab"), articleData));
                        NitroApplication.getInstance().getUserManager().onRateTheAppPopupConditionTriggered();
                    }

                    @Override
                    public void onUrlOpenedInBrowser(Object result) {
                        AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.appendArticleDetails(CodecHelper
                                .buildMessage(2, null, "HTML5 Game", "Click Play HTML5 Game", "Browser"), articleData));
                        NitroApplication.getInstance().getUserManager().onRateTheAppPopupConditionTriggered();
                    }
                }, R.color.loading_indicator_background_color, null);
    }

    /**
     * Common start once the user accepts a subscription offer. The data map is the subscription
     * type, holding the article where getArticleFromData finds it. It publishes a positive teaser
     * response and opts in to push when configured. It then redeems a voucher when
     * useVoucherSubscriptionFlow is on, or else subscribes through activateSubscription.
     */
    private void startSubscriptionActivationProcess(Context context,
                                                    HashMap<String, Object> subscriptionType,
                                                    Library.ClickCallback clickCallback) {
        String subscriptionTypeId = (String) subscriptionType.get("id");
        HashMap<String, Object> article = getArticleFromData(subscriptionType);

        AnalyticsExtensionsKt.publish(GamesPublicationsProviderKt.getGamesPublicationProvider().getSubTeaserPopupResponseEvent(
                subscriptionTypeId, GamesPublicationsProvider.TeaserPopupResponse.Positive));

        SettingsManager settingsManager = NitroApplication.getInstance().getSettingsManager();

        if (settingsManager.isFeatureEnabled("pushNotificationsOptInFromSubscription", false)) {
            NitroApplication.getInstance().getUserManager().pushNotificationOptIn();
        }

        if (settingsManager.isFeatureEnabled("useVoucherSubscriptionFlow", false)) {
            showVoucherPopup(context, subscriptionType, NitroDialog.Orientation.VERTICAL, clickCallback);
        } else {
            activateSubscription(context, subscriptionType, clickCallback, subscriptionTypeId, article);
        }
    }

    /**
     * Returns true after handling an empty article id: it shows the server error, fails
     * PURCHASING, logs s and notifies the callback, and callers return on true. For example, an
     * empty id returns true and 123 returns false.
     */
    private boolean validatePaymentOptionsData(HashMap<String, Object> articleData, Library.ClickCallback clickCallback, String articleId, String s) {

        if (TextUtils.isEmpty(articleId)) {
            ApplicationManager.showMessage(de.o2.android.app.games.R.string.consumerDescription_INTERNAL_SERVER_ERROR);
            Library.getStateManager().failOperation(articleData, ArticleState.PURCHASING);
            LoggerManager.error(s);
            Utils.notifyClickCallback(clickCallback);
            return true;
        }
        return false;
    }

    /**
     * Adds the user's uuid to each article map passed in, and copies item.appIdentifier to the top
     * level when it is missing. For example, {item: {appIdentifier: P}} gains appIdentifier P. A
     * null article gives null.
     */
    @Override
    public Map<String, Object> addCustomDataToArticle(Map<String, Object> article) {
        if (article == null) return null;

        article.put("uuid", NitroApplication.getInstance().getSettingsManager().userUuid.value());

        if (article.containsKey("appIdentifier")) return article;

        HashMap<String, Object> item = (HashMap<String, Object>) article.get("item");

        if (item != null) {
            article.put("appIdentifier", item.get("appIdentifier"));
        }
        return article;
    }

    /**
     * Subscribes the user to the given subscription type. PURCHASING is failed on the article
     * before subscribing, and a null type with an id becomes {id}. On success it posts
     * refresh_subscriptions and shows an activation popup. Accepting consumes the new subscription
     * for an article that has a contentType; otherwise it only notifies the callback.
     */
    public void activateSubscription(Context context,  HashMap<String, Object> data,
                                     Library.ClickCallback clickCallback, String subscriptionTypeId,
                                     HashMap<String, Object> article) {
        HashMap<String, Object> subscriptionType = data;
        final HashMap<String, Object> articleMap = article;
        Library.getStateManager().failOperation(articleMap, ArticleState.PURCHASING);

        AnalyticsExtensionsKt.publish(GamesPublicationsProviderKt.getGamesPublicationProvider().getSubTeaserPopupResponseEvent(
                subscriptionTypeId, GamesPublicationsProvider.TeaserPopupResponse.Positive));

        if (subscriptionType == null && !TextUtils.isEmpty(subscriptionTypeId)) {
            subscriptionType = new HashMap<String, Object>() {{
                put("id", subscriptionTypeId);
            }};
        }
        final HashMap<String, Object> finalSubscriptionType = subscriptionType;

        NitroApplication.getInstance().getUserManager().subscribe(context, subscriptionType, new UserManager.SubscribeCallback() {
            @Override
            public void onSubscribeSucceeded(final String subscriptionId, String userAddress) {
                EventBus.getDefault().post(new NitroEvent("refresh_subscriptions"));
                final boolean contains = articleMap != null &&
                        articleMap.containsKey("contentType");
                Library.ActionCallback actionCallback = succeeded -> {
                    if (contains) {
                        consumeSubscription(context, articleMap, new ConsumeSubscriptionCallback(), clickCallback);
                    } else {
                        Utils.notifyClickCallback(clickCallback);
                    }
                };

                UserManager.ActivationPopupClickCallback dialogClickCallback =
                        new UserManager.ActivationPopupClickCallback() {
                            @Override
                            public void onPositiveButtonClicked() {
                                actionCallback.onActionFinished(true);
                            }

                            @Override
                            public void onNegativeButtonClicked() {
                                // The refund offer carries the new subscription's id; declining
                                // that refund still runs actionCallback.
                                refundSubscription(context, subscriptionId, actionCallback);
                                Utils.notifyClickCallback(clickCallback);
                            }
                        };

                Boolean value = GamesSettingsManager.getInstance().unknownSourcesPopupWasShown.value();
                boolean unknownSourcesPopupWasShown = value != null && value;

                // The activated guide needs the showUnknownSourcesPopups check to pass, the article to be a game, the guide to
                // hold and the guide not shown before. On top of that, one of two things must be
                // true. Either the subscription map lacks showActivatedGuidePopupInMySubscriptions
                // and the article has a contentType, or that key is present and true. When
                // present, the value must be a Boolean; the my-subscriptions buy handler sets it.
                if (SettingsManager.getInstance().isFeatureEnabled("showUnknownSourcesPopups", "false")
                        && GameTypeHelper.isGame(articleMap) && !unknownSourcesPopupWasShown
                        && !finalSubscriptionType
                        .containsKey("showActivatedGuidePopupInMySubscriptions") && contains
                        || SettingsManager.getInstance().isFeatureEnabled("showUnknownSourcesPopups", "false")
                        && GameTypeHelper.isGame(articleMap) && !unknownSourcesPopupWasShown
                        && finalSubscriptionType
                        .containsKey("showActivatedGuidePopupInMySubscriptions")
                        && ((Boolean) finalSubscriptionType
                        .get("showActivatedGuidePopupInMySubscriptions"))) {
                    NitroApplication.getInstance().getUserManager()
                            .showSubscriptionActivatedGuidePopup(
                                    context, dialogClickCallback);
                } else {
                    NitroApplication.getInstance().getUserManager()
                            .showActivationPopup(context, dialogClickCallback);
                }
            }

            @Override
            public void onLoginFailed(String statusReasonCode) {
                showLoginFailedDialog(statusReasonCode, context);
                Utils.notifyClickCallback(clickCallback);
            }

            @Override
            public void onSubscribeFailed(String errorMessage) {
                showSubscriptionFailedDialog(context, errorMessage);
                Utils.notifyClickCallback(clickCallback);
            }

            @Override
            public void onCancelled() {
                SubscribeCallbacks.notifySubscribeCallback(this);
            }
        });
    }

    /**
     * Makes sure the click data has a walletArticle before checkIsGameInWallet runs. When it is
     * missing, the answer to the walletArticleId request is stored under walletArticle, and a
     * failed request only notifies the callback. The click data has to hold an articleMap.
     */
    public void checkForExpiredSubscription(final Context context, final View view, final HashMap<String, Object> data, final Library.ClickCallback clickCallback) {
        final HashMap<String, Object> articleToCheck = (HashMap<String, Object>) data.get("articleMap");
        final String articleId = String.valueOf(articleToCheck.get("id"));
        if ((HashMap<String, Object>) data.get("walletArticle") == null) {
            APIManager.getInstance().performCall("gatewayGames", "walletArticleId", (call, response, message, error, statusCode) -> {
                if (HttpStatus.isSuccess(statusCode)) {
                    HashMap<String, Object> walletArticle = Utils.toHashMap((JsonObject) message, true);
                    data.put("walletArticle", walletArticle);
                    checkIsGameInWallet(context, view, data, clickCallback);
                } else {
                    Utils.notifyClickCallback(clickCallback);
                }
            }, articleId);
        } else {
            checkIsGameInWallet(context, view, data, clickCallback);
        }
    }

    /**
     * With a wallet entry and no active subscription, the purchase options are fetched again. A
     * free option or free article goes through processPaymentOptions, more than one purchase
     * option shows the expired-with-alternatives popup, and anything else shows the
     * expired-subscription popup. Otherwise the normal action button flow runs. For example, a
     * single paid option leads to the expired popup.
     */
    public void checkIsGameInWallet(final Context context, final View view, final HashMap<String, Object> data, final Library.ClickCallback clickCallback) {
        HashMap<String, HashMap<String, Object>> activeSubscriptions = NitroApplication.getInstance()
                .getSettingsManager().activeSubscriptions.value();
        if ((data.get("walletArticle") != null) && (activeSubscriptions == null || activeSubscriptions.isEmpty())) {
            // PURCHASING is started on the click data map, while validation and
            // processPaymentOptions use its articleMap.
            Library.getStateManager().startOperation(data, ArticleState.PURCHASING);
            final String articleId = String.valueOf(((HashMap<String, Object>) data.get("articleMap")).get("id"));
            if (validatePaymentOptionsData(
                    (HashMap<String, Object>) data.get("articleMap"),
                    clickCallback, articleId, "articleId is null")) {
                return;
            }
            APIManager.getInstance().performCall("gatewayGames", "purchase", (request, response, message, error, statusCode) -> {
                if (HttpStatus.isSuccess(statusCode) && message != null) {
                    LoggerManager.debug("Payment options %s for article %s", message, articleId);
                    HashMap<String, Object> storedData = Utils.toHashMap((JsonObject) message, true);

                    HashMap<String, Object> articleMap = (HashMap<String, Object>) data.get("articleMap");

                    final ArrayList<HashMap<String, Object>> purchaseOptions = (ArrayList<HashMap<String, Object>>) Utils.getValueByKey(storedData, "purchase", ArrayList.class);

                    if (ArticleHelper.hasFreePurchaseOption(storedData) ||
                            ArticleHelper.isFreeArticle(storedData, articleMap)) {
                        final ArrayList<HashMap<String, Object>> consumeOptions = (ArrayList<HashMap<String, Object>>) Utils.getValueByKey(storedData, "consume", ArrayList.class);
                        processPaymentOptions(context, (HashMap<String, Object>) data.get("articleMap"), consumeOptions,purchaseOptions ,clickCallback);

                    } else if (!purchaseOptions.isEmpty() && purchaseOptions.size() > 1) {
                        showSubscriptionErrorPopup(context,
                                (HashMap<String, Object>) data.get("articleMap"), purchaseOptions);

                    } else {
                        showSubscriptionExpiredPopup(context, data, clickCallback);
                    }
                } else if (HttpStatus.isClientOrServerError(statusCode)) {
                    Library.getStateManager().failOperation(data, ArticleState.PURCHASING);
                    String message1 = LocalizationManager.getInstance()
                            .getTranslatedStringById(de.o2.android.app.games.R.string.consumerDescription_INTERNAL_SERVER_ERROR);
                    showPurchaseFailedDialog(context, message1);
                    Utils.notifyClickCallback(clickCallback);
                } else {
                    Library.getStateManager().failOperation(data, ArticleState.PURCHASING);
                    Utils.notifyClickCallback(clickCallback);
                }
            }, articleId, Boolean.FALSE);
        } else {
            processActionButtonClick(context, view, data, clickCallback);
        }
    }

    /**
     * Runs the base setup and then the flavor's crash reporting setup. It creates the billing
     * manager only when the in-app billing flow is enabled, which is why purchaseInAppSubscription
     * checks for null. Finally it registers every click handler this manager answers.
     */
    @Override
    public void initWithApplication(Application application) {
        super.initWithApplication(application);

        NitroApplication.getInstance().getFlavorDelegate().initCrashlytics();

        if (mInAppBillingFlowEnabled) {
            mBillingManager = new BillingManager(application, mPurchaseListener);
        }

        Library.registerClickListener(CLICK_KEY_GAME_ACTION_BUTTON, GamesApplicationManager.class,
                (context, clickKey, view, data, clickCallback, dataFromXml) -> {
                    LoggerManager.debug("Game action button click %s", String.valueOf(data));
                    // With the in-app flow on, the action button skips login and the paused and
                    // expired checks, and goes straight to processActionButtonClick.
                    if (mInAppBillingFlowEnabled) {
                        processActionButtonClick(context, view, data, clickCallback);
                    } else if (!(GamesSettingsManager.getInstance().signedIn.value() != null &&
                            GamesSettingsManager.getInstance().signedIn.value())) {
                        // Signed-out users log in first, using the client config authMode (default
                        // AUTO). Success re-enters gameActionButtonClick, failure only notifies,
                        // and cancel also cancels a DOWNLOADING operation on the click data.
                        GamesUserManager.getInstance().userLogin(context,
                                new GamesUserManager.AuthCallback() {
                                    @Override
                                    public void onAuthSucceeded() {
                                        LoggerManager.debug("Login success in action button click");
                                        gameActionButtonClick(context, view, data, clickCallback);
                                    }

                                    @Override
                                    public void onAuthFailed(String reason) {
                                        Utils.notifyClickCallback(clickCallback);
                                    }

                                    @Override
                                    public void onAuthCanceled(String reason) {
                                        Library.getStateManager().cancelOperation(data, ArticleState.DOWNLOADING);
                                        Utils.notifyClickCallback(clickCallback);
                                    }
                                }, NitroApplication.getInstance().getSettingsManager().
                                        getValueFromClientConfig("authMode", "AUTO"));
                    } else {
                        gameActionButtonClick(context, view, data, clickCallback);
                    }
                });
        Library.registerClickListener(CLICK_KEY_GAME_VIDEO_BUTTON, ApplicationManager.class,
                (context, clickKey, view, data, clickCallback, dataFromXml) -> {
                    LoggerManager.debug("Game video button click %s", String.valueOf(data));
                    // The video button always requires login, with authMode AUTO, before
                    // gameVideoButtonClick runs.
                    if (!(GamesSettingsManager.getInstance().signedIn.value() != null &&
                            GamesSettingsManager.getInstance().signedIn.value())) {
                        GamesUserManager.getInstance().userLogin(context,
                                new GamesUserManager.AuthCallback() {
                                    @Override
                                    public void onAuthSucceeded() {
                                        LoggerManager.debug("Login success in video button click");
                                        gameVideoButtonClick(context, view, data, clickCallback);
                                    }

                                    @Override
                                    public void onAuthFailed(String reason) {
                                        Utils.notifyClickCallback(clickCallback);
                                    }

                                    @Override
                                    public void onAuthCanceled(String reason) {
                                        Utils.notifyClickCallback(clickCallback);
                                    }
                                }, "AUTO");
                    } else {
                        gameVideoButtonClick(context, view, data, clickCallback);
                    }
                });

        Library.registerClickListener(CLICK_SHOW_VOUCHER_DIALOG, GamesApplicationManager.class,
                new GamesClickListener(this, 0));

        Library.registerClickListener(CLICK_SHOW_NEWSLETTER_POPUP, GamesApplicationManager.class,
                new GamesClickListener(this, 1));

        Library.registerClickListener(CLICK_RENDERABLE_CELL_WITH_DATA_TYPE_ACTION, ApplicationManager.class,
                (context, clickKey, view, data, clickCallback, downloadData)-> {
                    LoggerManager.debug("CLICK_RENDERABLE_CELL_WITH_DATA_TYPE_ACTION  " + data);

                    // The payment options popup is told to check its footer and dismiss before the
                    // chosen option is processed.
                    EventBus.getDefault().post(
                            new DialogListButtonClickedEvent(
                                    DialogListButtonClickedEvent.Action.CHECK_FOOTER_AND_DISMISS,
                                    POPUP_KEY_PAYMENT_OPTIONS)
                    );

                    String dataType = String.valueOf(data.get("dataType"));
                    // The purchase flow comes from the client config purchaseFlow, with the
                    // default_purchase_flow resource as fallback.
                    PurchaseFlow purchaseFlow = PurchaseFlow.valueOfIfKnown(NitroApplication.getInstance().getSettingsManager().getValueFromClientConfig(CONFIG_PURCHASE_FLOW,
                            context.getResources().getString(R.string.default_purchase_flow)));

                    if (dataType.equals("purchaseOption")) {
                        if ("DTO".equals(data.get("type"))) {
                            singlePurchase(context, (HashMap<String, Object>) data.get("articleData"),
                                    (String) data.get("businessModel"), clickCallback);
                        } else if ("SUBSCRIPTION".equals(data.get("type"))) {
                            purchasePackage(context, data, clickCallback, purchaseFlow);
                        }
                    }
                });

        Library.registerClickListener(CLICK_DIALOG_SUBSCRIPTION, GamesApplicationManager.class,
                (context, clickKey, view, data, clickCallback, downloadData) -> showSubscriptionPopup(context, data, clickCallback));

        Library.registerClickListener(CLICK_MY_SUBSCRIPTIONS_BUY_SUBSCRIPTION, GamesApplicationManager.class,
                (context, clickKey, view, data, clickCallback, downloadData)-> {

                    // Only payment method ordinals 0 and 1 lead anywhere; any other value leaves
                    // the click without action.
                    int paymentMethod = UserManager.PaymentMethod.valueOfIfKnown((String) data.get("payment_platform")).ordinal();

                    if (paymentMethod == 1) {// in-app payment
                        // In-app subscriptions go through Play with VerifyAndDialogListener as the
                        // verify callback. The click callback finishes as soon as the SKU details
                        // arrive.
                        purchaseInAppSubscription(data, () -> Utils.notifyCallbackFinished(clickCallback), new VerifyAndDialogListener());
                    } else if (paymentMethod == 0) {
                        AnalyticsExtensionsKt.publish(CodecHelper.buildMessage(2, null, "Purchase",
                                "Purchase Subscription Success", null));

                        Boolean value = GamesSettingsManager.getInstance().unknownSourcesPopupWasShown.value();
                        boolean unknownSourcesPopupWasShown = value != null && value;

                        if (SettingsManager.getInstance().isFeatureEnabled("showUnknownSourcesPopups", "false")
                                && GameTypeHelper.isGame(data)
                                && !unknownSourcesPopupWasShown) {
                            // This flag lets activateSubscription show the activated guide for
                            // subscriptions bought here. It is set only while the unknown-sources
                            // guide is still due.
                            data.put("showActivatedGuidePopupInMySubscriptions",
                                    Utils.isTrue(NitroApplication.getInstance().getSettingsManager()
                                            .getValueFromClientConfig("showActivatedGuidePopupInMySubscriptions", "false")));
                        }

                        HashMap<String, HashMap<String, Object>> popups = NitroApplication.getInstance()
                                .getSettingsManager().popupsConfigurations.value();

                        boolean showPopup =
                                popups != null && popups.get("subscriptionExpiredPopup") != null;

                        boolean suspendedSubscription =
                                !Utils.isMapEmpty(NitroApplication.getInstance().getSettingsManager().cancelledSubscriptions.value());

                        // A oneClickFlowToSubscribeEnabled value in the click data overrides the
                        // manager's default, and one-click skips the popups. Otherwise the
                        // configured expired popup is shown when a subscription is cancelled, and
                        // the subscription popup when not.
                        if (Utils.getBooleanValue(data.get("oneClickFlowToSubscribeEnabled"), oneClickFlowToSubscribeEnabled)) {
                            startSubscriptionActivationProcess(context, data, clickCallback);
                        } else if (showPopup && suspendedSubscription) {
                            showSubscriptionExpiredPopup(context, data, clickCallback);
                        } else {
                            showSubscriptionPopup(context, data, NitroDialog.Orientation.HORIZONTAL, clickCallback);
                        }
                    }
                });

        // The remaining handlers are listener objects built with this manager and an index, or
        // lambdas for the simple cases.
        Library.registerClickListener("my_subscriptions_manage_iap_subscription", GamesApplicationManager.class,
                new GamesClickDispatcher(GamesApplicationManager.this, 0));

    Library.registerClickListener(CLICK_MY_SUBSCRIPTIONS_CANCEL_SUBSCRIPTION, ApplicationManager.class,
            new GamesClickDispatcher(this, 1));

    Library.registerClickListener(CLICK_LOGIN_AND_REFRESH_CURRENT_ACTIVITY, ApplicationManager.class,
            new ManagerClickListener(this, 0));

    Library.registerClickListener(CLICK_UNINSTALL_GAME, ApplicationManager.class,
            new ManagerClickListener(this, 1));

        // Cancels the download of the article passed as the click data.
        Library.registerClickListener(CLICK_CANCEL_DOWNLOAD, ApplicationManager.class,
                (context, clickKey, view, data, clickCallback, downloadData) -> startDownloadOperation(
                        data, DownloadRequest.DownloadOperation.CANCEL));

        Library.registerClickListener(CLICK_TOGGLE_APP_NOTIFICATIONS, ApplicationManager.class,
                new AppClickListener(0));

        Library.registerClickListener(CLICK_TOGGLE_PERSONALIZATION, ApplicationManager.class,
                new AppManagerClickListener(this, 0));

        Library.registerClickListener(CLICK_OPT_IN_APP_NOTIFICATIONS, ApplicationManager.class,
                new GamesNavClickListener(0));

        Library.registerClickListener(CLICK_OPT_IN_APP_NOTIFICATIONS_FROM_BANNER, ApplicationManager.class,
                new GamesNavClickListener(1));

    Library.registerClickListener(CLICK_DISMISS_PUSH_NOTIFICATIONS_OPT_IN_BANNER, ApplicationManager.class,
            (context, clickKey, view, data, clickCallback, dataFromXml) -> dismissPushNotificationsOptInBanner(clickCallback));

    // Registered last, after all click listeners.
    registerCustomTabs(application);
}

    /**
     * Items that do not link to the game details structure are always clickable; game details
     * links are clickable only when the article is flagged available and available for this
     * device. A missing clickUrl reads as null and counts as clickable.
     */
    @Override
    public boolean isItemClickable(HashMap<String, Object> data, Context context) {
		return !String.valueOf(data.get("clickUrl")).contains(context.getString(de.o2.android.app.games.R.string.structure_game_details_id)) ||
				ArticleState.isFlaggedAvailable(data) && ArticleState.isAvailableForDevice(data);
	}

	/**
	 * Public entry point for download results, posted by startDownloadOperation through its
	 * Handler.
	 */
	public void onDownloadResult(int code, DownloadRequest.DownloadOperation downloadOperation, HashMap<String, Object> data, Object message) {
        handleDownloadResult(code, downloadOperation, data, message);
    }

    /**
     * Consume callback used by activateSubscription; it leaves preProcessInactiveSubscription
     * empty.
     */
    protected static class ConsumeSubscriptionCallback extends ApplicationManager.ConsumeSubscriptionCallback {
        @Override
        public void preProcessInactiveSubscription(HashMap<String, Object> article) {
            //NOTHING
        }
    }

    /**
     * Offers a refund. Confirming shows a loading dialog, calls the lcm refundSubscription request
     * for subscriptionId, and refreshes subscriptions: by event on the my-subscriptions screen, by
     * fetch elsewhere. It then shows a success or failure popup, and actionCallback is not run on
     * this path. Declining runs actionCallback with true and dismisses, so the interrupted flow
     * continues.
     */
    public void refundSubscription(Context context, String subscriptionId, Library.ActionCallback actionCallback){
        NitroApplication.getInstance().getUserManager().showRefundConfirmationPopup(context, new UserManager.PopupClickCallback() {
            @Override
            public void onPositiveButtonClick(NitroDialog nitroDialog) {
                Dialog loadingDialog = DialogUtils.showLoadingDialog(context,
                        LocalizationManager.getInstance().getTranslatedStringById(de.o2.android.app.games.R.string.loading));
                loadingDialog.show();
                APIManager.getInstance().performCall("lcm", "refundSubscription", (call, response, message, error, statusCode) -> {
                    if (context instanceof RenderableMySubscriptionsActivity) {
                        EventBus.getDefault().post(new NitroEvent("refresh_subscriptions"));
                    } else {
                        NitroApplication.getInstance().getUserManager().fetchSubscriptions(null);
                    }

                    loadingDialog.dismiss();

                    if (HttpStatus.isSuccess(statusCode) && message != null){
                        NitroApplication.getInstance().getUserManager().showRefundSuccessPopup(context, null);
                    }else {
                        // Wallet articles are refreshed only after a failed refund.
                        refreshWalletArticles(context);// refresh state of wallet articles
                        NitroApplication.getInstance().getUserManager().showRefundFailedPopup(context, null);
                    }

                }, subscriptionId, true, false);
            }

            @Override
            public void onNegativeButtonClick(NitroDialog nitroDialog) {
                actionCallback.onActionFinished(true);
                nitroDialog.dismiss();
            }
        });
    }

    /**
     * The tutorial shows unless the showTutorial feature is set to false.
     */
    @Override
    public boolean shouldShowTutorial() {
        return SettingsManager.getInstance().isFeatureEnabled("showTutorial", "true");
    }

    /** The push opt-in popup (client config showNotificationPopup); its positive button opts in. */
    @Override
    public void showOptInNotificationPopup(Context context, boolean push) {
        if (!SettingsManager.getInstance().isFeatureEnabled("showNotificationPopup", false)) return;
        GamesUserManager.getInstance().showPopup(context, GamesUserManager.POPUP_KEY_PUSH_OPT_IN, false, new UserManager.PopupClickCallback() {
            @Override
            public void onPositiveButtonClick(NitroDialog nitroDialog) {
                NitroApplication.getInstance().getUserManager().pushNotificationOptIn();
            }
        });
    }

    /**
     * Maps the reason code to a message. USER_NOT_RECOGNIZED and the literal text null get their
     * translations, and any other code is shown as it is. A message of Cancelled shows no dialog.
     */
    public void showLoginFailedDialog(String statusReasonCode, Context context) {
        LoggerManager.warn(statusReasonCode);

        String message = statusReasonCode;

        if ("USER_NOT_RECOGNIZED".equals(statusReasonCode)) {
            message = LocalizationManager.getInstance().getTranslatedStringById(de.o2.android.app.games.R.string
                    .login_failed_user_not_recognized);
        } else if ("null".equals(statusReasonCode)) {
            message = LocalizationManager.getInstance().getTranslatedStringById(de.o2.android.app.games.R.string
                    .networkErrorActivity_message);
        }
        String wrappedMessage = TextHelper.buildHtmlPage(message,
                NitroApplication.getInstance().getString(de.o2.android.app.games.R.string.CUSTOM_FONT),
                String.valueOf(NitroApplication.getInstance().getResources().getInteger(de.o2.android.app.games.R.integer.dialog_message_text_size)),
                String.valueOf(NitroApplication.getInstance().getResources().getInteger(de.o2.android.app.games.R.integer.dialog_message_text_spacing)),
                Utils.getHexColor(context, de.o2.android.app.games.R.color.dialog_background));
        if (!"Cancelled".equals(message)){
            new NitroDialogBuilder(context)
                    .setTitle(LocalizationManager.getInstance().getTranslatedStringById(R.string.login_failed))
                    .setTitleSize(String.valueOf(NitroApplication.getInstance().getResources()
                            .getInteger(de.o2.android.app.games.R.integer.dialog_title_text_size)))
                    .setMessage(wrappedMessage)
                    .setButton(LocalizationManager.getInstance().getTranslatedStringById(de.o2.android.app.games.R.string.dialog_close),
                            Dialog.BUTTON_NEGATIVE)
                    .setDelegate(new VerifyAndDialogListener())
                    .setButtonOrientation(NitroDialog.Orientation.HORIZONTAL)
                    .show();
        }
    }

    /**
     * Newsletter sign-up popup. The key comes from data's popupKey, or else newsletterPopup, and
     * without its configuration nothing is shown. Positive validates the address and sends it with
     * fixed name, consent and source fields to sendNewsletter at the client config newsletterUrl.
     * The popup then closes with a success snackbar, or stays open with an already-registered
     * error.
     */
    public void showNewsletterPopup(final Context context, HashMap<String, Object> data, final Library.ClickCallback clickCallback) {

        String popupKey = NEWSLETTER_POPUP_KEY;
        if (data != null && data.containsKey("popupKey")) {
            popupKey = String.valueOf(data.get("popupKey"));
        }
        final String finalPopupKey = popupKey;
        HashMap<String, Object> popupConfigurations = NitroApplication.getInstance()
                .getUserManager().getPopupConfigurations(finalPopupKey);
        if (popupConfigurations == null) {
            return;
        }
        GamesUserManager.getInstance().showPopup(context, finalPopupKey, false, NitroDialog.Orientation.HORIZONTAL, null, clickCallback, new UserManager.PopupClickCallback() {
            @Override
            public void onPositiveButtonClick(NitroDialog nitroDialog) {
                TextInputLayout nitroDialogTextInputLayout = nitroDialog.inputLayout;
                final String enteredEmail = nitroDialogTextInputLayout.getEditText().getText().toString();
                // Empty and malformed addresses show their errors under the field and leave the
                // popup open.
                if (enteredEmail.isEmpty()) {
                    nitroDialogTextInputLayout.setErrorEnabled(true);
                    nitroDialogTextInputLayout.setError(ExtensionsKt.localize(de.o2.android.app.games.R.string.newsLetter_empty_mail_warning));
                    return;
                } else if (!Patterns.EMAIL_ADDRESS.matcher(enteredEmail).matches()) {
                    nitroDialogTextInputLayout.setErrorEnabled(true);
                    nitroDialogTextInputLayout.setError(ExtensionsKt.localize(de.o2.android.app.games.R.string.newsLetter_wrong_mail_warning));
                    return;
                }
                HashMap<String, Object> payload = new HashMap<>();
                payload.put("address", enteredEmail);
                payload.put("msisdn", "");
                payload.put("name", "John Do");
                payload.put("consent", "yes");
                HashMap<String, Object> extraParams = new HashMap<>();
                extraParams.put("sourceDescription", "Games_app");
                payload.put("extraParams", extraParams);

                final Dialog loadingDialog = DialogUtils.createLoadingDialog(context, ExtensionsKt.localize(de.o2.android.app.games.R.string.loading));
                loadingDialog.show();

                APIManager.getInstance().performCall("gatewayGames", "sendNewsletter", (call, response, message, error, statusCode) -> {
                    // The loading dialog and the callback are finished before the outcome is
                    // shown.
                    loadingDialog.dismiss();
                    Utils.notifyClickCallback(clickCallback);
                    if (HttpStatus.isSuccess(statusCode)) {
                        nitroDialog.dismiss();
                        Utils.createSnackbar(NitroApplication.getCurrentActivity().findViewById(android.R.id.content),
                                String.format(ExtensionsKt.localize(de.o2.android.app.games.R.string.newsLetter_success_message), enteredEmail), false).show();
                    } else {
                        nitroDialogTextInputLayout.setErrorEnabled(true);
                        nitroDialogTextInputLayout.setError(ExtensionsKt.localize(de.o2.android.app.games.R.string.newsLetter_already_registered_warning));
                    }
                }, payload, SettingsManager.getInstance().getValueFromClientConfig("newsletterUrl"));
            }

            @Override
            public void onNegativeButtonClick(NitroDialog nitroDialog) {
                nitroDialog.dismiss();
            }
        }, popupConfigurations, false);

    }

    /**
     * Voucher entry popup. Positive sends the entered code with the subscription type id, the APP
     * channel and, when known, campaign data to redeemVoucher. The result goes to
     * onVoucherRedeemResult. Negative fails PURCHASING on the article and logs a cancel event.
     */
    public void showVoucherPopup(final Context context, HashMap<String, Object> data, NitroDialog.Orientation buttonOrientation, final Library.ClickCallback clickCallback) {

        String popupkey = VOUCHER_POPUP_KEY;

        boolean showVoucherAlreadySubscribedPopup = Utils.isTrue(SettingsManager.getInstance()
                .getValueFromClientConfig("showVoucherAlreadySubscribedPopup", "false"));

        // With showVoucherAlreadySubscribedPopup on, subscribed users see an already-subscribed
        // popup instead, chosen by whether a subscription is suspended, and voucher entry is
        // skipped.
        if (showVoucherAlreadySubscribedPopup && NitroApplication.getInstance().getSettingsManager().subscribed.value() != null
                && NitroApplication.getInstance().getSettingsManager().subscribed.value()) {
            if (ArticleState.hasSuspendedSubscription()) {
                showVoucherSubscribedPopup(context, VOUCHER_INACTIVE_SUBSCRIPTION_POPUP_KEY, clickCallback);
            } else {
                showVoucherSubscribedPopup(context, VOUCHER_ACTIVE_SUBSCRIPTION_POPUP_KEY, clickCallback);
            }
            return;
        }

        if (data != null && data.containsKey("popupKey")) {
            popupkey = String.valueOf(data.get("popupKey"));
        }

        final String popupKey = popupkey;

        HashMap<String, Object> popupConfigurations = NitroApplication.getInstance()
                .getUserManager().getPopupConfigurations(popupKey);
        if (popupConfigurations == null) {
            return;
        }
        final String subscriptionTypeId;
        // The subscription type id comes from data's id, or from the popup's subscriptionTypeId; a
        // configuration without that key gives the text null.
        if (data == null || !data.containsKey("id")) {
            subscriptionTypeId = String.valueOf(popupConfigurations.get("subscriptionTypeId"));
        } else {
            subscriptionTypeId = (String) data.get("id");
        }

        // Marks the configuration as a voucher popup before it is shown.
        popupConfigurations.put("isVoucher", true);

        final HashMap<String, Object> articleMap = getArticleFromData(data);

        AnalyticsExtensionsKt.publish(CodecHelper.buildMessage(1, null, "Voucher", "Voucher Redemption Screen", null));

        GamesUserManager.getInstance().showPopup(context, popupKey, false, buttonOrientation, null,
                clickCallback, new UserManager.PopupClickCallback() {
                    @Override
                    public void onPositiveButtonClick(NitroDialog nitroDialog) {

                        AnalyticsExtensionsKt.publish(CodecHelper.buildMessage(2, null, "Voucher", "Redeem Voucher Clicked", null));

                        TextInputLayout nitroDialogTextInputLayout = nitroDialog.inputLayout;
                        final String enteredVoucherCode = nitroDialogTextInputLayout.getEditText().getText().toString();
                        if (enteredVoucherCode.isEmpty()) {
                            nitroDialogTextInputLayout.setErrorEnabled(true);
                            nitroDialogTextInputLayout.setError(LocalizationManager.getInstance().getTranslatedStringById(R.string.consumption_error_VoucherCoedEmpty));
                            return;
                        }
                        HashMap<String, Object> payload = new HashMap<>();
                        // The code is read from the field again for the payload; it is the same
                        // value that was just checked.
                        payload.put("voucherCode", nitroDialogTextInputLayout.getEditText().getText().toString());
                        payload.put("typeId", subscriptionTypeId);
                        payload.put("endsAfterVoucherDuration", true);
                        payload.put("distributionChannel", "APP");
                        // Campaign fields are sent only when a campaign id exists.
                        if (NitroApplication.getInstance().getSettingsManager().getCampaignID() != null) {
                            HashMap<String, Object> marketingCampaign = new HashMap<>();
                            marketingCampaign.put("source", NitroApplication.getInstance().getSettingsManager().campaignSource.value());
                            marketingCampaign.put("name", NitroApplication.getInstance().getSettingsManager().campaignName.value());
                            payload.put("campaignId", NitroApplication.getInstance().getSettingsManager().getCampaignID());
                            payload.put("marketingCampaign", marketingCampaign);
                        }

                        Dialog dialog = DialogUtils.createLoadingDialog(context,
                                LocalizationManager.getInstance().getTranslatedStringById(de.o2.android.app.games.R.string.loading));
                        dialog.show();

                        NitroApplication.getInstance().getUserManager().redeemVoucher(payload,
                                new ApiResultDispatcher(GamesApplicationManager.this, dialog, nitroDialogTextInputLayout, nitroDialog, context,
                                        articleMap, clickCallback, subscriptionTypeId));
                    }

                    @Override
                    public void onNegativeButtonClick(NitroDialog nitroDialog) {
                        // Cancelling the voucher fails PURCHASING on the article and logs a
                        // cancelled-by-user event.
                        Library.getStateManager().failOperation(articleMap, ArticleState.PURCHASING);

                        AnalyticsExtensionsKt.publish(CodecHelper.buildMessage(2, null, "Voucher", "Voucher Redeem Failed", "Cancelled By User"));
                    }
                }, popupConfigurations, false);
    }

    /**
     * Verify callback of purchases and restores that start no follow-up of their own: the
     * subscriptions are refreshed.
     */
    static void onPurchaseVerified(String subscriptionTypeId) {
        EventBus.getDefault().post(new NitroEvent("refresh_subscriptions"));
    }

    /**
     * Delegate of the one-button info dialogs: any button closes the dialog.
     */
    static void onDialogClick(NitroDialog nitroDialog, int which, Object dataFromXml, Library.ClickCallback clickCallback) {
        nitroDialog.dismiss();
        Utils.notifyClickCallback(clickCallback);
    }

    /**
     * Delegate of the subscription management dialog.
     */
    static void onDialogClickWithParams(GamesApplicationManager manager, HashMap params, NitroDialog nitroDialog, int which, Object dataFromXml, Library.ClickCallback clickCallback) {
        manager.onSubscriptionManagementClick(params, nitroDialog, which, dataFromXml, clickCallback);
    }

    // Click handlers registered in initWithApplication through the listener classes of this package.

    /** showVoucherDialog */
    static void handleClick(GamesApplicationManager manager, Context context, String clickKey, View view, HashMap data, Library.ClickCallback clickCallback, String clickUrlKey) {
        // Uses horizontal buttons, while the subscription paths open this popup with vertical
        // ones.
        manager.showVoucherPopup(context, data, NitroDialog.Orientation.HORIZONTAL, clickCallback);
    }

    /** showNewsletterPopup */
    static void dispatchClick(GamesApplicationManager manager, Context context, String clickKey, View view, HashMap data, Library.ClickCallback clickCallback, String clickUrlKey) {
        manager.showNewsletterPopup(context, data, clickCallback);
    }

    /** my_subscriptions_manage_iap_subscription: asks before opening the Play subscription page. */
    static void processClick(GamesApplicationManager manager, Context context, String clickKey, View view, HashMap data, Library.ClickCallback clickCallback, String clickUrlKey) {
        // Negative is Cancel and positive is OK; the data map is handed to the dialog delegate.
        new NitroDialogBuilder(context)
                .setTitle(LocalizationManager.getInstance().getTranslatedStringById(de.o2.android.app.games.R.string.subscriptionManagement_dialog_title))
                .setMessage(LocalizationManager.getInstance().getTranslatedStringById(de.o2.android.app.games.R.string.subscriptionManagement_dialog_message))
                .setButton(LocalizationManager.getInstance().getTranslatedStringById(de.o2.android.app.games.R.string.dialog_cancel),
                        Dialog.BUTTON_NEGATIVE)
                .setButton(LocalizationManager.getInstance().getTranslatedStringById(de.o2.android.app.games.R.string.dialog_ok),
                        Dialog.BUTTON_POSITIVE)
                .setDelegate(new DialogClickDispatcher(manager, data, 0))
                .setButtonOrientation(NitroDialog.Orientation.HORIZONTAL)
                .show();
    }

    /** my_subscriptions_cancel_subscription: asks through the deactivation dialog, whose positive button cancels the subscription in data. */
    static void performClick(GamesApplicationManager manager, Context context, String clickKey, View view, HashMap data, Library.ClickCallback clickCallback, String clickUrlKey) {
        new NitroDialogBuilder(context)
                .setTitle(LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_cancel))
                .setButton(LocalizationManager.getInstance().getTranslatedStringById(R.string.dialog_ok), Dialog.BUTTON_POSITIVE)
                .setButton(LocalizationManager.getInstance().getTranslatedStringById(R.string.dialog_close), Dialog.BUTTON_NEGATIVE)
                .setDelegate((nitroDialog, which, dataFromXml, callback) -> UserManager.onDeactivateSubscriptionClick(
                        UserManager.getInstance(), context, nitroDialog, which, data, clickCallback))
                .setButtonOrientation(NitroDialog.Orientation.HORIZONTAL)
                .show();
    }

    /** loginAndRefresh: signs in, then reloads the current screen. */
    static void routeClick(GamesApplicationManager manager, Context context, String clickKey, View view, HashMap data, Library.ClickCallback clickCallback, String clickUrlKey) {
        NitroApplication.getInstance().getUserManager().userLogin(context, new RefreshActivityLoginCallback(manager, clickCallback));
    }

    /** uninstallGame: data holds the "package" to remove and the activity's "requestCode". */
    static void forwardClick(GamesApplicationManager manager, Context context, String clickKey, View view, HashMap data, Library.ClickCallback clickCallback, String clickUrlKey) {
        // EXTRA_RETURN_RESULT makes the uninstall report its outcome back through
        // startActivityForResult. The request code comes from data's requestCode and has to be
        // numeric.
        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.parse("package:" + data.get("package")));
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        // UNINSTALLING is started here; startPlayNativeGame finishes it when a launch fails.
        Library.stateManager.startOperation(data, GameArticleState.UNINSTALLING);
        NitroApplication.getCurrentActivity().startActivityForResult(intent, Integer.parseInt(String.valueOf(data.get("requestCode"))));
        Utils.notifyClickCallback(clickCallback);
    }

    /** togglePersonalization: stores the checkbox state at the personalization gateway. */
    static void handleManagerClick(GamesApplicationManager manager, Context context, String clickKey, View view, HashMap data, Library.ClickCallback clickCallback, String clickUrlKey) {
        // isChecked defaults to false when it is missing.
        boolean isChecked = Utils.parseBooleanValue(data.get("isChecked"), false);
        // The callback is finished when the request answers, whatever the status.
        APIManager.getInstance().performCall("gatewayPersonalization", "putPersonalisation",
                (call, response, message, error, statusCode) -> Utils.notifyCallbackFinished(clickCallback), isChecked);
    }

    /** toggleAppNotifications: opts in or out of push notifications by the checkbox state. */
    static void handleContextClick(Context context, String clickKey, View view, HashMap data, Library.ClickCallback clickCallback, String clickUrlKey) {
        boolean isChecked = Utils.parseBooleanValue(data.get("isChecked"), false);
        // The opt-out flow notifies the callback it finds in data.
        data.put("clickCallback", clickCallback);
        if (isChecked) {
            NitroApplication.getInstance().getUserManager().pushNotificationOptIn();
            Utils.notifyClickCallback(clickCallback);
        } else {
            NitroApplication.getInstance().getUserManager().pushNotificationOptOut(context, data);
        }
    }

    /** optInAppNotifications */
    static void processContextClick(Context context, String clickKey, View view, HashMap data, Library.ClickCallback clickCallback, String clickUrlKey) {
        NitroApplication.getInstance().getUserManager().pushNotificationOptIn();
        Utils.notifyClickCallback(clickCallback);
    }

    /** optInAppNotificationsFromBanner: opts in and closes the banner for good. */
    static void performContextClick(Context context, String clickKey, View view, HashMap data, Library.ClickCallback clickCallback, String clickUrlKey) {
        NitroApplication.getInstance().getUserManager().pushNotificationOptIn();
        dismissPushNotificationsOptInBanner(clickCallback);
    }

    /** dismissPushNotificationsOptInBanner: the banner is not shown again once the user acted on it. */
    static void dismissPushNotificationsOptInBanner(Library.ClickCallback clickCallback) {
        // Records the banner interaction in settings, then notifies the callback.
        NitroApplication.getInstance().getSettingsManager().pushOptInBannerInteracted.setValue(true);
        Utils.notifyClickCallback(clickCallback);
    }

    /**
     * Result of the voucher redemption (showVoucherPopup). Success closes both dialogs, keeps the
     * redeemed subscription as purchaseIdentifier and shows the voucher activation popup. A
     * failure keeps the voucher dialog open with the server's reason under the input field.
     */
    static void onVoucherRedeemResult(GamesApplicationManager manager, Dialog dialog, TextInputLayout inputLayout,
                                      NitroDialog nitroDialog, Context context, HashMap articleMap,
                                      Library.ClickCallback clickCallback, String subscriptionTypeId,
                                      retrofit2.Call<?> call, HashMap headers, Object message, Object error, int statusCode) {
        // The loading dialog closes first, on success and failure alike.
        dialog.dismiss();
        JsonObject object = message instanceof JsonObject ? (JsonObject) message : null;
        if (HttpStatus.isSuccess(statusCode)) {
            nitroDialog.dismiss();
            // The redeemed subscription's id, when the answer has one, becomes purchaseIdentifier,
            // the value that later refund offers read.
            if (object != null && object.has("id")) {
                SettingsManager.getInstance().purchaseIdentifier.setValue(object.get("id").getAsString());
            }
            NitroApplication.getInstance().getUserManager().showPopup(context, VOUCHER_ACTIVATION_POPUP_KEY,
                    new VoucherActivationCallback(manager, context, articleMap, clickCallback));
        } else {
            // A missing or non-object answer gives a null reason code, which is passed as it is to
            // getConsumerErrorMessage and to the failure event.
            String statusReasonCode = object != null && object.has("statusReasonCode")
                    ? object.get("statusReasonCode").getAsString() : null;
            inputLayout.setErrorEnabled(true);
            inputLayout.setError(UserManager.getConsumerErrorMessage(statusReasonCode));
            AnalyticsExtensionsKt.publish(CodecHelper.buildMessage(2, null, "Voucher", "Voucher Redeem Failed", statusReasonCode));
            Utils.notifyClickCallback(clickCallback);
        }
    }
}
