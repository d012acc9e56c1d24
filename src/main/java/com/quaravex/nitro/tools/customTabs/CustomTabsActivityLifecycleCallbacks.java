/*
 * When an activity starts, binds to the Custom Tabs service of the browser that
 * CustomTabsClient.getPackageName picks, and asks it to warm up once connected. When the activity
 * stops, the binding is released. The map from activity to connection is the state the two
 * callbacks share; the other lifecycle callbacks do nothing.
 */
package com.quaravex.nitro.tools.customTabs;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import java.util.HashMap;

/**
 * Keeps the Custom Tabs browser bound and warmed up while an activity is started, so a Custom Tab
 * opened from it (CustomTabsHelper) comes up quickly; the binding is released when it stops.
 */
public class CustomTabsActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private final HashMap<Activity, CustomTabsServiceConnection> connections = new HashMap<>();

    @Override
    public void onActivityStarted(Activity activity) {
        String packageName = CustomTabsClient.getPackageName(activity, null);
        // No package means no Custom Tabs browser, and an activity already in the map is not bound
        // twice.
        if (packageName == null || connections.containsKey(activity)) {
            return;
        }
        CustomTabsServiceConnection connection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                // Warm-up is requested on every connection, with flags 0.
                client.warmup(0L);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // Only a successful bind is stored, so onActivityStopped unbinds exactly what was bound.
        if (CustomTabsClient.bindCustomTabsService(activity, packageName, connection)) {
            connections.put(activity, connection);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Removing first means a second stop finds nothing and does not unbind again.
        CustomTabsServiceConnection connection = connections.remove(activity);
        if (connection != null) {
            activity.unbindService(connection);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
