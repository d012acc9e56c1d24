/*
 * Declares, with no bodies, the flavor-specific operations the framework calls: building intents
 * and game-details URLs, supplying failed views, tokens, device ids and locales, deciding article
 * and subscription availability, and styling dialogs, buttons, images and loading indicators.
 * Several answers come back through Observing, OperationCallback or Runnable arguments instead of
 * return values.
 */
package com.quaravex.nitro.interfaces;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.lifecycle.LifecycleOwner;

import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.RenderableActivity;
import com.quaravex.nitro.templates.RenderableWebView;
import com.quaravex.nitro.tools.OperationCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * The hooks of one app flavor (NitroApplication.getFlavorDelegate()): the framework asks the flavor
 * for its failed views, tokens, subscription rules and styling. FlavorDelegateDefaults holds the
 * framework's default bodies.
 */
public interface FlavorDelegation {

    /**
     * Receives the intent together with the URL, an extras map and the target Activity class, so
     * additions can depend on any of them.
     */
    void appendExtraDataToActivityIntent(Intent intent, Context context, String url, HashMap extras, Class activityClass);

    /**
     * Returns nothing; the built URL is delivered through callback.onUpdate.
     */
    void buildGameDetailsUrl(Context context, String id, Observing<String> callback);

    HashSet<String> getAllowedSignaturesSHA256();

    List<String> getAppContingentContentTypes();

    /**
     * Same parameters as getDefaultFailedView: the Refreshable container and a Runnable for
     * retrying.
     */
    View getConfigurableFailedView(Refreshable refreshable, Runnable retry);

    View getDefaultFailedView(Refreshable refreshable, Runnable retry);

    String getDeveloperStructure();

    Drawable getDialogBackground(Dialog dialog);

    String getUpgradeSubscriptionId();

    boolean includeInactiveSubscriptions();

    void initCrashlytics();

    void initDtoPurchaseOption(HashMap<String, Object> purchaseOption);

    boolean isArticleAvailable(HashMap<String, Object> article);

    /**
     * next is handed to the flavor, which decides when to run it.
     */
    void onSplashScreenShown(RenderableActivity activity, Runnable next);

    void stylizeActionBarBackButton(RenderableActivity activity, Object backIcon);

    void stylizeLoadingIndicator(ProgressBar progressBar);

    boolean isInAppSubscriptionRestoreEnabled();

    boolean isSignatureVerificationEnabled();

    void loadRenderableWebView(RenderableWebView webView, String url);

    void prepareCloudGame(Context context, HashMap game);

    void publishCIMEvent(String page, HashMap pageContent, LifecycleOwner lifecycleOwner);

    void putLcmLoginExtraQueryParams(HashMap params);

    void restoreSubscription(Context context, String subscriptionId);

    void setPackageImage(HashMap subscription, View view);

    void setSubscriptionCardButtonTitle(DynamicButton button);

    void setSubscriptionImage(HashMap subscription, View view);

    void setSubscriptionStatusButton(HashMap subscription, View view);

    void setupSubscriptionBuyButton(Button button, HashMap subscription);

    void showDeviceRootedDialog(Activity activity);

    boolean showSubscriptionPackages();

    void startPlayCloudGame(Context context, HashMap game, View view);

    void trackSearchResults(String query, HashMap params, ArrayList results);

    boolean isEvtetraPayNgSupported();

    boolean isMultiTenantEnabled();

    boolean isOfflineModeEnabled();

    boolean isRootCheckEnabled();

    /**
     * Three token overloads: one with no result, one reporting through OperationCallback and a
     * synchronous one returning an int rather than the token text.
     */
    void getClientToken();

    void getClientToken(OperationCallback callback);

    int getClientTokenSync();

    /**
     * Reports only through the OperationCallback; no synchronous device id variant is declared.
     */
    void getDeviceId(OperationCallback callback);

    /**
     * Two overloads: from a language string alone, or from an existing Locale combined with a
     * language.
     */
    Locale getLocale(String language);

    Locale getLocale(Locale locale, String language);

    boolean getNetworkStateBroadcastEnabled();

    HashMap getPurchasableSubscriptionTypes();

    String getSubscriptionDeactivationPopupNegativeButton();

    boolean isArticleAvailableWithActiveSubscription(HashMap article);
}
