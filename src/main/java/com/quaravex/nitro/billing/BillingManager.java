package com.quaravex.nitro.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import app.codec.CodecHelper;
import app.util.AppUtils;

import billingcore.AcknowledgeTimeout;
import billingcore.BillingClientBase;
import billingcore.BillingStateListener;
import billingcore.BillingUpdatesReceiver;
import billingcore.DefaultRenderCallback;
import billingcore.KeyStoreHolder;
import billingcore.LazyRenderCallback;
import billingcore.LessOrEqualPredicate;
import billingcore.PurchasesQuery;
import billingcore.PurchasesResultListener;
import billingcore.SkuDetailsQuery;
import billingcore.SkuDetailsTimeout;
import billingcore.StringResolver;

import billingparams.AcknowledgeRequest;

import broadcast.ReceiverRegistrar;

import callbacks.GreaterOrEqualPredicate;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.d_2;
import com.google.android.gms.internal.play_billing.f4_2;
import com.google.android.gms.internal.play_billing.h4_2;
import com.google.android.gms.internal.play_billing.v_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import listeners.LessThanPredicate;

import org.json.JSONObject;

/**
 * Wraps a single billing client for subscription purchases. Setup starts in the constructor, and
 * every operation casts the client to the same concrete type.
 */
public class BillingManager {
    private static final String TAG = "BillingManager";
    private final BillingClientBase mBillingClient;
    public String purchaseToken = null;

    /**
     * Both constants are public, and the second is built by appending a query to the first.
     */
    public static final String GOOGLE_SUBSCRIPTIONS_URL = "https://play.google.com/store/account/subscriptions";
    /**
     * %googleSubscriptionId% and %googlePackageName% are literal placeholder text. Both must be
     * replaced before the URL is opened.
     */
    public static final String GOOGLE_SPECIFIC_SUBSCRIPTION_URL = GOOGLE_SUBSCRIPTIONS_URL + "?sku=%googleSubscriptionId%&package=%googlePackageName%";

    private PurchaseListener mPurchaseListener;

    /**
     * Both arguments are required and a null one throws IllegalArgumentException. The listener is
     * stored before the checks run.
     */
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

        mBillingClient = new com.android.billingclient.api.a_2(appContext, mListener);

        BillingStateListener listener = new BillingStateListener() {
            @Override
            public void onBillingSetupFinished(c_2 billingResult) {
                CodecHelper.logDebug("BillingManager -> onBillingSetupFinished() response: " + billingResult.a);
            }

            @Override
            public void onBillingServiceDisconnected() {
                CodecHelper.logWarning("BillingManager -> onBillingServiceDisconnected()");
            }
        };

        com.android.billingclient.api.a_2 mBC = (com.android.billingclient.api.a_2) mBillingClient;

        boolean ready = mBC.b();

