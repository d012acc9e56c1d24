/*
 * Wraps a Play Billing client for subscription purchases. The constructor builds the client with
 * the given listener receiving purchase updates, then starts the connection. SKU-detail and
 * purchase queries run asynchronously, and each result passes through a public static method and a
 * private handler before reaching the caller's callback or the listener's purchase callback. A
 * restore maps the query's response code and purchase list onto one of three callback methods.
 */
package com.quaravex.nitro.billing;

import android.app.Activity;
import android.content.Context;

import app.codec.CodecHelper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class BillingManager {
    private static final String TAG = "BillingManager";
    private final BillingClient mBillingClient;
    public String purchaseToken = null;

    public static final String GOOGLE_SUBSCRIPTIONS_URL = "https://play.google.com/store/account/subscriptions";
    public static final String GOOGLE_SPECIFIC_SUBSCRIPTION_URL = GOOGLE_SUBSCRIPTIONS_URL + "?sku=%googleSubscriptionId%&package=%googlePackageName%";

    /**
     * Used twice: as the client's purchase-update listener, and as the source of the purchase
     * callback that restore results go to.
     */
    private PurchaseListener mPurchaseListener;

    public BillingManager(Context appContext, PurchaseListener mListener) {
        this.mPurchaseListener = mListener;
        if (appContext == null) {
            throw new IllegalArgumentException(
                    "Please provide a valid Context.");
        }
        if (mListener == null) {
            throw new IllegalArgumentException(
                    "Please provide a valid listener for purchases updates.");
        }

        // The listener goes to setListener, so outcomes of startPurchaseFlow arrive there rather
        // than through this class.
        mBillingClient = BillingClient.newBuilder(appContext).setListener(mListener).enablePendingPurchases().build();

        // Both setup events are only logged; nothing here retries the connection or tells callers
        // about its state.
        BillingClientStateListener listener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                CodecHelper.logDebug("BillingManager -> onBillingSetupFinished() response: " + billingResult.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
                CodecHelper.logWarning("BillingManager -> onBillingServiceDisconnected()");
            }
        };

        // An already ready client reports success to the setup listener immediately; otherwise the
        // setup result arrives later through the listener.
        mBillingClient.startConnection(listener);
    }

    /**
     * Target of the method reference passed to acknowledgePurchase; it forwards the result to
     * handleAcknowledged.
     */
    public static void onAcknowledged(BillingResult billingResult) {
        handleAcknowledged(billingResult);
    }

    /**
     * A null token throws. An empty token does not throw and is instead reported through
     * handleAcknowledged with the client's error result.
     */
    public void acknowledge(Purchase purchase) {
        // A null purchase throws NullPointerException here, before the token check.
        String token = purchase.getPurchaseToken();
        if (token == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        } else {
            mBillingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build(),
                    BillingManager::onAcknowledged);
        }
    }

    /**
     * "subs" is the subscription product type, so only subscriptions are returned; the result goes
     * to resultListener unchanged.
     */
    public void getPurchasesList(PurchasesResponseListener resultListener) {
        mBillingClient.queryPurchasesAsync("subs", resultListener);
    }

    private static void handleAcknowledged(BillingResult billingResult) {

    }

    public void querySkuDetailsAsync(String skuType, List<String> skuList, SkuDetailsResponseListener callback) {
        // The list is copied for the params builder; a null skuList throws NullPointerException
        // here, before the type check.
        ArrayList<String> skus = new ArrayList<>(skuList);
        boolean hasType = skuType != null;
        // A null type throws. An empty type does not throw and is reported to the callback with
        // the client's error result.
        if (!hasType) {
            throw new IllegalArgumentException("SKU type must be set");
        } else {
            // The result goes through onSkuDetailsResult and handleSkuDetailsResult to callback
            // with the result and list unchanged.
            mBillingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType).build(),
                    (billingResult, list) -> onSkuDetailsResult(callback, billingResult, list));
        }
    }

    public static void onSkuDetailsResult(SkuDetailsResponseListener callback, BillingResult billingResult, List list) {
        handleSkuDetailsResult(callback, billingResult, list);
    }

    private static void handleSkuDetailsResult(SkuDetailsResponseListener callback, BillingResult billingResult, List list) {
        callback.onSkuDetailsResponse(billingResult, list);
    }

    public void restore() {
        // The static onRestoreResult has no instance, so this manager is passed in explicitly to
        // reach its listener.
        mBillingClient.queryPurchasesAsync("subs", (billingResult, list) -> onRestoreResult(this, billingResult, list));
    }

    public static void onRestoreResult(BillingManager manager, BillingResult billingResult, List list) {
        manager.handleRestoreResult(billingResult, list);
    }

    private void handleRestoreResult(BillingResult billingResult, List list) {
        int responseCode = billingResult.getResponseCode();
        // -1 is SERVICE_DISCONNECTED and 0 is OK in the client's response codes.
        if (responseCode == -1) {
            this.mPurchaseListener.getPurchaseCallback().onServiceDisconnected();
        } else {
            // Any other failure code, for example 7, reports onRestoreFailed and returns.
            if (responseCode != 0) {
                this.mPurchaseListener.getPurchaseCallback().onRestoreFailed();
                return;
            }

            // With OK and one or more purchases, the list goes to onRestore; with OK and an empty
            // list, onRestoreFailed is reported, the same as a failure.
            if (list.size() > 0) {
                this.mPurchaseListener.getPurchaseCallback().onRestore(list);
            } else {
                this.mPurchaseListener.getPurchaseCallback().onRestoreFailed();
            }

        }
    }

    public void startPurchaseFlow(Activity activity, SkuDetails details) {
        if (details == null) {
            throw new IllegalArgumentException("SKU cannot be null.");
        }
        // The activity is not checked here, and the result returned by launchBillingFlow is
        // ignored.
        mBillingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build());
    }
}
