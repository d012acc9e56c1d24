/*
 * Serves as the abstract process-wide base for the app: the constructor publishes the single
 * instance statically, onCreate registers the object as its own activity lifecycle listener, and
 * the lifecycle callbacks keep shared static counters of created and started activities. Those
 * counters and the flavor delegate decide when a connectivity broadcast receiver is registered and
 * released, and restartApp also releases it before relaunching. Subclasses supply analytics,
 * flavor, secrets and the configure, prepare, start and release hooks. The remaining getters
 * forward to shared manager singletons, the package manager, or native code for the config key and
 * IV.
 */
package com.quaravex.nitro;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.util.Log;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.gson.JsonObject;
import com.quaravex.gamesshop.managers.FlavorDelegate;
import com.quaravex.nitro.analytics.AnalyticPublicationsProvider;
import com.quaravex.nitro.analytics.CleverTapConfigurator;
import com.quaravex.nitro.analytics.NitroAnalyticsManager;
import com.quaravex.nitro.analytics.NitroPublicationsProvider;
import com.quaravex.nitro.analytics.SuperPropertiesComposer;
import com.quaravex.nitro.managers.ApplicationManager;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.managers.SettingsManager;
import com.quaravex.nitro.managers.UserManager;
import com.quaravex.nitro.receivers.NetworkStateBroadcastReceiver;
import com.quaravex.nitro.templates.RenderableActivity;
import com.quaravex.nitro.tools.Utils;