        // An already ready client reports success to the setup listener immediately and binds
        // nothing.
        if (ready) {
            v_2.d("BillingClient", "Service connection is valid. No need to re-initialize.");
            mBC.f.logSuccess(AppUtils.buildResponseCode(6));
            listener.onBillingSetupFinished(d_2.j);
            return;
        } else {
            int state = mBC.a;
            // The error code for the failure log depends on where setup stopped. It is 41 when no
            // service resolves, 40 for a wrong package or a missing class name, and 39 when
            // bindService returns false. It stays 1 when the resolved entry has no serviceInfo.
            int errorCode = 1;
            // State 1 and state 3 each report a failure to the setup listener and leave the
            // existing state untouched.
            if (state == 1) {
                v_2.e("BillingClient", "Client is already in the process of connecting to billing service.");
                mBC.f.logFailure(AppUtils.buildBillingResult(37, 6, d_2.d));
                listener.onBillingSetupFinished(d_2.d);
                return;
            } else if (mBC.a == 3) {
                v_2.e("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
                mBC.f.logFailure(AppUtils.buildBillingResult(38, 6, d_2.k));
                listener.onBillingSetupFinished(d_2.k);
                return;
            } else {
                // The state is set to 1 before binding starts, so a second setup call made
                // meanwhile takes the "already connecting" branch above instead of binding twice.
                mBC.a = 1;
                ReceiverRegistrar registrar = mBC.d;
                IntentFilter filter = new IntentFilter(
                        "com.android.vending.billing.PURCHASES_UPDATED");
                filter.addAction("com.android.vending.billing.ALTERNATIVE_BILLING");
                BillingUpdatesReceiver receiver = (BillingUpdatesReceiver) registrar.receiver;
                Context context = (Context) registrar.context;
                // Register the purchases receiver only once
                if (!receiver.registered) {
                    // From API 33, registration goes through a separate helper instead of the
                    // plain two-argument registerReceiver call.
                    if (Build.VERSION.SDK_INT >= 33) {
                        com.facebook.imagepipeline.platform.a_2.d(context,
                                (BillingUpdatesReceiver) receiver.registrar.receiver, filter);
                    } else {
                        context.registerReceiver((BillingUpdatesReceiver) receiver.registrar.receiver, filter);
                    }
                    receiver.registered = true;
                }

                v_2.d("BillingClient", "Starting in-app billing setup.");
                // The connection object is created before bindService is called, so it already
                // exists when the bind completes. The setup listener is handed to it here.
                mBC.h = new StringResolver(mBC, listener);
                Intent bindIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                bindIntent.setPackage("com.android.vending");
                List<ResolveInfo> services = mBC.e.getPackageManager().queryIntentServices(bindIntent, 0);
                if (services != null && !services.isEmpty()) {
                    ServiceInfo serviceInfo = services.get(0).serviceInfo;
                    if (serviceInfo != null) {
                        String packageName = serviceInfo.packageName;
                        String className = serviceInfo.name;
                        // The bind intent is already limited to the Play Store package. The
                        // resolved entry is still checked for that package and for a non-null
                        // class name before it is used.
                        if (!"com.android.vending".equals(packageName) || className == null) {
                            v_2.e("BillingClient", "The device doesn't have valid Play Store.");
                            errorCode = 40;
                        } else {
                            ComponentName component = new ComponentName(packageName, className);
                            Intent serviceIntent = new Intent(bindIntent);
                            serviceIntent.setComponent(component);
                            serviceIntent.putExtra("playBillingLibraryVersion", mBC.b);
                            // Flag 1 is Context.BIND_AUTO_CREATE, so the service is created if it
                            // is not already running.
                            if (mBC.e.bindService(serviceIntent, mBC.h, 1)) {
                                v_2.d("BillingClient", "Service was bonded successfully.");
                                // A successful bind returns without calling the listener. The
                                // setup result arrives later through the connection object created
                                // above.
                                return;
                            } else {
                                errorCode = 39;
                                v_2.e("BillingClient", "Connection to Billing service is blocked.");
                            }
                        }
                    }
                } else {
                    errorCode = 41;
                }

                // The state is reset to 0 on every failed bind path, so a later setup attempt is
                // not rejected as already connecting. State 3 is never reset here.
                mBC.a = 0;
                v_2.d("BillingClient", "Billing service unavailable on device.");
                // The second argument to buildBillingResult is the same within each operation: 6
                // for setup, 3 for acknowledge, 8 for SKU details and 2 for the purchase flow. The
                // first argument tells the failure points apart.
                mBC.f.logFailure(AppUtils.buildBillingResult(errorCode, 6, d_2.c));
                listener.onBillingSetupFinished(d_2.c);
                return;
            }
        }
    }

    public static void onAcknowledged(c_2 billingResult) {
        handleAcknowledged(billingResult);
    }

    /**
     * A null token throws. An empty token does not throw and is instead reported through
     * handleAcknowledged with result h.
     */
    public void acknowledge(Purchase purchase) {
        String token = purchase.getPurchaseToken();
        if (token == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        } else {
            AcknowledgeRequest request = new AcknowledgeRequest();
            request.purchaseToken = token;
            BillingClientBase mBC = this.mBillingClient;
            com.couchbase.lite.internal.core.c_2 ackListener = new com.couchbase.lite.internal.core.c_2(13);
            com.android.billingclient.api.a_2 client = (com.android.billingclient.api.a_2) mBC;
            // The checks run in a fixed order: client readiness, empty token, the l flag, then
            // submission. Only the first failing one reports.
            if (!client.b()) {
                client.f.logFailure(AppUtils.buildBillingResult(2, 3, d_2.k));
                handleAcknowledged(d_2.k);
            } else if (TextUtils.isEmpty(request.purchaseToken)) {
                v_2.e("BillingClient", "Please provide a valid purchase token.");
                client.f.logFailure(AppUtils.buildBillingResult(26, 3, d_2.h));
                handleAcknowledged(d_2.h);
            } else if (!client.l) {
                client.f.logFailure(AppUtils.buildBillingResult(27, 3, d_2.b));
                handleAcknowledged(d_2.b);
            } else if (client.g(new LessOrEqualPredicate(client, request, ackListener), 30000L,
                    new AcknowledgeTimeout(0, client, ackListener), client.c()) == null) {
                c_2 result = client.e();
                client.f.logFailure(AppUtils.buildBillingResult(25, 3, result));
                handleAcknowledged(result);
            }

        }
    }

