/*
 * Central hub for the app's client-side actions. initWithApplication reads the billing flag,
 * observes client configuration and subscription state, and registers click handlers with Library
 * under string keys. It then scans activities for structure ids and starts crash reporting if
 * allowed. Rendered cells dispatch clicks by key to the static or instance handlers here; many of
 * them read their inputs from the cell's data map and finish the click callback once their work or
 * API call ends. Shared static state covers the singleton, the structure-id-to-activity map and
 * the per-dialog pending actions, while other helpers cover locale switching, store updates, URL
 * opening, favorites, device registration, subscription consumption and APK installation.
 */
package com.quaravex.nitro.managers;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import retrofit2.Call;

import app.codec.CodecHelper;

import com.google.gson.JsonElement;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.quaravex.gamesshop.activities.UserActionObserver;
import com.quaravex.gamesshop.managers.AppManagerClickListener;
import com.quaravex.gamesshop.managers.ArticleHelper;
import com.quaravex.nitro.ArticleState;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.NitroDialog;
import com.quaravex.nitro.NitroDialogBuilder;
import com.quaravex.nitro.analytics.AnalyticPublicationsProvider;
import com.quaravex.nitro.analytics.AnalyticsExtensionsKt;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.api.HttpStatus;
import com.quaravex.nitro.billing.BillingManager;
import com.quaravex.nitro.download.DownloadRequest;
import com.quaravex.nitro.event.ArticleFlagChangedEvent;
import com.quaravex.nitro.event.DialogListButtonClickedEvent;
import com.quaravex.nitro.model.NavigationEvent;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.receivers.NotificationReceiver;
import com.quaravex.nitro.rendering.DynamicRenderer;
import com.quaravex.nitro.templates.RenderableActivity;
import com.quaravex.nitro.tools.DownloadFiles;
import com.quaravex.nitro.tools.ExtensionsKt;
import com.quaravex.nitro.tools.NotificationUtils;
import com.quaravex.nitro.tools.Property;
import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

import kotlin.Unit;
import org.greenrobot.eventbus.EventBus;
import app.analytics.AnalyticsClient;
import app.analytics.listener.AnalyticsPropertyListener;
import events.ActionEvent;

import installer.InstallFailureReason;
import installer.InstallManager;
import installer.InstallStateHolder;
import installer.InstallTimeoutTask;
import installer.InstallerKind;
import installer.PackageVerifier;
import installer.PartnerInstallCallback;

import partner.installer.PartnerInstaller;





import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The class is not final, and many public methods return fixed defaults, so an app-specific
 * subclass can change them; getInstance, however, only ever creates this base class.
 */
public class ApplicationManager {

    /**
     * Click keys whose values match the keys named in rendered cell data; each key used in
     * initWithApplication is bound there to a handler in this class.
     */
    public static final String CLICK_RENDERABLE_CELL_WITH_DATA_TYPE_ACTION = "renderableCellActionButtonRight";

    public static final String CLICK_SHOW_LOGIN_DIALOG = "showLoginDialog";

    public static final String CLICK_VERIFY = "verify";

    public static final String CLICK_RESEND_BIN = "resendPin";

    public static final String CLICK_KEY_SHOW_DELETE_POPUP = "showDeletePopup";

    public static final String CLICK_KEY_SHOW_COMING_SOON = "showComingSoonAction";

    public static final String CLICK_KEY_GAME_ACTION_BUTTON = "gameActionButton";

    public static final String CLICK_KEY_VIDEO_ACTION_BUTTON = "videoActionButton";

    public static final String CLICK_TOGGLE_APP_NOTIFICATIONS = "toggleAppNotifications";

    public static final String CLICK_SHOW_LOGIN_POPUP = "showLoginPopUp";

    public static final String CLICK_SHOW_POPUP_WITH_DATA = "showPopupWithData";

    public static final String CLICK_CHANGE_LIKE_ARTICLE_FLAG = "clickChangeLikeArticleFlag";

    public static final String CLICK_NAVIGATION = "clickNavigation";

    public static final String CLICK_TABS = "clickTabs";

    public static final String CLICK_CONTINUE = "continue";

    public static final String CLICK_DISCONNECT_ALL_DEVICES = "disconnectAllDevice";

    public static final String CLICK_SHOW_PAYMENT_OPTIONS = "showPaymentOptions";

    public static final String CLICK_SUBSCRIBE = "subscribe";

    public static final String CLICK_DIALOG_SUBSCRIPTION = "dialogSubscription";

    public static final String CLICK_LOGIN = "login";

    public static final String CLICK_LOGOUT = "logout";

    public static final String CLICK_MY_SUBSCRIPTIONS_CANCEL_SUBSCRIPTION = "my_subscriptions_cancel_subscription";

    public static final String CLICK_MY_SUBSCRIPTIONS_BUY_SUBSCRIPTION = "my_subscriptions_buy_subscription";

    public static final String CLICK_MY_SUBSCRIPTIONS_RESTORE_IAP_SUBSCRIPTION = "my_subscriptions_restore_iap_subscription";

    public static final String CLICK_MY_SUBSCRIPTIONS_MANAGE_IAP_SUBSCRIPTION = "my_subscriptions_manage_iap_subscription";

    /**
     * Popup configuration keys; POPUP_KEY_TITLE and POPUP_KEY_CONTENT_BACKGROUND name fields
     * inside a popup's data rather than a popup itself.
     */
    public static final String POPUP_KEY_SUBSCRIPTION_ACTIVATED = "activationPopup";

    public static final String POPUP_KEY_SUBSCRIPTION_EXPIRED_POPUP = "subscriptionExpiredPopup";

    public static final String POPUP_KEY_VOUCHER_ACTIVATED_POPUP = "voucherActivationPopup";

    public static final String POPUP_KEY_HOW_TO_INSTALL_GUIDE_POPUP = "howToInstallGuidePopup";

    public static final String POPUP_KEY_DOWNLOADABLE_GAMES_EXTERNAL_INSTALLATION_SNACK_BAR = "downloadableGamesExternalInstallation";

    public static final String POPUP_KEY_SUBSCRIPTION_ACTIVATED_GUIDE_POPUP = "subscriptionActivatedGuidePopup";

    public static final String POPUP_KEY_CHANGE_LANGUAGE_POPUP = "changeLanguagePopup";

    public static final String POPUP_KEY_CLOUD_SUBSCRIPTION_EXPIRED_POPUP = "cloudSubscriptionExpiredPopup";

    public static final String POPUP_KEY_SETUP_PASSCODE_POPUP = "setupPasscodePopup";

    public static final String POPUP_KEY_CHANGE_PASSCODE_POPUP = "changePasscodePopup";

    public static final String POPUP_KEY_VERIFY_PASSCODE_POPUP = "verifyPasscodePopup";

    public static final String POPUP_KEY_DELETE_VIDEO = "deleteVideoPopup";

    public static final String POPUP_KEY_TITLE = "title";

    public static final String POPUP_KEY_DELETE_ALL_VIDEOS = "deleteAllVideosPopup";

    public static final String POPUP_KEY_REFUND_CONFIRMATION_POPUP = "refundConfirmationPopup";

    public static final String POPUP_KEY_REFUND_FAILED_POPUP = "refundFailedPopup";

    public static final String POPUP_KEY_REFUND_SUCCESS_POPUP = "refundSuccessPopup";

    public static final String POPUP_KEY_CONTENT_BACKGROUND = "contentBackground";

    private static final String APPLICATION_STORE_URI_FORMAT = "market://details?id=%1$s";

    public static final String APPLICATION_WEB_URI_FORMAT = "https://play.google.com/store/apps/details?id=%1$s";

    /**
     * Same value that fetchLocalData compares against as a literal, so changing one needs the
     * other changed too.
     */
    public static final String LOCAL_DATA_PROVIDER_KEY_DOWNLOADS = "downloads";

    /**
     * Created on the first getInstance call and then kept for the life of the process.
     */
    private static ApplicationManager sInstance;

    /**
     * Single-thread executor: submitted tasks run one at a time, in submission order, on one
     * background thread shared by the whole process.
     */
    public static final ExecutorService EXECUTOR_SERVICE = Executors.newSingleThreadExecutor();

    /**
     * Only ever set to true, by initWithApplication when the API config has enableInAppBilling
     * true; nothing here resets it.
     */
    protected boolean mInAppBillingFlowEnabled = false;

