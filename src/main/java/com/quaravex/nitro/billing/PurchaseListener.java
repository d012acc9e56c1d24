/*
 * Forwards Play Billing purchase updates to a PurchaseCallback. It attaches the subscription-type
 * map that callers set beforehand through setSubscriptionType. In onPurchasesUpdated, success goes
 * to onPurchaseSucceeded, response code 1 gets no callback, and every other result goes to
 * onError.
 */
package com.quaravex.nitro.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.HashMap;
import java.util.List;

import com.android.billingclient.api.PurchasesUpdatedListener;

public class PurchaseListener implements PurchasesUpdatedListener {

    private PurchaseCallback mPurchaseCallback;

    private VerifyCallback mVerifyCallback;

    /**
     * Passed unchanged with each successful purchase, and null until setSubscriptionType is
     * called.
     */
    private HashMap<String, Object> mSubscriptionType;

    public PurchaseListener(PurchaseCallback callback) {
        mPurchaseCallback = callback;
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        final int responseCode = billingResult.getResponseCode();
        // Code 0 with a null purchase list is not treated as success; it falls through to onError.
        if (responseCode == 0 && purchases != null) {
            mPurchaseCallback.onPurchaseSucceeded(purchases, mSubscriptionType);
        } else if (responseCode == 1) {
            // Ignored; no callback for this response code.
        } else {
            // Handle any other error codes.
            mPurchaseCallback.onError(billingResult);
        }
    }

    public PurchaseCallback getPurchaseCallback() {
        return mPurchaseCallback;
    }

    public void setPurchaseCallback(PurchaseCallback purchaseCallback) {
        mPurchaseCallback = purchaseCallback;
    }

    public VerifyCallback getVerifyCallback() {
        return mVerifyCallback;
    }

    public void setVerifyCallback(VerifyCallback verifyCallback) {
        mVerifyCallback = verifyCallback;
    }

    public HashMap<String, Object> getSubscriptionType() {
        return mSubscriptionType;
    }

    public void setSubscriptionType(HashMap<String, Object> subscriptionType) {
        mSubscriptionType = subscriptionType;
    }


    //Internal Interfaces
    public interface PurchaseCallback {

        void onPurchaseSucceeded(List<Purchase> purchases, HashMap<String, Object> subscriptionType);

        void onRestore(List<Purchase> purchases);

        void onRestoreFailed();

        void onServiceDisconnected();

        void onError(BillingResult billingResult);
    }

    public interface VerifyCallback {

        void onVerified(String token);
    }
}