    public void getPurchasesList(PurchasesResultListener resultListener) {
        BillingClientBase mBC = this.mBillingClient;
        PurchasesQuery.Builder builder = new PurchasesQuery.Builder();
        // Only subscriptions ("subs") are queried, and in-app products are never returned here.
        builder.productType = "subs";
        PurchasesQuery query = new PurchasesQuery(builder);
        mBC.queryPurchases(query, resultListener);
    }

    private static void handleAcknowledged(c_2 billingResult) {

    }

    public void querySkuDetailsAsync(String skuType, List<String> skuList, DefaultRenderCallback callback) {
        // skuList is copied before the type check, so a null list throws NullPointerException
        // rather than the SKU type error.
        ArrayList<String> skus = new ArrayList<>(skuList);
        boolean hasType = skuType != null;
        // A null type throws. An empty type does not throw and is reported to the callback with
        // result e.
        if (!hasType) {
            throw new IllegalArgumentException("SKU type must be set");
        } else {
            BillingClientBase mBC = this.mBillingClient;
            LessThanPredicate resultListener = new LessThanPredicate(callback, 1);
            com.android.billingclient.api.a_2 client = (com.android.billingclient.api.a_2) mBC;
            if (!client.b()) {
                client.f.logFailure(AppUtils.buildBillingResult(2, 8, d_2.k));
                resultListener.onResult(d_2.k, null);
            } else if (TextUtils.isEmpty(skuType)) {
                v_2.e("BillingClient", "Please fix the input params. SKU type can't be empty.");
                client.f.logFailure(AppUtils.buildBillingResult(49, 8, d_2.e));
                resultListener.onResult(d_2.e, null);
            } else if (client.g(new SkuDetailsQuery(client, skuType, skus, resultListener), 30000L,
                    new SkuDetailsTimeout(0, client, resultListener), client.c()) == null) {
                c_2 result = client.e();
                client.f.logFailure(AppUtils.buildBillingResult(25, 8, result));
                resultListener.onResult(result, null);
            }

        }
    }

    /**
     * Forwards straight to the callback with the result and list unchanged.
     */
    public static void onSkuDetailsResult(DefaultRenderCallback callback, c_2 billingResult, List list) {
        handleSkuDetailsResult(callback, billingResult, list);
    }

    private static void handleSkuDetailsResult(DefaultRenderCallback callback, c_2 billingResult, List list) {
        callback.onResult(billingResult, list);
    }

    public void restore() {
        BillingClientBase mBC = this.mBillingClient;
        PurchasesQuery.Builder builder = new PurchasesQuery.Builder();
        // Restore looks only at subscription purchases.
        builder.productType = "subs";
        PurchasesQuery query = new PurchasesQuery(builder);
        GreaterOrEqualPredicate restoreListener = new GreaterOrEqualPredicate(this, 5);
        mBC.queryPurchases(query, restoreListener);
    }

    /**
     * Forwards to the instance handler. The manager must be non-null.
     */
    public static void onRestoreResult(BillingManager manager, c_2 billingResult, List list) {
        manager.handleRestoreResult(billingResult, list);
    }

    private void handleRestoreResult(c_2 billingResult, List list) {
        int responseCode = billingResult.a;
        // A response code of -1 is reported as a disconnect, not as a restore failure.
        if (responseCode == -1) {
            this.mPurchaseListener.getPurchaseCallback().onServiceDisconnected();
        } else {
            if (responseCode != 0) {
                this.mPurchaseListener.getPurchaseCallback().onRestoreFailed();
                return;
            }

            // A successful query with no purchases is reported as onRestoreFailed, the same as a
            // failed query. The list is only read when the code is 0, and a null list there would
            // throw.
            if (list.size() > 0) {
                this.mPurchaseListener.getPurchaseCallback().onRestore(list);
            } else {
                this.mPurchaseListener.getPurchaseCallback().onRestoreFailed();
            }

        }
    }