    /**
     * Refreshed by applyOneClickFlowSetting from the oneClickFlowToSubscribeEnabled feature flag;
     * false until that runs.
     */
    protected boolean oneClickFlowToSubscribeEnabled = false;

    /**
     * Maps a structure id to an activity class name, filled by initClassMapper; whichever of it or
     * getClassMapper runs first creates the map.
     */
    private static HashMap<String, String> sClassMapper;

    /**
     * Per dialog id, the checked-state actions waiting for that dialog; performDialogActions
     * applies and removes them, clearDialogActions only drops them.
     */
    protected static HashMap<String, List<HashMap<String, Object>>> dialogsActions = new HashMap<>();

    /**
     * Not assigned in this class; restoreInAppSubscription dereferences it, so it must be set
     * before that is called.
     */
    public BillingManager mBillingManager;

    public static ApplicationManager getInstance() {
        if (sInstance == null) {
            sInstance = new ApplicationManager();
        }
        return sInstance;
    }

    public ApplicationManager() {

    }

    /**
     * Every step reads NitroApplication.instance and its settings manager, so those must exist
     * first. Order: billing flag, observers, click handlers, then initClassMapper and crash
     * reporting.
     */
    public void initWithApplication(final Application application) {
        // An absent key or a false value leaves the flag as it was, false on a fresh instance.
        JsonElement enableInAppBilling = NitroApplication.instance.getSettingsManager().getAPIConfig().get("enableInAppBilling");
        if (enableInAppBilling != null && enableInAppBilling.getAsBoolean()) {
            mInAppBillingFlowEnabled = true;
        }

        // Observing all four flags makes the dispatcher run for the initial value and when the
        // configuration is cleared, not only on changes.
        NitroApplication.instance.getSettingsManager().clientConfigurations.addObserver(this,
                EnumSet.of(Property.ObserverFlag.INITIALIZED, Property.ObserverFlag.CHANGED,
                        Property.ObserverFlag.NULLED, Property.ObserverFlag.UPDATED),
                new ObservingDispatcher(this, 0));
        NitroApplication.instance.getSettingsManager().subscribed.addObserver(this,
                EnumSet.of(Property.ObserverFlag.INITIALIZED, Property.ObserverFlag.CHANGED,
                        Property.ObserverFlag.NULLED, Property.ObserverFlag.UPDATED),
                new UserActionObserver(1));

        // Each registration binds a click key to a handler of shape (context, navigationUrl,
        // sender, data, clickCallback, clickKey); the key must match what rendered cells send.
        Library.registerClickListener(ApplicationManager.CLICK_SHOW_LOGIN_POPUP, this, ApplicationManager::openLcmLogin);

        Library.registerClickListener(ApplicationManager.CLICK_VERIFY, this, ApplicationManager::verifyPinLogin);
        Library.registerClickListener(ApplicationManager.CLICK_RESEND_BIN, this, ApplicationManager::resendPin);
        Library.registerClickListener("renderStructure", ApplicationManager.class,
                new LibraryClickListener(1));


        Library.registerClickListener("showPopup", ApplicationManager.class,
                ApplicationManager::showPopupClick);

        Library.registerClickListener(ApplicationManager.CLICK_SHOW_POPUP_WITH_DATA, ApplicationManager.class,
                new LibraryDispatchClickListener(1));
        Library.registerClickListener("performFunction", ApplicationManager.class,
                ApplicationManager::handlePackageClick);

        Library.registerClickListener("clickCheckBox", ApplicationManager.class, ApplicationManager::handleCheckBoxClick);

        Library.registerClickListener("openLink", ApplicationManager.class,
                ApplicationManager::openUrlClick);
        Library.registerClickListener(ApplicationManager.CLICK_LOGIN, ApplicationManager.class, this::userLogin);
        Library.registerClickListener(ApplicationManager.CLICK_LOGOUT, ApplicationManager.class, this::userLogout);
        // The lambda captures application so the toast uses the application context rather than
        // the clicked view's context.
        Library.registerClickListener(CLICK_KEY_SHOW_COMING_SOON, ApplicationManager.class, (context, navigation, sender, data, clickCallback, dataKey) ->
                showComingSoonClick(application, context, navigation, sender, data, clickCallback, dataKey));
        Library.registerClickListener(ApplicationManager.CLICK_TOGGLE_APP_NOTIFICATIONS, ApplicationManager.class,
                new LibraryClickListener(0));
        Library.registerClickListener(ApplicationManager.CLICK_CHANGE_LIKE_ARTICLE_FLAG, ApplicationManager.class,
                new AppManagerClickListener(this, 1));
        Library.registerClickListener(ApplicationManager.CLICK_NAVIGATION, ApplicationManager.class,
                new LibraryDispatchClickListener(0));
        // A header list's "clickTabs" button leads back to the home tab.
        Library.registerClickListener(ApplicationManager.CLICK_TABS, ApplicationManager.class,
                (context, navigation, sender, data, clickCallback, dataKey) -> navigateToHomeTab());
        // CLICK_CONTINUE only dismisses the popup named by data's dismissPopupKey; it does not
        // finish clickCallback.
        Library.registerClickListener(ApplicationManager.CLICK_CONTINUE, ApplicationManager.class, ApplicationManager::dismissPopupClick);
        Library.registerClickListener(ApplicationManager.CLICK_DISCONNECT_ALL_DEVICES, ApplicationManager.class,
                (context, navigation, sender, data, clickCallback, dataKey) ->
                        deleteAllDevices(context, navigation, sender, data, clickCallback, dataKey));

        // Reflectively scans the manifest's activities; it needs the application context from
        // SettingsManager to be available.
        initClassMapper();

        registerCrashReport(application);
    }

    /**
     * The stored sendCrashReports preference wins over the resource default, and on first run the
     * default is written so later runs read it. Example: stored "false" with a default of true
     * starts nothing; nothing stored with a default of true stores true and starts reporting.
     */
    private void registerCrashReport(Application application) {
        Object sendCrashReports = SettingsManager.fetchValue("sendCrashReports");
        boolean sendCrashReportsDefaultValue = application.getResources().getBoolean(R.bool.appCenter_crashReportEnabled);
        boolean shouldSubmitCrashReports = sendCrashReports == null ? sendCrashReportsDefaultValue : Boolean.parseBoolean(String.valueOf(sendCrashReports));
        if (sendCrashReports == null) {
            //if not set, set the value from config to the shared preference for first time use
            SettingsManager.storeValue("sendCrashReports", sendCrashReportsDefaultValue);
        }
        // Analytics and Crashes both start only here, so a disabled preference also leaves
        // AppCenter analytics off.
        if (shouldSubmitCrashReports) {
            NoOpCallback crashesListener = new NoOpCallback();
            Crashes.setListener(crashesListener);
            AppCenter.setLogLevel(NitroApplication.instance.getSettingsManager().getLogLevel());
            AppCenter.start(application, application.getString(R.string.appCenter_key), Analytics.class, Crashes.class);
        }
    }

    public boolean inAppBillingFlowEnabled() {
        return mInAppBillingFlowEnabled;
    }

    /**
     * Installs not from the store always support it; store installs also need client config
     * inAppPurchaseEnable, which defaults to "true". Example: a store install with
     * inAppPurchaseEnable "false" gives false.
     */
    public boolean canSupportInAppPurchase() {
        if (!Utils.toBoolean(NitroApplication.instance.getSettingsManager().installedFromPlayStore.getValue())) {
            return true;
        }
        return Utils.toBoolean(NitroApplication.instance.getSettingsManager().installedFromPlayStore.getValue())
                && Utils.toBoolean(Utils.getClientConfigValue("inAppPurchaseEnable", "true"));
    }

    /**
     * Default does nothing and never calls actionCallback; the hooks after it likewise return
     * fixed values (true, the given value, an empty list) for a subclass to replace.
     */
    public void checkGeoLocationAvailability(Library.ActionCallback actionCallback) {
    }

    public void showOnlyOnlineActionError(View v) {
    }

    public boolean shouldShowTutorial() {
        return true;
    }

    public void initActivityResult(androidx.appcompat.app.AppCompatActivity activity) {

    }

    public String getListCellTypeName(HashMap row, String defaultName) {
        return defaultName;
    }

    public List<String> getAppContingentContentTypes() {
        return Collections.emptyList();
    }

    public boolean isItemClickable(HashMap<String, Object> map, Context context) {
        return true;
    }

    public Map<String, Object> addCustomDataToArticle(Map<String, Object> article) {
        return article;
    }