import androidx.multidex.MultiDex;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class NitroApplication extends Application implements Application.ActivityLifecycleCallbacks, ApplicationClientProvider {

    // Set in the constructor, so it is non-null once the framework has built the application
    // object; getInstance and getAppContext read it.
    public static NitroApplication instance;

    private AnalyticPublicationsProvider publicationsProvider;

    // Incremented in onActivityStarted and decremented in onActivityStopped; onActivityDestroyed
    // reads it to decide whether the network receiver can be released.
    public static int startedActivityCount = 0;
    // Net count of activity creations minus destructions, kept by onActivityCreated and
    // onActivityDestroyed.
    public static int createdActivityCount = 0;
    // Held weakly so the tracked activity is not kept alive by this field; getCurrentActivity
    // returns null once it is collected or while the reference is unset.
    public static WeakReference<AppCompatActivity> currentActivityRef;

    // Null while no receiver is registered; it is registered only while null and reset to null
    // each time it is unregistered, so the same receiver is never unregistered twice.
    public NetworkStateBroadcastReceiver networkStateReceiver;

    // Native library backing getConfigEncryptionKey() and getConfigEncryptionIv()
    static {
        // Runs when the class is loaded, before any native method of this class can be called.
        System.loadLibrary("keys");
    }

    public NitroApplication() {
        super();
        instance = this;
    }

    @NonNull
    public abstract NitroAnalyticsManager getAnalyticsManager();

    public abstract void onRelease();

    @NonNull
    public abstract FlavorDelegate getFlavorDelegate();

    public abstract void onConfigure();

    public abstract void onPrepare();

    public abstract void onStart();

    @NonNull
    public abstract String getSecretName();

    @NonNull
    public abstract String getSecretValue();

    @CallSuper
    public void onCreate() {
        // Set before super.onCreate so every activity created afterwards starts in the light
        // theme.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate();
        // From here on the lifecycle callbacks below maintain the activity counters and the
        // network receiver.
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public final void attachBaseContext(Context base) {
        Locale locale;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = base.getResources().getConfiguration().getLocales();
            locale = localeList.get(0);
        } else {
            locale = base.getResources().getConfiguration().locale;
        }

        super.attachBaseContext(ApplicationManager.updateResources(base, getLocaleFor(base)));

        // MultiDex.install is given this application after super.attachBaseContext has run, so the
        // base context is already attached when it executes.
        MultiDex.install(this);
    }

    @CallSuper
    public void onContextAttached(Context base) {

    }

    @CallSuper
    public Locale getLocaleFor(@NonNull Context base) {
        return Locale.getDefault();
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        createdActivityCount++;
        // The null check keeps later activity creations from registering a second receiver, and
        // the flavor delegate can turn the receiver off entirely.
        if (networkStateReceiver == null && getFlavorDelegate().getNetworkStateBroadcastEnabled()) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            networkStateReceiver = new NetworkStateBroadcastReceiver();
            registerReceiver(networkStateReceiver, filter);
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        createdActivityCount--;
        // Released only when no activity is started; e.g. with one activity left it is first
        // stopped (count 1 to 0) and then destroyed, so the receiver is unregistered here.
        if (!(startedActivityCount > 0) && networkStateReceiver != null) {
            unregisterReceiver(networkStateReceiver);
            networkStateReceiver = null;
        }
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        startedActivityCount++;
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        startedActivityCount--;
    }

    @Override
    public final void onActivityResumed(Activity activity) {

    }

    @Override
    public final void onActivityPaused(Activity activity) {

    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    public static NitroApplication getInstance() {
        return instance;
    }

    @Nullable
    public static Context getAppContext() {
        // Returns null rather than throwing while no instance has been set.
        return instance == null ? null : instance.getApplicationContext();
    }

    // Created once, on first use, by createPublicationsProvider().
    public AnalyticPublicationsProvider getPublicationsProvider() {
        if (publicationsProvider == null) {
            publicationsProvider = createPublicationsProvider();
        }
        return publicationsProvider;
    }

    @NonNull
    public AnalyticPublicationsProvider createPublicationsProvider() {
        return new NitroPublicationsProvider();
    }

    public final void restartApp(final boolean shouldLogin) {
        // Relaunches this package's launcher activity; if the package manager reports no launch
        // intent, the method does nothing.
        Intent i = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        if (i != null) {
            // The receiver is released before relaunch; the next onActivityCreated registers a
            // fresh one.
            if (networkStateReceiver != null) {
                unregisterReceiver(networkStateReceiver);
                networkStateReceiver = null;
            }
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Together with NEW_TASK, CLEAR_TASK makes the launch activity replace the existing
            // task instead of stacking on top of it.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The shouldLogin extra is added only when the caller asks for it and the stored
            // signedIn setting converts to true.
            if (shouldLogin && Utils.toBoolean(SettingsManager.fetchValue("signedIn"))) {
                i.putExtra("shouldLogin", true);
            }
            startActivity(i);
            // The tracked activity is finished explicitly after the new one has been started.
            if (getCurrentRenderableActivity() != null) {
                getCurrentRenderableActivity().finish();
            }
        }
    }

    @CallSuper
    public SettingsManager getSettingsManager() {
        return SettingsManager.getInstance();
    }

    @CallSuper
    public UserManager getUserManager() {
        return UserManager.getInstance();
    }

    /** The user's session state (tokens, device id, subscriptions) is kept by the settings. */
    public SettingsManager getUserSession() {
        return getSettingsManager();
    }

    /** The app's configuration switches come from its flavor delegate. */
    public FlavorDelegate getConfiguration() {
        return getFlavorDelegate();
    }

    public String getAppPackageName() {
        return getPackageName();
    }

    /** The versionName of the installed package, or null when the package manager has none. */
    public String getAppVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getVersionName() {
        return getAppVersionName();
    }

    /** "debug" for a debuggable build, else "release". */
    public String getBuildType() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? "debug" : "release";
    }

    public LocalizationManager getLocalizationManager() {
        return LocalizationManager.getInstance();
    }

    public ApplicationManager getApplicationManager() {
        return ApplicationManager.getInstance();
    }

    public static AppCompatActivity getCurrentActivity() {
        return currentActivityRef == null ? null : currentActivityRef.get();
    }

    @Nullable
    public static RenderableActivity getCurrentRenderableActivity() {
        // A null current activity passes through the cast as null.
        return (RenderableActivity) getCurrentActivity();
    }

    @CallSuper
    public JsonObject configureGson(@NonNull final JsonObject builder) {
        return builder;
    }

    // Implemented in the native library loaded by the static initializer.
    public native String getConfigEncryptionKey();

    public native String getConfigEncryptionIv();

    @Override
    public final ArrayList<PushMessageClient> getPushMessageClients() {
        // Builds a new list on every call holding one client, whose configurator receives a
        // SuperPropertiesComposer created from this application.
        final ArrayList<PushMessageClient> clients = new ArrayList<>();
        @NonNull final SuperPropertiesComposer superPropertiesComposer = new SuperPropertiesComposer(this);
        clients.add(new CleverTapMessageClient(new CleverTapConfigurator(this, superPropertiesComposer)));
        return clients;
    }
}