    public void startPurchaseFlow(Activity activity, SkuDetails details) {
        ArrayList skuDetailsList = new ArrayList();

        skuDetailsList.add(details);

        boolean hasDetails = !skuDetailsList.isEmpty();
        if (hasDetails) {
            if (hasDetails) {
                // Passing a null SkuDetails throws before any client call is made.
                if (skuDetailsList.contains(null)) {
                    throw new IllegalArgumentException("SKU cannot be null.");
                }

                if (skuDetailsList.size() > 1) {
                    SkuDetails first = (SkuDetails) skuDetailsList.get(0);
                    String firstType = first.getType();
                    int count = skuDetailsList.size();

                    for (int index = 0; index < count; ++index) {
                        SkuDetails other = (SkuDetails) skuDetailsList.get(index);
                        // SKUs must share one type, except that a play_pass_subs SKU on either
                        // side of a comparison is exempt. The same exemption applies to the
                        // package-name check below.
                        if (!firstType.equals("play_pass_subs") && !other.getType().equals("play_pass_subs") && !firstType.equals(other.getType())) {
                            throw new IllegalArgumentException("SKUs should have the same type.");
                        }
                    }

                    String firstPackage = first.b.optString("packageName");
                    count = skuDetailsList.size();

                    for (int index = 0; index < count; ++index) {
                        SkuDetails other = (SkuDetails) skuDetailsList.get(index);
                        if (!firstType.equals("play_pass_subs") && !other.getType().equals("play_pass_subs") && !firstPackage.equals(other.b.optString("packageName"))) {
                            throw new IllegalArgumentException("All SKUs must have the same package name.");
                        }
                    }
                }

                com.android.billingclient.api.b_2 flowParams = new com.android.billingclient.api.b_2();
                // This is true whenever the first SKU carries a non-empty packageName. It then
                // counts toward hasExtraParams below, so such a SKU is rejected with result g on a
                // client whose k flag is false.
                flowParams.a = hasDetails && !((SkuDetails) skuDetailsList.get(0)).b.optString("packageName").isEmpty();
                flowParams.b = null;
                flowParams.c = null;
                boolean hasOldSku = TextUtils.isEmpty(null) && TextUtils.isEmpty(null) ? false : true;
                boolean hasExternalTransactionId = !TextUtils.isEmpty(null);
                if (hasOldSku && hasExternalTransactionId) {
                    throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                }

                com.android.billingclient.api.b_2.b_3 updateParams = new com.android.billingclient.api.b_2.b_3();
                updateParams.a = null;
                updateParams.c = 0;
                updateParams.d = 0;
                updateParams.b = null;
                flowParams.d = updateParams;
                flowParams.f = new ArrayList(skuDetailsList);
                flowParams.g = false;
                f4_2 defaultProducts = h4_2.e;
                flowParams.e = com.google.android.gms.internal.play_billing.b_2.h;

                com.android.billingclient.api.a_2 mBC = (com.android.billingclient.api.a_2) this.mBillingClient;

                if (!mBC.b()) {
                    mBC.f.logFailure(AppUtils.buildBillingResult(2, 2, d_2.k));
                    mBC.d(d_2.k);
                } else {
                    ArrayList skuList = new ArrayList();
                    skuList.addAll(flowParams.f);
                    h4_2 productParamsList = flowParams.e;

                    // Only the first SKU's productId and type go into the request and into the
                    // subscription support check.
                    SkuDetails firstSku = (SkuDetails) (skuList.iterator().hasNext() ? skuList.iterator().next() : null);
                    com.android.billingclient.api.b_2.a_2 firstProduct = (com.android.billingclient.api.b_2.a_2) (productParamsList.iterator().hasNext() ? productParamsList.iterator().next() : null);
                    if (firstSku != null) {

                        JSONObject firstSkuJson = firstSku.b;
                        String productId = firstSkuJson.optString("productId");
                        String skuType = firstSku.getType();
                        boolean hasExtraParams;
                        // A subscription SKU is rejected with result m when the i flag is false,
                        // before any bundle is built.
                        if (skuType.equals("subs") && !mBC.i) {
                            v_2.e("BillingClient", "Current client doesn't support subscriptions.");
                            mBC.f.logFailure(AppUtils.buildBillingResult(9, 2, d_2.m));
                            mBC.d(d_2.m);
                            return;
                        } else {
                            // This and the capability checks after it run in order, and the first
                            // one that fails reports through d and stops the flow. The failure
                            // codes are 9, 18, 19, 20 and, later, 21.
                            hasExtraParams = flowParams.b != null || flowParams.c != null || flowParams.d.b != null || flowParams.d.c != 0 || flowParams.d.d != 0 || flowParams.a || flowParams.g;

                            if (hasExtraParams && !mBC.k) {

                                v_2.e("BillingClient", "Current client doesn't support extra params for buy intent.");
                                mBC.f.logFailure(AppUtils.buildBillingResult(18, 2, d_2.g));
                                mBC.d(d_2.g);

                            } else if (skuList.size() > 1 && !mBC.p) {

                                v_2.e("BillingClient", "Current client doesn't support multi-item purchases.");
                                mBC.f.logFailure(AppUtils.buildBillingResult(19, 2, d_2.n));
                                mBC.d(d_2.n);

                            } else if (!productParamsList.isEmpty() && !mBC.q) {

                                v_2.e("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                                mBC.f.logFailure(AppUtils.buildBillingResult(20, 2, d_2.p));
                                mBC.d(d_2.p);

                            } else {
                                com.android.billingclient.api.a_2 mBC2;
                                Future future;
                                if (mBC.k) {

                                    boolean pendingPurchasesEnabled = mBC.l;
                                    Handler handler = mBC.c;
                                    boolean alternativeBillingEnabled = mBC.s;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("playBillingLibraryVersion", mBC.b);
                                    com.android.billingclient.api.b_2.b_3 subscriptionParams = flowParams.d;
                                    int prorationMode = subscriptionParams.d;
                                    // A non-zero d takes precedence over c for "prorationMode".
                                    // For example, d=0 and c=2 puts 2, and when both are 0 the key
                                    // is left out. Both are set to 0 above.
                                    if (prorationMode != 0) {
                                        bundle.putInt("prorationMode", prorationMode);
                                    } else if (subscriptionParams.c != 0) {
                                        bundle.putInt("prorationMode", subscriptionParams.c);
                                    }

                                    if (!TextUtils.isEmpty(flowParams.b)) {
                                        bundle.putString("accountId", flowParams.b);
                                    }

                                    if (!TextUtils.isEmpty(flowParams.c)) {
                                        bundle.putString("obfuscatedProfileId", flowParams.c);
                                    }

                                    if (flowParams.g) {
                                        bundle.putBoolean("isOfferPersonalizedByDeveloper", true);
                                    }

                                    if (!TextUtils.isEmpty(null)) {
                                        bundle.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(new String[]{null})));
                                    }

                                    if (!TextUtils.isEmpty(flowParams.d.a)) {
                                        bundle.putString("oldSkuPurchaseToken", flowParams.d.a);
                                    }

                                    if (!TextUtils.isEmpty(null)) {
                                        bundle.putString("oldSkuPurchaseId", null);
                                    }

                                    if (!TextUtils.isEmpty(flowParams.d.b)) {
                                        bundle.putString("originalExternalTransactionId", flowParams.d.b);
                                    }

                                    if (!TextUtils.isEmpty(null)) {
                                        bundle.putString("paymentsPurchaseParams", null);
                                    }

                                    // Pending-purchase and alternative-billing support are sent
                                    // only when enabled, and never as an explicit false.
                                    if (pendingPurchasesEnabled) {
                                        bundle.putBoolean("enablePendingPurchases", true);
                                    }

                                    if (alternativeBillingEnabled) {
                                        bundle.putBoolean("enableAlternativeBilling", true);
                                    }

                                    if (skuList.isEmpty()) {
                                        ArrayList<String> additionalSkus = new ArrayList<>(productParamsList.size() - 1);
                                        ArrayList<String> additionalSkuTypes = new ArrayList<>(productParamsList.size() - 1);
                                        ArrayList<String> detailsTokens = new ArrayList<>();
                                        ArrayList<String> offerIdTokens = new ArrayList<>();
                                        ArrayList<String> serializedDocids = new ArrayList<>();
                                        if (productParamsList.size() > 0) {
                                            throw null;
                                        }

                                        bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                        if (!detailsTokens.isEmpty()) {
                                            bundle.putStringArrayList("skuDetailsTokens", detailsTokens);
                                        }

                                        if (!serializedDocids.isEmpty()) {
                                            bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocids);
                                        }

                                        if (!additionalSkus.isEmpty()) {
                                            bundle.putStringArrayList("additionalSkus", additionalSkus);
                                            bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                        }
                                    } else {
                                        boolean hasOfferIdToken = false;
                                        boolean hasOfferId = false;
                                        boolean hasOfferType = false;
                                        boolean hasSerializedDocid = false;
                                        ArrayList<String> detailsTokens = new ArrayList<>();
                                        ArrayList<String> serializedDocids = new ArrayList<>();
                                        ArrayList<String> offerIds = new ArrayList<>();
                                        ArrayList<Integer> offerTypes = new ArrayList<>();
                                        ArrayList<String> offerIdTokens = new ArrayList<>();
                                        Iterator skuIterator = skuList.iterator();

                                        while (skuIterator.hasNext()) {
                                            SkuDetails sku = (SkuDetails) skuIterator.next();
                                            JSONObject skuJson = sku.b;
                                            boolean hasDetailsToken = !skuJson.optString("skuDetailsToken").isEmpty();
                                            JSONObject json = sku.b;
                                            if (hasDetailsToken) {
                                                detailsTokens.add(json.optString("skuDetailsToken"));
                                            }

                                            // optString returns "" for a missing key, so a SKU
                                            // without "offerIdToken" falls back to the
                                            // "offer_id_token" key. optInt gives 0 for a missing
                                            // "offer_type".
                                            String offerIdToken = json.optString("offerIdToken");
                                            if (offerIdToken.isEmpty()) {
                                                offerIdToken = json.optString("offer_id_token");
                                            }

                                            String offerId = json.optString("offer_id");
                                            int offerType = json.optInt("offer_type");
                                            String serializedDocid = json.optString("serializedDocid");
                                            // Every SKU adds one entry to each list, even an empty
                                            // string or 0, so index i in every list refers to
                                            // skuList index i. A list is only added to the bundle
                                            // when at least one entry is non-empty or non-zero.
                                            offerIdTokens.add(offerIdToken);
                                            hasOfferIdToken |= !TextUtils.isEmpty(offerIdToken);
                                            offerIds.add(offerId);
                                            hasOfferId |= !TextUtils.isEmpty(offerId);
                                            offerTypes.add(offerType);
                                            hasOfferType |= offerType != 0;
                                            hasSerializedDocid |= !TextUtils.isEmpty(serializedDocid);
                                            serializedDocids.add(serializedDocid);
                                        }

                                        if (!detailsTokens.isEmpty()) {
                                            bundle.putStringArrayList("skuDetailsTokens", detailsTokens);
                                        }

                                        if (hasOfferIdToken) {
                                            bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                        }

                                        if (hasOfferId) {
                                            bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                                        }

                                        if (hasOfferType) {
                                            bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                                        }

                                        if (hasSerializedDocid) {
                                            bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocids);
                                        }

                                        // The first SKU goes to the server as productId and
                                        // skuType. Only the rest are listed as additional entries,
                                        // with types at matching indexes. For example, three SKUs
                                        // give two additionalSkus and two additionalSkuTypes.
                                        if (skuList.size() > 1) {
                                            ArrayList<String> additionalSkus = new ArrayList<>(skuList.size() - 1);
                                            ArrayList<String> additionalSkuTypes = new ArrayList<>(skuList.size() - 1);

                                            for (int index = 1; index < skuList.size(); ++index) {
                                                additionalSkus.add(((SkuDetails) skuList.get(index)).b.optString("productId"));
                                                additionalSkuTypes.add(((SkuDetails) skuList.get(index)).getType());
                                            }

                                            bundle.putStringArrayList("additionalSkus", additionalSkus);
                                            bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                        }
                                    }

                                    // This check runs after the bundle is built, so the presence
                                    // of the offer-token list, not the SKU type, decides whether
                                    // the n flag is required.
                                    if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !mBC.n) {
                                        mBC.f.logFailure(AppUtils.buildBillingResult(21, 2, d_2.o));
                                        mBC.d(d_2.o);
                                        return;
                                    }

                                    boolean hasSkuPackage;
                                    // A non-empty packageName on the first SKU is forwarded and
                                    // also enables the API-version-15 rule below.
                                    if (!TextUtils.isEmpty(firstSkuJson.optString("packageName"))) {
                                        bundle.putString("skuPackageName", firstSkuJson.optString("packageName"));
                                        hasSkuPackage = true;
                                    } else {
                                        if (firstProduct != null) {
                                            throw null;
                                        }
                                        hasSkuPackage = false;
                                    }

                                    if (!TextUtils.isEmpty(null)) {
                                        bundle.putString("accountName", null);
                                    }

                                    // A PROXY_PACKAGE extra on the calling activity's intent is
                                    // forwarded. A missing intent is only logged and the purchase
                                    // continues.
                                    Intent activityIntent = activity.getIntent();
                                    if (activityIntent == null) {
                                        v_2.e("BillingClient", "Activity's intent is null.");
                                    } else if (!TextUtils.isEmpty(activityIntent.getStringExtra("PROXY_PACKAGE"))) {
                                        String proxyPackage = activityIntent.getStringExtra("PROXY_PACKAGE");
                                        bundle.putString("proxyPackage", proxyPackage);

                                        try {
                                            bundle.putString("proxyPackageVersion", mBC.e.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                                        } catch (PackageManager.NameNotFoundException notFound) {
                                            bundle.putString("proxyPackageVersion", "package not found");
                                        }
                                    }

                                    // API version of the buy-intent request, depending on client capabilities
                                    int apiVersion;
                                    // The first matching rule sets the buy-intent API version. For
                                    // example, q false, o true and a first SKU with a packageName
                                    // gives 15. With all three flags false it falls through to 6.
                                    if (mBC.q && !productParamsList.isEmpty()) {
                                        apiVersion = 17;
                                    } else if (mBC.o && hasSkuPackage) {
                                        apiVersion = 15;
                                    } else if (mBC.l) {
                                        apiVersion = 9;
                                    } else {
                                        apiVersion = 6;
                                    }

                                    // The task and the wait below both use 5000 ms. No timeout
                                    // callback is passed, so a timeout shows up only as the
                                    // TimeoutException caught below.
                                    future = mBC.g(new LazyRenderCallback(mBC, apiVersion, productId, skuType, flowParams, bundle), 5000L, null, handler);
                                    mBC2 = mBC;
                                } else {
                                    mBC2 = mBC;
                                    future = mBC.g(new KeyStoreHolder(mBC, productId, skuType), 5000L, null, mBC.c);
                                }

                                try {
                                    // Timeouts and cancellation report result l with code 4. Any
                                    // other exception reports result k with code 5. Both return
                                    // without starting an activity.
                                    Bundle result = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                    int responseCode = v_2.a(result, "BillingClient");
                                    String debugMessage = v_2.c(result, "BillingClient");

                                    // A non-zero server response is passed on with the bundle's
                                    // own response code and debug message, logged with code 3.
                                    if (responseCode != 0) {
                                        v_2.e("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                                        c_2 billingResult = new c_2();
                                        billingResult.a = responseCode;
                                        billingResult.b = debugMessage;
                                        mBC2.f.logFailure(AppUtils.buildBillingResult(3, 2, billingResult));
                                        mBC2.d(billingResult);
                                        return;
                                    }

                                    // The buy PendingIntent is launched through
                                    // ProxyBillingActivity from the caller's activity rather than
                                    // started directly, so the activity must be able to start
                                    // another activity.
                                    Intent proxyIntent = new Intent(activity, ProxyBillingActivity.class);
                                    proxyIntent.putExtra("BUY_INTENT", (PendingIntent) result.getParcelable("BUY_INTENT"));
                                    activity.startActivity(proxyIntent);
                                } catch (TimeoutException | CancellationException timeout) {
                                    v_2.f("BillingClient", "Time out while launching billing flow. Try to reconnect", timeout);
                                    mBC2.f.logFailure(AppUtils.buildBillingResult(4, 2, d_2.l));
                                    mBC2.d(d_2.l);
                                    return;
                                } catch (Exception exception) {
                                    v_2.f("BillingClient", "Exception while launching billing flow. Try to reconnect", exception);
                                    mBC2.f.logFailure(AppUtils.buildBillingResult(5, 2, d_2.k));
                                    mBC2.d(d_2.k);
                                    return;
                                }
                                c_2 okResult = d_2.a;
                            }

                            return;
                        }

                    } else {
                        throw null;
                    }

                }

                return;
            }

            throw null;
        }

        throw new IllegalArgumentException("Details of the products must be provided.");
    }
}