    /**
     * Values must follow the order of the cursor's columns: keyword, title, subtitle, icon
     * resource, intent action, then data URI; the action is always ACTION_VIEW.
     */
    public void addSearchSuggestionsCursorRow(MatrixCursor matrixCursor, String keyword, String title,
                                              String subtitle, int iconRes, String uri) {
        matrixCursor.addRow(new Object[] {
                keyword,
                title,
                subtitle,
                iconRes,
                Intent.ACTION_VIEW,
                uri,
        });
    }

    public String[] getSearchSuggestionsItemColumns(String[] defaultColumns) {
        return defaultColumns;
    }

    /**
     * Rows of a list that is filled from the device instead of the server: "downloads" lists the
     * current user's running downloads (latest first); other providers have no local data.
     */
    public List<HashMap<String, Object>> fetchLocalData(String localProvider) {
        // Any other key, null included, gets a new mutable empty list, because the comparison is
        // called on the literal.
        if ("downloads".equals(localProvider)) {
            return DataManager.getInstance().getUserDownloadingArticles();
        }
        return new ArrayList<>();
    }

    public String getPopupsStructurePath() {
        return "substructure";
    }

    /**
     * Skipped entirely under restricted access; otherwise the event carries whether the current
     * renderable activity lays out right-to-left, so that activity must exist.
     */
    public void navigateToHomeTab() {
        if (!NitroApplication.instance.getSettingsManager().isRestrictedAccessEnabled())
            EventBus.getDefault().post(new NitroEvent("header_tab_navigation", NitroApplication.getCurrentRenderableActivity().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL));
    }


    /**
     * The string resource is passed through localize before display and shown with the inform
     * color.
     */
    public void showComingSoonToast(Context context) {
        Utils.showTopMessage(ExtensionsKt.localize(context.getString(R.string.coming_soon)), R.color.top_snack_bar_inform);

    }

    public void showOptInNotificationPopup(Context context, boolean push) {
    }

    /**
     * A missing config entry reads as "true", so trial offers are on by default.
     */
    public boolean isOffersFreeTrialPeriod() {
        return Utils.toBoolean(Utils.getClientConfigValue("offersFreeTrialPeriod", "true"));
    }

    public boolean isOneClickFlowToSubscribeEnabled() {
        return oneClickFlowToSubscribeEnabled;
    }

    /**
     * map is ignored; the value comes only from the feature flag, with "false" as default.
     */
    private void applyOneClickFlowSetting(HashMap map) {
        oneClickFlowToSubscribeEnabled = NitroApplication.instance.getSettingsManager().isFeatureEnabled("oneClickFlowToSubscribeEnabled", "false");
    }

    /**
     * Static bridge that lets a caller holding a manager reference trigger the private refresh.
     */
    public static void updateOneClickFlowSetting(ApplicationManager applicationManager, HashMap map) {
        applicationManager.applyOneClickFlowSetting(map);
    }

    /**
     * Returns Unit because it is the body of the Kotlin function handed to ActionEvent.
     */
    private static Unit setSubscribedOnTracker(Boolean subscribed, AnalyticsClient<?, ?> tracker) {
        // Only trackers that keep a subscription property receive the flag. Other trackers stay unchanged.
        if (!(tracker instanceof AnalyticsPropertyListener)) {
            return Unit.INSTANCE;
        }
        ((AnalyticsPropertyListener) tracker).updateSubscriptionState(subscribed);
        return Unit.INSTANCE;
    }

    private static void publishSubscribedState(Boolean subscribed) {
        // Each tracker the event reaches gets the flag through setSubscribedOnTracker; the cast
        // assumes trackers are AnalyticsClient instances.
        AnalyticsExtensionsKt.publish(new ActionEvent(tracker -> setSubscribedOnTracker(subscribed, (AnalyticsClient<?, ?>) tracker)), 1);
    }

    /**
     * Public entry for subscription changes; it only republishes the value to analytics.
     */
    public static void onSubscribedChanged(Boolean subscribed) {
        publishSubscribedState(subscribed);
    }

    /**
     * Uses the locale from settings; if that is null, the next overload keeps the current default.
     */
    public static Context updateResources(Context context) {
        Locale configuredLocale = NitroApplication.instance.getSettingsManager().getLocale();
        return updateResources(context, configuredLocale);
    }

    /**
     * Changes the process default Locale, and on API 24+ the default LocaleList, before updating
     * resources, so later locale-dependent formatting follows too. The given context's resources
     * are updated in place and a new context built for the configuration is returned; callers
     * should use that return value. A null context returns null without touching any default.
     */
    public static Context updateResources(Context context, Locale locale) {
        if (context == null) {
            return null;
        }

        //If no locale was specified use application default.
        Locale newLocale = locale;
        if (newLocale == null) {
            newLocale = Locale.getDefault();
        }

        CodecHelper.logDebugFormatted("Locale : %s", String.valueOf(newLocale));

        Locale.setDefault(newLocale);
        Resources res = context.getResources();
        // Works on a copy so the resources' own configuration object is not changed before
        // updateConfiguration.
        Configuration config = new Configuration(res.getConfiguration());
        // API 24+ keeps locales as a list; a single-entry list makes newLocale the only choice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList deviceLocales = new LocaleList(newLocale);
            LocaleList.setDefault(deviceLocales);

            config.setLocales(deviceLocales);
        } else {
            config.setLocale(newLocale);
        }

