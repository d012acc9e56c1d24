/*
 * Supplies this app's flavor-specific answers to the FlavorDelegation hooks used by the shared
 * framework. A few hooks carry their own logic here: game deep links, the two failure screens and
 * their buttons, purchase-option labels, splash text, back-button colors and loading-indicator
 * styling. The rest forward to a FlavorDelegateDefaults method, passing this instance first, and
 * their results are decided there. The only state is the content-type list fixed in the
 * constructor, so repeated calls see the same list.
 */
package com.quaravex.gamesshop.managers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.quaravex.gamesshop.activities.RenderableFullscreenVideoActivity;
import com.quaravex.gamesshop.activities.RenderableGamesDetailsActivity;
import com.quaravex.gamesshop.activities.artworks.RenderableGameArtworksActivity;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.interfaces.FlavorDelegateDefaults;
import com.quaravex.nitro.interfaces.FlavorDelegation;
import com.quaravex.nitro.interfaces.Observing;
import com.quaravex.nitro.interfaces.Refreshable;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.managers.SettingsManager;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableActivity;
import com.quaravex.nitro.templates.RenderableWebView;
import com.quaravex.nitro.tools.OperationCallback;
import com.quaravex.nitro.tools.Currency;
import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import com.quaravex.nitro.ArticleState;
import com.quaravex.gamesshop.TrustedSignatures;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

/**
 * The class is not final, so subclasses may override the hooks that carry their own logic here;
 * every hook that only forwards to FlavorDelegateDefaults is declared final and can't be replaced.
 */
public class FlavorDelegate implements FlavorDelegation {
    /**
     * Built once in the constructor as an unmodifiable view; getAppContingentContentTypes returns
     * this same instance, so callers that try to add or remove entries get
     * UnsupportedOperationException.
     */
    private final List<String> contentTypes;

    /**
     * The view argument is ignored; the refreshable must actually be an Activity, otherwise the
     * cast in finishRefreshableOnClick throws ClassCastException.
     */
    public static void onBackClicked(Refreshable refreshable, View view) {
        finishRefreshableOnClick(refreshable, view);
    }

    /**
     * Runs the retry action at once on the calling thread and ignores the view; a null runnable
     * throws NullPointerException.
     */
    public static void onRetryClicked(View view, Runnable runnable) {
        runRunnableOnClick(runnable, view);
    }

    private static void runRunnableOnClick(Runnable runnable, View view) {
        runnable.run();
    }