        res.updateConfiguration(config, res.getDisplayMetrics());
        return context.createConfigurationContext(config);

    }

    public void restoreInAppSubscription() {
        mBillingManager.restore();
    }

    public BillingManager getBillingManager() {
        return mBillingManager;
    }

    /**
     * Shows a progress dialog on the current renderable activity while the server removes all
     * devices. On success it registers this device again and dismisses the popup named by the
     * response's dismissPopupKey. Either way the progress dialog is closed; clickCallback is not
     * used.
     */
    private void deleteAllDevices(Context context, String navigationUrl, View sender, HashMap data, Library.ClickCallback clickCallback, String clickKey) {
        DeviceLimitation deviceLimitation = new DeviceLimitation();
        ProgressDialog progressDialog = new ProgressDialog(NitroApplication.getCurrentRenderableActivity());
        progressDialog.show();
        deviceLimitation.deleteAllDevice(NitroApplication.getCurrentRenderableActivity(), data, new DevicesLimitationCallBack() {
            @Override
            public void onSuccess(Map<String, ?> data) {
                registerDevice();
                Utils.dismissDialog(data.get("dismissPopupKey").toString());
                progressDialog.dismiss();
            }

            @Override
            public void onFailed(String message) {
                // Failure handling is posted to the main thread before it touches UI.
                Utils.postOnMainThread(() -> {
                    Utils.showToast(message);
                    progressDialog.dismiss();
                });

            }
        });
    }

    /**
     * Ignores all click data and starts the login flow with the clicked context.
     */
    private static void openLcmLogin(Context context, String navigationUrl, View sender, HashMap data, Library.ClickCallback clickCallback, String clickKey) {
        UserManager.getInstance().lcmLogin(context);
    }

    /**
     * Needs pin, dismissPopupKey and phoneNumber in data; each is read with toString, so a missing
     * one throws NullPointerException.
     */
    private static void verifyPinLogin(Context context, String navigationUrl, View sender, HashMap data, Library.ClickCallback clickCallback, String clickKey) {

        String number = data.get("pin").toString();
        NitroApplication.instance.getUserManager().verifyPinLogin(number, data.get("dismissPopupKey").toString(), data.get("phoneNumber").toString());
    }

    /**
     * Order: close the current popup, send a new pin to phoneNumber, then open the auto-verify
     * popup for that same number.
     */
    private static void resendPin(Context context, String navigationUrl, View sender, HashMap data, Library.ClickCallback clickCallback, String clickKey) {
        Utils.dismissDialog(data.get("dismissPopupKey").toString());
        OneTabVerification.INSTANCE.sendPin(data.get("phoneNumber").toString(), NitroApplication.getCurrentActivity());
        NitroApplication.instance.getUserManager().showAutoVerifyPopUp(context, data.get("phoneNumber").toString());
    }

    private static void renderStructureFromClickUrl(Context context, String navigationUrl, View sender, HashMap arg, Library.ClickCallback clickCallback, String clickKey) {
        renderStructureUsingClickUrl(context, arg, clickCallback, clickKey);
    }

    /**
     * Only popupKey is read from arg, and the click callback is passed along to the popup.
     */
    private static void showPopupClick(Context context, String navigationUrl, View sender, HashMap arg, Library.ClickCallback clickCallback, String clickKey) {
        NitroApplication.instance.getUserManager().showPopup(context, (String) arg.get("popupKey"), false, clickCallback, null);
    }

    /**
     * Unlike showPopupClick, the whole arg map goes to the popup and no click callback is passed.
     */
    private static void showPopupWithData(Context context, String navigationUrl, View sender, HashMap arg, Library.ClickCallback clickCallback, String clickKey) {
        NitroApplication.instance.getUserManager().showPopup(context, (String) arg.get("popupKey"), arg);
    }

    /**
     * The function URL sits in arg under clickKey, not under a fixed key, and the checkbox state
     * from isChecked is added as a boolean argument.
     */
    private static void handleCheckBoxClick(Context context, String navigationUrl, View sender, HashMap arg,
                                            Library.ClickCallback clickCallback, String clickKey) {
        String url = (String) arg.get(clickKey);
        String packageName = (String) arg.get("packageName");
        Utils.invokeClickMethod(url, packageName, clickCallback, Utils.toBoolean(arg.get("isChecked")));
    }

    /**
     * The result of openUrl is ignored, so clickCallback is finished even when no browser was
     * found; clickCallback must not be null.
     */
    private static void openUrlFromClick(Context context, String navigationUrl, View sender, HashMap arg,
                                         Library.ClickCallback clickCallback, String clickKey) {
        String url = (String) arg.get(clickKey);
        openUrl(context, url, null);
        clickCallback.isFinished();
    }


    /**
     * Same as handleCheckBoxClick, without the checked state.
     */
    private static void handlePackage(Context context, String navigationUrl, View sender, HashMap arg,
                                      Library.ClickCallback clickCallback, String clickKey) {
        String url = (String) arg.get(clickKey);
        String packageName = (String) arg.get("packageName");
        Utils.invokeClickMethod(url, packageName, clickCallback);
    }

    private void showComingSoonClick(Application application, Context context, String navigationUrl, View sender,
                                     HashMap data, Library.ClickCallback clickCallback, String clickKey) {
        showComingSoonToast(application.getApplicationContext());
    }

    /**
     * flag_like is the requested state: true adds the like with a PUT, false removes it, possibly
     * after a confirmation dialog. The one ApiResultForwarder built here receives the API result
     * whichever branch runs; onArticleFlagChanged below takes the same data, flag and callback.
     */
    private void changeLikeArticleFlag(HashMap<String, Object> data, Library.ClickCallback clickCallback, Context context) {
        String flagId = "like";
        boolean givenFlag = Utils.toBoolean(data.get("flag_like"));
        ApiResultForwarder apiCallback = new ApiResultForwarder(data, givenFlag, clickCallback);

        if (givenFlag) {
            APIManager.getInstance().performCall("gatewayGames", "putLikeArticle", apiCallback, ArticleHelper.getArticleType(data), data.get("id"));
        } else {
            boolean newDesign = NitroApplication.instance.getSettingsManager().isFeatureEnabled("newDesign", "false");
            // The confirmation appears only when the item asks for it and the newDesign feature is
            // on; otherwise the removal goes straight to the API.
            if (Utils.parseBooleanValue(data.get("showConfirmationPopup"), false) && newDesign) {
                HashMap confirmationPopupConfigs = NitroApplication.instance.getUserManager()
                        .getPopupConfigurations("removeFromFavoritesPopup");
                // The description is a format string with the article title as argument, e.g.
                // "Remove %s?" with title "Chess" gives "Remove Chess?".
                String title = String.format(Utils.getLocalizedText(confirmationPopupConfigs.get("description"))
                        , data.get("title"));
                NitroDialogBuilder builder = new NitroDialogBuilder(context);
                builder.setContent(title, 1);
                builder.addButton(DialogInterface.BUTTON_POSITIVE, LocalizationManager.getInstance().
                        getTranslatedStringByName(String.valueOf(confirmationPopupConfigs.get("positiveButtonText"))));
                builder.addButton(DialogInterface.BUTTON_NEGATIVE, LocalizationManager.getInstance().
                        getTranslatedStringByName(String.valueOf(confirmationPopupConfigs.get("negativeButtonText"))));
                // The forwarder carries apiCallback, data and clickCallback to the button
                // handling; handleRemoveFavoriteDialogButton takes these same values.
                builder.delegate = new DialogClickForwarder(apiCallback, data, clickCallback);
                // Any value other than "horizontal", including a missing one, gives vertical
                // buttons.
                builder.orientation = String.valueOf(confirmationPopupConfigs.get("buttonsOrientation")).equals("horizontal")
                        ? NitroDialog.Orientation.HORIZONTAL : NitroDialog.Orientation.VERTICAL;
                builder.show();
            } else {
                APIManager.getInstance().performCall("gatewayGames", "deleteArticleFlag", apiCallback, flagId, ArticleHelper.getArticleType(data), data.get("id"));
            }

        }
    }

    /**
     * Negative finishes the click callback at once. Positive dismisses the dialog and deletes the
     * like, leaving the callback to apiCallback when the API answers. Other buttons only reach the
     * log line.
     */
    private static void handleRemoveFavoriteDialogButton(APIManager.ApiManagerCallback apiCallback, HashMap data, Library.ClickCallback clickCallback, NitroDialog sender, int which, Object url, Library.ClickCallback callback) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                Utils.notifyCallbackFinished(clickCallback);
                break;
            case DialogInterface.BUTTON_POSITIVE:

                sender.dismiss();
                APIManager.getInstance().performCall(
                        "gatewayGames",
                        "deleteArticleFlag",
                        apiCallback, "like",
                        ArticleHelper.getArticleType(data), data.get("id"));
                break;
        }
        CodecHelper.logDebug("Clicked button: " + which + " URL: " + url);
    }

    /**
     * Does nothing by default; both overloads are hooks for a subclass.
     */
    public void onDialogDismiss(String dialogId, DialogListButtonClickedEvent.ButtonType buttonType) {

    }

    public void onDialogDismiss(String dialogId, DialogListButtonClickedEvent.ButtonType buttonType, HashMap<String, Object> actions) {

    }

    /**
     * Applies the stored checked states to the current renderable activity and then drops them, so
     * each list runs at most once; an id with no list or an empty one does nothing.
     */
    public void performDialogActions(String dialogId) {
        if (dialogsActions.get(dialogId) != null && !dialogsActions.get(dialogId).isEmpty()) {
            Library.applyCheckedStates(NitroApplication.getCurrentRenderableActivity(), dialogsActions.get(dialogId));
            clearDialogActions(dialogId);
        }
    }

    /**
     * An empty list stays in the map; only non-empty entries are removed.
     */
    public void clearDialogActions(String dialogId) {
        if (dialogsActions.get(dialogId) != null && !dialogsActions.get(dialogId).isEmpty()) {
            dialogsActions.remove(dialogId);
        }
    }


    private void loginThenChangeLikeFlag(Context context, String navigationUrl, View sender, HashMap data,
                                         Library.ClickCallback clickCallback, String clickKey) {
        // Signed in: change the flag directly. Otherwise log in first and change it only after
        // success, with authMode from client config (default "AUTO").
        if (Utils.toBoolean(NitroApplication.instance.getSettingsManager().signedIn.getValue())) {
            changeLikeArticleFlag(data, clickCallback, context);
        } else {
            NitroApplication.instance.getUserManager().userLogin(context, new UserManager.LoginCallback() {
                @Override
                public void onLoginFailed(String message) {
                    CodecHelper.logDebugFormatted("Failed to login: %s", message);
                    Utils.notifyCallbackFinished(clickCallback);
                    // Only the USER_NOT_RECOGNIZED message gets a snackbar; other failures just
                    // log and finish the callback.
                    if (message.equals("USER_NOT_RECOGNIZED"))
                        Utils.showSnackbar(NitroApplication.getCurrentRenderableActivity().findViewById(android.R.id.content),
                                (ExtensionsKt.getLocalizedResourceString(R.string.login_failed_user_not_recognized)), R.color.top_snack_bar_warning);
                }

                @Override
                public void onLoginSucceeded(String userId, String accessToken) {
                    // The shared success feedback runs first, then the like change that triggered
                    // the login.
                    LoginSnackbars.onLoginSucceeded(this, userId, accessToken);
                    changeLikeArticleFlag(data, clickCallback, context);
                }
            }, NitroApplication.instance.getSettingsManager().getValueFromClientConfig("authMode", "AUTO"));
        }
    }

    /**
     * The login UI runs on the current renderable activity, not the given context;
     * ClickUrlLoginCallback then follows clickUrlOnSuccessLogin if data has it.
     */
    public void userLogin(Context context, String clickUrl, View sender, HashMap<String, Object> data, Library.ClickCallback clickCallback, String clickKey) {
        NitroApplication.instance.getUserManager().userLogin(NitroApplication.getCurrentRenderableActivity(),
                new ClickUrlLoginCallback(data, clickCallback, context),
                NitroApplication.instance.getSettingsManager().getValueFromClientConfig("authMode", "AUTO"));
    }

    /**
     * Logs out, reports the logout as caused by the user, and finishes the callback without
     * waiting for anything.
     */
    public void userLogout(Context context, String clickUrl, View sender, HashMap<String, Object> data, Library.ClickCallback clickCallback, String clickKey) {
        NitroApplication.instance.getUserManager().userLogout();
        AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider()
                .getLogoutEvent(AnalyticPublicationsProvider.LogoutCause.ByUser));
        Utils.notifyCallbackFinished(clickCallback);

    }

    /**
     * The NavigationEvent is posted first, even if no activity is named or found, and a missing
     * navigation value is posted as "null". The activity entry must be a fully qualified class
     * name. REORDER_TO_FRONT brings an existing instance of that activity forward instead of
     * creating another.
     */
    private static void openActivity(Context context, String navigationUrl, View sender,
                                     HashMap data, Library.ClickCallback clickCallback, String clickKey) {
        EventBus.getDefault().post(new NavigationEvent(String.valueOf(data.get("navigation"))));
        String activityName = (String) data.get("activity");
        if (TextUtils.isEmpty(activityName)) {
            return;
        }
        Activity activity = null;

        // A non-Activity context cannot start an activity without a new-task flag, so the current
        // renderable activity is used instead.
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = NitroApplication.getCurrentRenderableActivity();
        }
        if (activity == null) {
            return;
        }
        try {
            Class<?> activityClass = Class.forName(activityName);
            Intent activityIntent = new Intent(activity, activityClass);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(activityIntent);
        } catch (ClassNotFoundException exception) {
            // Logged only when the configured log level allows warnings.
            if (CodecHelper.logLevel <= Log.WARN) {
                Log.w(CodecHelper.tag, String.format(Locale.US,
                        "Cannot reorder to front activity with name: \"%s\". Activity not found", activityName), exception);
            }
        }
    }

    /**
     * The callback is stored in data under clickCallback so the opt-out flow, which receives data,
     * can reach it; opt-in gets neither.
     */
    private static void togglePushNotificationsFlag(Context context, String navigationUrl, View sender, HashMap data, Library.ClickCallback clickCallback, String clickKey) {
        boolean isChecked = Utils.parseBooleanValue(data.get("isChecked"), false);
        data.put("clickCallback", clickCallback);
        if (isChecked) {
            NitroApplication.instance.getUserManager().pushNotificationOptIn();
        } else {
            NitroApplication.instance.getUserManager().pushNotificationOptOut(context, data);
        }
    }

    /**
     * When a popup with timesToShow is dismissed and its stored show count (key popupKey +
     * "Count") is missing or differs from timesToShow, this schedules a reminder notification. The
     * delay is nextTimeToShow in hours, and without that key nothing is scheduled. Example:
     * timesToShow 3, stored count 1 and nextTimeToShow "24" set the alarm 86,400,000 ms from now.
     */
    public static void onPopupDismissed(HashMap popupConfiguration) {
        if (popupConfiguration != null && popupConfiguration.containsKey("timesToShow")) {
            // timesToShow may be a number or text, since it is parsed from its string form.
            Integer timesToShow = Integer.valueOf(String.valueOf(popupConfiguration.get("timesToShow")));
            // The stored count must be an Integer; the cast fails on any other stored type.
            Integer shownCount = (Integer) SettingsManager.fetchValue(popupConfiguration.get("popupKey") + "Count");
            if (shownCount == null || shownCount.intValue() != timesToShow.intValue()) {
                if (popupConfiguration.containsKey("nextTimeToShow")) {
                    int hours = Integer.parseInt(String.valueOf(popupConfiguration.get("nextTimeToShow")));
                    Spanned spannedTitle;
                    String localizedShortTitle = Utils.getLocalizedText(popupConfiguration.get("notificationTitle"));
                    // API 24+ needs the flags overload; 0 is Html.FROM_HTML_MODE_LEGACY.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        spannedTitle = Html.fromHtml(localizedShortTitle, 0);
                    } else {
                        spannedTitle = Html.fromHtml(localizedShortTitle);
                    }
                    Spanned spannedText;
                    String localizedText = Utils.getLocalizedText(popupConfiguration.get("notificationText"));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        spannedText = Html.fromHtml(localizedText, 0);
                    } else {
                        spannedText = Html.fromHtml(localizedText);
                    }
                    // Tapping opens the app's launch activity; request code 1 with
                    // FLAG_CANCEL_CURRENT cancels an earlier matching content intent before
                    // creating this one.
                    Intent launchIntent = NitroApplication.instance.getPackageManager().getLaunchIntentForPackage(NitroApplication.instance.getPackageName());
                    PendingIntent contentIntent = PendingIntent.getActivity(NitroApplication.instance, 1, launchIntent, NotificationUtils.adjustPendingIntentFlags(PendingIntent.FLAG_CANCEL_CURRENT));
                    NotificationCompat.Builder builder = NotificationUtils.createNotificationBuilder();
                    builder.setSmallIcon(R.drawable.ic_notification_small);
                    builder.setContentTitle(spannedTitle);
                    builder.setContentText(spannedText);
                    builder.setContentIntent(contentIntent);
                    int color = ContextCompat.getColor(NitroApplication.instance, R.color.notification_message_color);
                    builder.setColor(color);
                    builder.setAutoCancel(true);
                    Notification notification = builder.build();
                    // Hours to milliseconds: 2 hours gives 7,200,000 ms.
                    long delay = TimeUnit.HOURS.toMillis(hours);
                    // The receiver gets the built notification and id 1 as extras when the alarm
                    // fires.
                    Intent notificationIntent = new Intent(NitroApplication.instance, NotificationReceiver.class);
                    notificationIntent.putExtra(NotificationReceiver.NOTIFICATION_ID, 1);
                    notificationIntent.putExtra(NotificationReceiver.NOTIFICATION, notification);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(NitroApplication.instance, 1, notificationIntent, NotificationUtils.adjustPendingIntentFlags(PendingIntent.FLAG_CANCEL_CURRENT));
                    AlarmManager alarmManager = (AlarmManager) NitroApplication.instance.getSystemService(Context.ALARM_SERVICE);
                    if (alarmManager != null) {
                        // RTC_WAKEUP uses wall-clock time and wakes the device; set() is inexact
                        // from API 19, so delivery may come later than the delay.
                        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pendingIntent);
                    }
                }
            }
        }
    }

    public static void showMessage(final String text) {
        showMessage(text, null);
    }

    /**
     * A resource switch picks the top snackbar or a long Toast; backgroundColor only matters for
     * the snackbar, and the Toast uses the application context.
     */
    public static void showMessage(final String text, final Integer backgroundColor) {
        final Context context = NitroApplication.instance;
        if (context.getResources().getBoolean(R.bool.custom_snackbar_enabled)) {
            Utils.showTopMessage(text, backgroundColor);
        } else {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This overload always uses the warning color; arguments fill the translated string's
     * placeholders.
     */
    public static void showMessage(int translationId, Object... arguments) {
        String translatedMessage = LocalizationManager.getInstance().getTranslatedStringById(translationId, arguments);
        showMessage(translatedMessage, R.color.top_snack_bar_warning);
    }

    /**
     * drawableId is handed on as the backgroundColor argument.
     */
    public static void showMessage(int translationId, Integer drawableId, Object... arguments) {
        String translatedMessage = LocalizationManager.getInstance().getTranslatedStringById(translationId, arguments);
        showMessage(translatedMessage, drawableId);
    }

    /**
     * Stores into Library's static field, so the last registration wins; the same holds for
     * registerStateManager.
     */
    public static void registerFavoriteManager(FavouriteManager favoriteManager) {
        Library.favouriteManager = favoriteManager;
    }

    public static void registerStateManager(StateManager stateManager) {
        Library.stateManager = stateManager;
    }

    /**
     * A null url or null data skips rendering without notice.
     */
    public static void processRenderableActivityData(String url, HashMap data, RenderableActivity activity) {
        if (url != null && data != null) {
            activity.renderURL(url, data);
        }
    }

    /**
     * Only data with a url key is shown, and the dialog is built on the main thread, so callers
     * may be on any thread.
     */
    public static void renderDialog(Context context, HashMap data) {
        if (data != null && data.containsKey("url")) {
            Utils.postOnMainThread(() -> showUrlDialog(context, data));
        }
    }

    /**
     * The url string becomes the dialog's content, and the single close button only dismisses it.
     * paddingBottom and contentBackground must be Strings, and a missing messageBackgroundEnabled
     * reads as true.
     */
    private static void showUrlDialog(Context context, HashMap data) {
        NitroDialogBuilder builder = new NitroDialogBuilder(context);
        builder.title = String.valueOf(data.get("title"));
        builder.setContent(String.valueOf(data.get("url")), 3);
        builder.addButton(DialogInterface.BUTTON_POSITIVE, LocalizationManager.getInstance().getTranslatedStringById(R.string.dialog_close));
        builder.delegate = (dialog, which, value, callback) -> dialog.dismiss();
        builder.paddingBottom = (String) data.get("paddingBottom");
        builder.backgroundResource = (String) data.get("contentBackground");
        builder.orientation = NitroDialog.Orientation.HORIZONTAL;
        builder.transparentBackground = Utils.parseBooleanString((String) data.get("messageBackgroundEnabled"), true);
        builder.show();
    }

    public static void displayUrlDialog(Context context, HashMap data) {
        showUrlDialog(context, data);
    }

    /**
     * Returns false only when neither the store app nor any browser can open the page; each
     * failure is logged.
     */
    public static boolean launchApplicationUpdate(Context context) {
        Uri uri = Uri.parse(String.format(APPLICATION_STORE_URI_FORMAT, context.getPackageName()));

        try {
            CodecHelper.logInfo("Launching application update with store app for Uri %1$s.", uri);
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } catch (ActivityNotFoundException exception) {
            CodecHelper.logErrorWithException(exception, "Failed to launch application update with store app for Uri %1$s.", uri);

            uri = Uri.parse(String.format(APPLICATION_WEB_URI_FORMAT, context.getPackageName()));

            try {
                CodecHelper.logInfo("Launching application update with web browser for Uri %1$s.", uri);
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                return true;
            } catch (ActivityNotFoundException exception2) {
                CodecHelper.logErrorWithException(exception2, "Failed to application update with web browser for Uri %1$s.", uri);
                return false;
            }
        }
    }

    public static void onRemoveFavoriteDialogButton(APIManager.ApiManagerCallback apiManagerCallback, HashMap arg,
                                                    Library.ClickCallback clickCallback, NitroDialog sender, int which, Object value, Library.ClickCallback callback) {
        handleRemoveFavoriteDialogButton(apiManagerCallback, arg, clickCallback, sender, which, value, callback);
    }

    private static void handleDialogButton(NitroDialog sender, int which, Object value, Library.ClickCallback callback) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                sender.dismiss();
                break;
        }
        if (callback != null) {
            callback.isFinished();
        }
        CodecHelper.logDebug("Clicked button: " + which + " URL: " + value);
    }

    /**
     * The URL is read from clickKey, or from clickUrl when clickKey is null; a missing entry gives
     * the text "null". URLs containing structureref render directly, while anything else goes to
     * Library.handleClickUrl, which is told to read arg's clickUrl entry. The callback is finished
     * in every case, a null arg included.
     */
    public static void renderStructureUsingClickUrl(Context context, HashMap arg, Library.ClickCallback clickCallback, String clickKey) {
        if (arg == null) {
            Utils.notifyCallbackFinished(clickCallback);
            return;
        }
        CodecHelper.logDebugFormatted("Item Click %1s, %2s", "renderStructure", String.valueOf(arg.get("clickUrl")));
        String url = String.valueOf(arg.get((clickKey == null) ? "clickUrl" : clickKey));
        if (url.contains("structureref")) {
            DynamicRenderer.renderUrl(context, url, arg);
        } else {
            Library.handleClickUrl(context, null, "clickUrl", arg);
        }
        Utils.notifyCallbackFinished(clickCallback);
    }

    /**
     * The change event is posted only for a success status, so listeners update only when the
     * server accepted; the callback is finished either way.
     */
    private static void handleArticleFlagChanged(HashMap arg, boolean givenFlag, Library.ClickCallback clickCallback, Call<?> api, HashMap args, Object callback, Object extra, int statusCode) {
        if (HttpStatus.isSuccess(statusCode)) {
            EventBus.getDefault().post(new ArticleFlagChangedEvent(arg, "like", givenFlag));
        }
        Utils.notifyCallbackFinished(clickCallback);
    }

    /**
     * Only a 403 answer opens the device limit popup; other failures are ignored.
     */
    private static void handleRegisterDeviceResponse(Call<?> api, HashMap args, Object callback, Object extra, int statusCode) {
        if (!HttpStatus.isSuccess(statusCode) && statusCode == 403) {
            NitroApplication.instance.getUserManager().showDeviceLimitPopup();
        }
    }

    /**
     * Runs only with the enableDeviceLimit feature and an access token. The registration UUID is
     * generated once and kept in shared preferences, so every later call registers under the same
     * id; the body carries channel APP and the settings deviceId.
     */
    public void registerDevice() {
        if (NitroApplication.instance.getSettingsManager().isFeatureEnabled("enableDeviceLimit", "false") && Utils.hasAccessToken()) {
            if (!NitroApplication.instance.getSettingsManager().getSharedPreferences().contains("device_registration_uuid")) {
                String uuid = UUID.randomUUID().toString();
                // apply() writes asynchronously, but the in-memory preferences already hold the
                // value for the read below.
                NitroApplication.instance.getSettingsManager().getSharedPreferences().edit().putString("device_registration_uuid", uuid).apply();
            }
            HashMap<String, Object> args = new HashMap<String, Object>();
            args.put("distributionChannel", "APP");
            args.put("deviceId", NitroApplication.instance.getSettingsManager().deviceId.getValue());
            APIManager.getInstance().performCall("gatewayUserData", "registerDevice", (api, args1, callback, extra, statusCode) -> handleRegisterDeviceResponse(api, args1, callback, extra, statusCode)
                    , NitroApplication.instance.getSettingsManager().getSharedPreferences().getString("device_registration_uuid", ""), args);
        }
    }


    /**
     * Public static wrappers around the private handlers, with the click-listener signature so
     * they can be passed as method references.
     */
    public static void renderStructureClick(Context context, String navigationUrl, View sender, HashMap arg, Library.ClickCallback clickCallback, String clickKey) {
        renderStructureFromClickUrl(context, navigationUrl, sender, arg, clickCallback, clickKey);
    }

    public static void openActivityClick(Context context, String navigationUrl, View sender,
                                         HashMap data, Library.ClickCallback clickCallback, String clickKey) {
        openActivity(context, navigationUrl, sender, data, clickCallback, clickKey);
    }

    public static void togglePushNotifications(Context context, String navigationUrl, View sender,
                                                HashMap data, Library.ClickCallback clickCallback, String clickKey) {
        togglePushNotificationsFlag(context, navigationUrl, sender, data, clickCallback, clickKey);
    }

    public static void loginAndChangeLikeFlag(ApplicationManager applicationManager, Context context, String navigationUrl, View sender,
                                              HashMap data, Library.ClickCallback clickCallback, String clickKey) {
        applicationManager.loginThenChangeLikeFlag(context, navigationUrl, sender, data, clickCallback, clickKey);
    }

    public static void openUrlClick(Context context, String navigationUrl, View sender, HashMap data, Library.ClickCallback clickCallback, String clickKey) {
        openUrlFromClick(context, navigationUrl, sender, data, clickCallback, clickKey);
    }

    public static void onArticleFlagChanged(HashMap arg, boolean givenFlag, Library.ClickCallback clickCallback, Call<?> api, HashMap args, Object callback, Object extra, int statusCode) {
        handleArticleFlagChanged(arg, givenFlag, clickCallback, api, args, callback, extra, statusCode);
    }

    public static void handlePackageClick(Context context, String navigationUrl, View sender, HashMap data, Library.ClickCallback clickCallback, String clickKey) {
        handlePackage(context, navigationUrl, sender, data, clickCallback, clickKey);
    }

    public static void dismissPopupClick(Context context, String navigationUrl, View sender, HashMap data, Library.ClickCallback clickCallback, String clickKey) {
        dismissPopup(context, navigationUrl, sender, data, clickCallback, clickKey);
    }

    private static void dismissPopup(Context context, String navigationUrl, View sender, HashMap data, Library.ClickCallback clickCallback, String clickKey) {
        Utils.dismissDialog(data.get("dismissPopupKey").toString());
    }

    public static void showPopupWithDataClick(Context context, String navigationUrl, View sender, HashMap data, Library.ClickCallback clickCallback, String clickKey) {
        showPopupWithData(context, navigationUrl, sender, data, clickCallback, clickKey);
    }

    public static void onDialogButtonClicked(NitroDialog sender, int which, Object value, Library.ClickCallback callback) {
        handleDialogButton(sender, which, value, callback);
    }

    public static boolean openUrl(final Context context, String url, final HashMap<String, String> parameters) {
        try {
            Uri.Builder builder = Uri.parse(
                    url.replaceAll("^((http(s?))?:?\\/\\/)?(.*)", "http$3://$4")
            ).buildUpon();
            if (parameters != null) {
                for (String key : parameters.keySet()) {
                    builder.appendQueryParameter(key, parameters.get(key));
                }
            }
            context.startActivity(new Intent(Intent.ACTION_VIEW, builder.build()));
            return true;
        } catch (ActivityNotFoundException exception) {
            CodecHelper.logErrorFormatted("No activity found to show URL '%1$s' when trying to launch a browser to view it.", exception, url);
            return false;
        }
    }

    /**
     * Never returns null and hands out the same map that initClassMapper fills.
     */
    public static HashMap<String, String> getClassMapper() {
        if (sClassMapper == null) {
            sClassMapper = new HashMap<>();
        }
        return sClassMapper;
    }

    /**
     * Returns the live static map, so entries added through it are seen by performDialogActions.
     */
    public static HashMap<String, List<HashMap<String, Object>>> getDialogsActions() {
        return dialogsActions;
    }

    /**
     * Builds each activity declared for this package with its no-argument constructor and calls
     * its getStructureIds, mapping every returned id to that activity's class name. Activities
     * without the method are skipped, and other reflection failures are logged and skipped. The
     * result is merged into sClassMapper, so a repeated id keeps the last activity scanned.
     */
    private static void initClassMapper() {
        if (sClassMapper == null) {
            sClassMapper = new HashMap<>();
        }

        // The scan runs in the anonymous subclass's instance initializer, so put targets tempMap.
        HashMap<String, String> tempMap = new HashMap<String, String>() {
            {
                PackageManager pm = SettingsManager.getApplicationContext().getPackageManager();
                String packageName = SettingsManager.getApplicationContext().getApplicationContext().getPackageName();
                try {

                    PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                    for (ActivityInfo activityInfo : packageInfo.activities) {
                        try {
                            Class<?> cls = Class.forName(activityInfo.name);
                            // The instance only serves to call getStructureIds; it is never
                            // started as an activity.
                            Object declaredClass = cls.newInstance();
                            Method methodId = cls.getDeclaredMethod("getStructureIds");

                            // invoke method
                            ArrayList<String> structureIds = (ArrayList<String>) methodId.invoke(declaredClass);
                            // get class structure's id and put into hash map
                            for (String id : structureIds) {
                                put(id, activityInfo.name);
                            }
                        } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException |
                                 InstantiationException e) {
                            e.printStackTrace();
                            CodecHelper.logErrorWithThrowable(e.getMessage(), e);
                        } catch (NoSuchMethodException e) {
                            // Handle the case where the method doesn't exist
                            e.printStackTrace();
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    CodecHelper.logErrorWithThrowable(e.getMessage(), e);
                }
            }
        };
        // Existing entries survive unless the scan produced the same id again.
        sClassMapper.putAll(tempMap);
    }

    /**
     * Hook of consumeSubscription for an article while the user has no active subscription.
     */
    public static class ConsumeSubscriptionCallback {
        /**
         * By default the subscriptions are fetched again, so a next attempt sees their current
         * state.
         */
        protected void preProcessInactiveSubscription(HashMap<String, Object> article) {
            NitroApplication.instance.getUserManager().fetchSubscriptions(null);
        }
    }

    /**
     * Gets the article with the user's active subscription, handed to the consumption below as its
     * purchaseIdentifier. Without an active subscription only the callback's hook runs and the
     * click callback is finished.
     */
    public void consumeSubscription(Context context, HashMap<String, Object> article, ConsumeSubscriptionCallback callback, Library.ClickCallback clickCallback) {
        HashMap<String, HashMap<String, Object>> activeSubscriptions = NitroApplication.instance.getSettingsManager().activeSubscriptions.getValue();
        // A null article also goes to the hook, which then receives null.
        if (article == null || activeSubscriptions == null || activeSubscriptions.isEmpty()) {
            callback.preProcessInactiveSubscription(article);
            Utils.notifyCallbackFinished(clickCallback);
            return;
        }
        HashMap<String, Object> subscription = new HashMap<>();
        // With several active subscriptions, the key taken is simply the first in the map's
        // iteration order.
        subscription.put("purchaseIdentifier", activeSubscriptions.keySet().iterator().next());
        consumeSubscription(context, article, subscription, clickCallback);
    }

    /**
     * The consumption of the article with the subscription's purchaseIdentifier (lcm
     * subscription/consumption); an app's manager overrides it to deliver what it got. The click
     * callback is finished in every case.
     */
    public void consumeSubscription(Context context, HashMap<String, Object> article, HashMap<String, Object> subscription, Library.ClickCallback clickCallback) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("articleId", article.get("id"));
        body.put("subscriptionId", subscription.get("purchaseIdentifier"));
        body.put("deviceId", NitroApplication.instance.getSettingsManager().deviceId.getValue());
        body.put("distributionChannel", "APP");
        // Marks the article PURCHASING before the call; every response ends that state, with
        // finish on success or fail otherwise.
        Library.stateManager.startOperation(article, ArticleState.PURCHASING);
        APIManager.getInstance().performCall("lcm", "consumeSubscription", (call, headers, result, error, status) -> {
            if (HttpStatus.isSuccess(status)) {
                Library.stateManager.finishOperation(article, ArticleState.PURCHASING);
            } else {
                Library.stateManager.failOperation(article, ArticleState.PURCHASING);
                // Any non-success status shows the same generic server error message.
                showMessage(R.string.consumerDescription_INTERNAL_SERVER_ERROR);
            }
            Utils.notifyCallbackFinished(clickCallback);
        }, body);
    }

    /**
     * Installs the downloaded APK either through a system partner updater service or through the
     * platform package installer, reporting to installerCallback. Must run on a thread with a
     * Looper, since it may create a Handler, and the platform path needs activity to be a
     * ComponentActivity.
     */
    public static void installApp(Activity activity,
                                  HashMap<String, Object> buyApp, InstallManager.InstallCallback installerCallback) {

        // The APK is expected at the download path built from buyApp's id.
        File rootFolder = DownloadFiles.buildDownloadFile((String) buyApp.get("id"),
                DownloadRequest.FileExtension.APK, true);
        // Must equal the FileProvider authority declared for this app; a mismatch makes
        // getUriForFile throw IllegalArgumentException.
        String authority = activity.getPackageName() + ".provider";
        // Case-insensitive manufacturer check; only those devices get a fallback when
        // getUriForFile rejects the file.
        boolean isHuawei = "Huawei".equalsIgnoreCase(Build.MANUFACTURER);
        Uri uri = null;
        if (isHuawei) {
            CodecHelper.logDebugFormatted("getUriForFile", "Using a Huawei device Increased likelihood of failure...");
            FileInputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                uri = FileProvider.getUriForFile(activity, authority, rootFolder);
            } catch (IllegalArgumentException exception) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    CodecHelper.logDebugFormatted("ANR Risk -- Copying the file the location cache to avoid Huawei 'external-files-path' bug for N+ devices", exception);
                    // On API 24+ the APK is copied into a cache subfolder in 8 KB chunks on the
                    // calling thread, then offered through FileProvider from there.
                    final File location = new File(activity.getCacheDir(), "Huawei");
                    File huaweiFile = new File(location, rootFolder.getName());
                    try {
                        inputStream = new FileInputStream(rootFolder);
                        outputStream = new FileOutputStream(huaweiFile);
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, count);
                        }
                        CodecHelper.logDebug("Completed Android N+ Huawei file copy. Attempting to return the cached file");
                        uri = FileProvider.getUriForFile(activity, authority, huaweiFile);
                    } catch (IOException ex) {
                        CodecHelper.logErrorFormatted("Failed to copy the Huawei file. Reporting install failure", ex);
                        installerCallback.onInstallFailed(InstallerKind.Android, InstallFailureReason.Unspecified);
                    } finally {
                        Utils.closeQuietly(inputStream);
                        Utils.closeQuietly(outputStream);
                    }
                } else {
                    // The pre-24 fallback skips the copy and uses the file Uri directly.
                    CodecHelper.logDebugFormatted("Returning Uri.fromFile to avoid Huawei 'external-files-path' bug for pre-N devices", exception);
                    uri = Uri.fromFile(rootFolder);
                }
            }
        } else {
            uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(activity, authority, rootFolder)
                    : Uri.fromFile(rootFolder);
        }

        // When no Uri could be produced, the method returns without installing. A failed cache copy
        // has already reported the failure to installerCallback.
        if (uri != null) {
            // installerTimeout is in seconds: "45" gives a 45,000 ms timeout, an empty or missing
            // value gives 30 s, and "0" posts no timeout; a non-numeric value throws
            // NumberFormatException.
            String installerTimeout = NitroApplication.instance.getSettingsManager().getValueFromClientConfig("installerTimeout");

            int installerDelay;
            if (!TextUtils.isEmpty(installerTimeout)) {
                installerDelay = Integer.parseInt(installerTimeout);
            } else {
                installerDelay = 30;
            }

            // The allowed digests let APKs signed with other keys pass the signature check below.
            HashSet<String> allowedSignatures = NitroApplication.instance.getFlavorDelegate().getAllowedSignaturesSHA256();
            boolean checkIfSignatureEnable = NitroApplication.instance.getFlavorDelegate().isSignatureVerificationEnabled();

            // A missing title throws here, before any install starts.
            String title = buyApp.get("title").toString();


            boolean isDefaultBuild = NitroApplication.instance.getSettingsManager().isDefaultInstaller();
            // Only a preinstalled (system) partner updater may take over the installation.
            boolean isVerifiedOrangePartnerApp = false;
            // The partner updater counts only when it is installed and flagged as a system app; a
            // lookup failure leaves it unused.
            if (PackageVerifier.isPackageInstalled(activity, "com.orange.update")) {
                try {
                    isVerifiedOrangePartnerApp = (activity.getPackageManager().getApplicationInfo("com.orange.update", 0).flags
                            & ApplicationInfo.FLAG_SYSTEM) != 0;
                } catch (PackageManager.NameNotFoundException exception) {
                    isVerifiedOrangePartnerApp = false;
                }
            }

            // The partner path is taken only for that system updater on a build that is not the
            // default installer; every other case uses the platform installer.
            if (isVerifiedOrangePartnerApp && !isDefaultBuild) {
                // Marks an install as running; this method never resets it.
                InstallStateHolder.installing = true;

                PartnerInstaller partnerInstaller;
                // Creates the shared instance once under the class lock, so concurrent callers see
                // a single one.
                synchronized (PartnerInstaller.class) {
                    if (PartnerInstaller.instance == null) {
                        PartnerInstaller.instance = new PartnerInstaller();
                    }
                    partnerInstaller = PartnerInstaller.instance;
                }

                // Only the file name goes to the service, e.g. a Uri ending in "/123.apk" gives
                // "123.apk".
                String fileName = new File(uri.toString()).getName();
                PartnerInstallCallback partnerCallback = new PartnerInstallCallback(installerCallback);
                String[] fileNames = new String[]{fileName};

                final PartnerInstaller.InstallServiceConnection connection =
                        new PartnerInstaller.InstallServiceConnection(activity, title, fileNames, partnerCallback);
                try {
                    Intent serviceIntent = new Intent();
                    serviceIntent.setAction("com.orange.update.action.INSTALL_PACKAGE");
                    serviceIntent.setPackage("com.orange.update");
                    // A false bindService, a SecurityException or an IllegalArgumentException each
                    // report failure through partnerCallback with the code shown and the app
                    // title.
                    if (!activity.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
                        partnerCallback.onFailure(3, title);
                    }
                } catch (SecurityException exception) {
                    partnerCallback.onFailure(4, title);
                } catch (IllegalArgumentException exception) {
                    partnerCallback.onFailure(3, title);
                }
                if (installerDelay != 0) {
                    // new Handler() uses the calling thread's Looper; the timeout task is posted
                    // regardless of the bind outcome and runs after installerDelay seconds.
                    new Handler().postDelayed(new InstallTimeoutTask(installerDelay, installerCallback), installerDelay * 1000);
                }
            } else {

                // The APK counts as authentic when the SHA-256 of its first signer equals this
                // app's first signer or is among the flavor's allowed digests; any missing
                // signature leaves it not authentic.
                boolean isAuthenticAPK = false;
                String applicationPackage = activity.getPackageName();

                Signature[] appSignatures = null;
                if (PackageVerifier.isPackageInstalled(activity, applicationPackage)) {
                    try {
                        appSignatures = activity.getPackageManager()
                                .getPackageInfo(applicationPackage, PackageManager.GET_SIGNATURES).signatures;
                    } catch (PackageManager.NameNotFoundException exception) {
                        appSignatures = null;
                    }
                }

                // The archive is read from this app's external files directory under the Uri's
                // last path segment, e.g. a path ".../123.apk" gives "<external files
                // dir>/123.apk".
                String[] pathSegments = uri.getPath().split("/");
                String apkFileName = "/" + pathSegments[pathSegments.length - 1];
                String packagePath = activity.getApplicationContext().
                        getExternalFilesDir(null) + apkFileName;

                Signature[] apkSignatures = null;
                PackageInfo packageArchiveInfo = activity.getPackageManager().getPackageArchiveInfo(packagePath, PackageManager.GET_SIGNATURES);
                if (packageArchiveInfo == null) {
                    Log.e("InstallerManager", "getAPKSignatures: Couldn't get APK signatures");
                } else {
                    apkSignatures = packageArchiveInfo.signatures;
                }

                if (appSignatures == null || appSignatures.length == 0) {
                    Log.e("InstallerManager", "isAuthenticAPK: Couldn't get appSignature");
                } else if (apkSignatures == null || apkSignatures.length == 0) {
                    Log.e("InstallerManager", "isAuthenticAPK: Couldn't get apkSignature");
                } else {
                    String appSignature = Utils.getSignatureSha256(appSignatures[0]);
                    String apkSignature = Utils.getSignatureSha256(apkSignatures[0]);

                    if (appSignature != null && apkSignature != null
                            && (appSignature.equals(apkSignature) || allowedSignatures.contains(apkSignature))) {
                        isAuthenticAPK = true;
                    }
                }

                // Only a non-authentic APK with verification enabled is rejected; with
                // verification off, an unverified APK is still installed.
                if (!isAuthenticAPK && checkIfSignatureEnable) {
                    installerCallback.onInstallFailed(InstallerKind.Android, InstallFailureReason.UnauthenticPackage);
                } else {

                    // Registering through the registry directly, under the fixed key appInstaller,
                    // works in any lifecycle state; the callback maps RESULT_OK to success and
                    // anything else, a cancel included, to failure.
                    final ActivityResultLauncher<Intent> intentActivityResultLauncher = ((ComponentActivity) activity).getActivityResultRegistry().register("appInstaller",
                        new ActivityResultContracts.StartActivityForResult(), result -> {
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                installerCallback.onInstallSuccess(InstallerKind.Android);
                            } else {
                                installerCallback.onInstallFailed(InstallerKind.Android, InstallFailureReason.Unspecified);
                            }
                        }
                    );

                    Log.d("tb.c", "Launching installation Process");
                    final Intent installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    // The read grant lets the installer open the content Uri used from API 24.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                    installIntent.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, activity.getPackageName());
                    // EXTRA_RETURN_RESULT makes the installer return a result code, which the
                    // launcher's callback above reads.
                    installIntent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                    installIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                    intentActivityResultLauncher.launch(installIntent);
                }
            }
        }
    }

}