    private static void finishRefreshableOnClick(Refreshable refreshable, View view) {
        ((Activity) refreshable).finish();
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public final void appendExtraDataToActivityIntent(Intent intent, Context context, String str, HashMap hashMap, Class cls) {
        FlavorDelegateDefaults.openActivityFromIntent(this, intent, context, str, hashMap, cls);
    }

    /**
     * Fills the list in this order, GAME then ONLINE_GAME, before wrapping it, so the order stays
     * fixed for the object's lifetime.
     */
    public FlavorDelegate() {
        ArrayList arrayList = new ArrayList();
        arrayList.add("GAME");
        arrayList.add("ONLINE_GAME");
        this.contentTypes = Collections.unmodifiableList(arrayList);
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public void buildGameDetailsUrl(Context context, String str, Observing<String> observing) {
        Uri.Builder appendQueryParameter = new Uri.Builder().scheme(context.getString(R.string.deepLink_scheme_https)).authority(context.getString(R.string.deepLink_host)).appendEncodedPath(context.getString(R.string.deepLink_prefix_game).substring(1));
        if (SettingsManager.getEnvironment().equals("liv")) {
            appendQueryParameter.appendEncodedPath(str);
        } else {
            appendQueryParameter.appendQueryParameter("id", str);
        }
        observing.onUpdate(appendQueryParameter.build().toString());
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public HashSet<String> getAllowedSignaturesSHA256() {
        return new HashSet<>(Arrays.asList(TrustedSignatures.SIGNATURES));
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public List<String> getAppContingentContentTypes() {
        return this.contentTypes;
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public View getConfigurableFailedView(Refreshable refreshable, Runnable runnable) {
        View defaultFailedView = getDefaultFailedView(refreshable, runnable);
        if (defaultFailedView != null) {
            ((TextView) defaultFailedView.findViewById(R.id.networkError_errorLabel)).setText(LocalizationManager.getInstance().getTranslatedStringById(R.string.networkErrorActivity_message));
            Button button = (Button) defaultFailedView.findViewById(R.id.networkErrorActivity_tryAgainButton);
            button.setText(LocalizationManager.getInstance().getTranslatedStringById(R.string.networkErrorActivity_tryAgainButton));
            button.setOnClickListener(new ViewClickHandler(runnable, 0));
        }
        return defaultFailedView;
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public View getDefaultFailedView(Refreshable refreshable, Runnable runnable) {
        Context context = refreshable.getRefreshView().getContext();
        // A details activity gets an item-not-available screen instead of the network error
        // layout, and its back button uses ClickDispatcher with index 0.
        if (refreshable instanceof RenderableGamesDetailsActivity) {
            ViewGroup refreshView = (ViewGroup) refreshable.getRefreshView();
            View inflate = LayoutInflater.from(context).inflate(R.layout.item_not_available, refreshView, false);
            if (inflate != null) {
                ((DynamicTextView) inflate.findViewById(R.id.item_not_available_text)).setContent(context.getString(R.string.game_itemNotAvailable));
                DynamicButton dynamicButton = (DynamicButton) inflate.findViewById(R.id.back_button);
                dynamicButton.setContent(context.getString(R.string.game_backButton));
                dynamicButton.setOnClickListener(new ClickDispatcher(refreshable, 0));
            }
            return inflate;
        }
        ViewGroup refreshView = (ViewGroup) refreshable.getRefreshView();
        View defaultFailedView = LayoutInflater.from(context).inflate(R.layout.activity_network_error, refreshView, false);
        // Only a RenderableActivity gets a visible app bar: its toolbar becomes the support action
        // bar with a start inset of zero, the back button shown and the toolbar font applied
        // through applyFontRecursive.
        if (refreshable instanceof RenderableActivity) {
            ((AppBarLayout) defaultFailedView.findViewById(R.id.appbar)).setVisibility(View.VISIBLE);
            Toolbar toolbar = (Toolbar) defaultFailedView.findViewById(R.id.toolbar);
            toolbar.setContentInsetStartWithNavigation(0);
            RenderableActivity renderableActivity = (RenderableActivity) refreshable;
            renderableActivity.setSupportActionBar(toolbar);
            renderableActivity.showBackButton();
            Utils.applyFontRecursive(toolbar, context.getString(R.string.TOOLBAR_FONT));
        }
        return defaultFailedView;
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public String getDeveloperStructure() {
        // Passes null as the default value, so callers may get null back.
        return Utils.getStringResourceOrDefault("structure_developer_details_deeplink", null);
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public Drawable getDialogBackground(Dialog dialog) {
        // Ignores the dialog and loads the drawable from the current renderable activity's
        // resources, so a renderable activity must be current when this runs.
        return NitroApplication.getCurrentRenderableActivity().getResources().getDrawable(R.drawable.dialog_background);
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public final String getUpgradeSubscriptionId() {
        // From here, most hooks are final and only forward to FlavorDelegateDefaults with this
        // instance first; to know what happens, read the called default method rather than this
        // hook's name.
        return FlavorDelegateDefaults.getUpgradeSubscriptionId(this);
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public final boolean includeInactiveSubscriptions() {
        return FlavorDelegateDefaults.includeInactiveSubscriptions(this);
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public final void initCrashlytics() {
        FlavorDelegateDefaults.onSubscriptionsLoaded(this);
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public void initDtoPurchaseOption(HashMap<String, Object> hashMap) {
        String str = Utils.findStringRecursive("amount", hashMap);
        String str2 = Utils.findStringRecursive("currency", hashMap);
        hashMap.put("cellSubTitle", LocalizationManager.getInstance().getTranslatedStringById(R.string.paymentOptionsDialog_singlePurchase) + Utils.formatPrice(new BigDecimal(str), Currency.valueOfSafe(str2)));
        hashMap.put("cellButton", LocalizationManager.getInstance().getTranslatedStringById(R.string.paymentOptionsDialog_subscribe_button));
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public boolean isArticleAvailable(HashMap<String, Object> hashMap) {
        return FlavorDelegateDefaults.isArticleAvailable(this, hashMap) && !ArticleState.isRestricted();
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public void onSplashScreenShown(RenderableActivity renderableActivity, Runnable runnable) {
        ((TextView) renderableActivity.findViewById(R.id.splash_loadingText)).setText(LocalizationManager.getInstance().getTranslatedStringById(R.string.app_loading_text));
        runnable.run();
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public void stylizeActionBarBackButton(RenderableActivity renderableActivity, Object obj) {
        if (obj == null) {
            return;
        }
        Utils.applyColorFilter(renderableActivity instanceof RenderableGamesDetailsActivity ? R.color.back_button_color_game_details : renderableActivity instanceof RenderableFullscreenVideoActivity ? R.color.back_button_color_fullscreen_video_player : renderableActivity instanceof RenderableGameArtworksActivity ? R.color.back_button_color_artworks : R.color.back_button_color, obj);
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public void stylizeLoadingIndicator(ProgressBar progressBar) {
        if (progressBar == null) {
            return;
        }
        CircularProgressDrawable loadingDrawable = new CircularProgressDrawable(progressBar.getContext());
        float dimension = progressBar.getResources().getDimension(R.dimen.loading_indicator_thickness);
        // Sets the ring's width and its paint's stroke, then redraws with the new stroke.
        loadingDrawable.setStrokeWidth(dimension);
        progressBar.setIndeterminateDrawable(loadingDrawable);
        Utils.tintProgressBar(progressBar, R.color.progressBar_indeterminate);
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public final boolean isInAppSubscriptionRestoreEnabled() {
        return FlavorDelegateDefaults.isSubscriptionAllowed(this);
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public final boolean isSignatureVerificationEnabled() {
        return FlavorDelegateDefaults.isSignatureVerificationEnabled(this);
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public final void loadRenderableWebView(RenderableWebView renderableWebView, String str) {
        FlavorDelegateDefaults.loadRenderableWebView(this, renderableWebView, str);
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public final void prepareCloudGame(Context context, HashMap hashMap) {
        FlavorDelegateDefaults.showCloudGameUnsupported(this, context, hashMap);
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public final void publishCIMEvent(String str, HashMap hashMap, androidx.lifecycle.LifecycleOwner lifecycle) {
        FlavorDelegateDefaults.onViewModelUpdate(this, str, hashMap, lifecycle);
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public final void putLcmLoginExtraQueryParams(HashMap hashMap) {
        FlavorDelegateDefaults.onEventTracked(this, hashMap);
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public final void restoreSubscription(Context context, String str) {
        FlavorDelegateDefaults.revertSubscriptionCancellation(this, context, str);
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public final void setPackageImage(HashMap hashMap, View view) {
        FlavorDelegateDefaults.onPageTracked(this, hashMap, view);
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public final void setSubscriptionCardButtonTitle(DynamicButton dynamicButton) {
        FlavorDelegateDefaults.configureButton(this, dynamicButton);
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public final void setSubscriptionImage(HashMap hashMap, View view) {
        FlavorDelegateDefaults.onBannerTracked(this, hashMap, view);
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public final void setSubscriptionStatusButton(HashMap hashMap, View view) {
        FlavorDelegateDefaults.onCardTracked(this, hashMap, view);
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public final void setupSubscriptionBuyButton(Button button, HashMap hashMap) {
        FlavorDelegateDefaults.setSubscribeButtonText(this, button, hashMap);
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public final void showDeviceRootedDialog(Activity activity) {
        FlavorDelegateDefaults.showRootDetectedDialog(this, activity);
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public final boolean showSubscriptionPackages() {
        return FlavorDelegateDefaults.isPackageCellInteractable(this);
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public final void startPlayCloudGame(Context context, HashMap hashMap, View view) {
        FlavorDelegateDefaults.showCloudGameUnsupportedView(this, context, hashMap, view);
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public final void trackSearchResults(String str, HashMap hashMap, ArrayList arrayList) {
        FlavorDelegateDefaults.publishSearchResults(this, str, hashMap, arrayList);
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public final boolean isEvtetraPayNgSupported() {
        return FlavorDelegateDefaults.isGuestLoginAllowed(this);
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public final boolean isMultiTenantEnabled() {
        return FlavorDelegateDefaults.isCookieConsentRequired(this);
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public final boolean isOfflineModeEnabled() {
        return FlavorDelegateDefaults.isPromoBannerShown(this);
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public final boolean isRootCheckEnabled() {
        return FlavorDelegateDefaults.isRootCheckEnabled(this);
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public final void getClientToken() {
        FlavorDelegateDefaults.requestAuthToken(this);
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public final int getClientTokenSync() {
        // Unlike the two getClientToken overloads, which return nothing, this returns the int from
        // the defaults directly.
        return FlavorDelegateDefaults.getClientTokenSync(this);
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public final void getDeviceId(OperationCallback operationCallback) {
        FlavorDelegateDefaults.fetchDeviceInfo(this, operationCallback);
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public final Locale getLocale(String str) {
        // This overload forwards the string to createLocale; the two-argument overload at the end
        // ignores its arguments.
        return FlavorDelegateDefaults.createLocale(this, str);
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public final boolean getNetworkStateBroadcastEnabled() {
        return FlavorDelegateDefaults.isLegacyPaymentEnabled(this);
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public final HashMap getPurchasableSubscriptionTypes() {
        return FlavorDelegateDefaults.getSubscriptionTypes(this);
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public final String getSubscriptionDeactivationPopupNegativeButton() {
        return FlavorDelegateDefaults.getCancelButtonText(this);
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public final boolean isArticleAvailableWithActiveSubscription(HashMap hashMap) {
        // Gives the default availability check without the restriction test that
        // isArticleAvailable adds.
        return FlavorDelegateDefaults.isArticleAvailable(this, hashMap);
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public final void getClientToken(OperationCallback operationCallback) {
        FlavorDelegateDefaults.requestAuthTokenWithCallback(this, operationCallback);
    }

    @Override // com.quaravex.nitro.interfaces.FlavorDelegation
    public Locale getLocale(Locale locale, String str) {
        // Ignores both arguments and returns the JVM's default locale at the time of the call,
        // whatever locale or string was passed.
        return Locale.getDefault();
    }
}
