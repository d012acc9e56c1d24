package com.quaravex.nitro.tools.customTabs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

/**
 * Opens a URL in a Custom Tab of the device's Custom Tabs browser, or in a plain browser when no
 * such browser exists and that fallback is allowed, and reports which of the three happened.
 */
public final class CustomTabsHelper {

    public interface CustomTabsResultCallback {
        void onUrlCantBeOpened(Object result);

        void onUrlOpenedInCustomTab(Object result);

        void onUrlOpenedInBrowser(Object result);
    }

    private CustomTabsHelper() {
    }

    /**
     * @param toolbarColorRes color resource of the Custom Tab toolbar
     * @param headers         extra HTTP headers sent with the request, or null
     */
    public static void openCustomTab(Activity activity, String url, boolean openInBrowserIfNoCustomTabs,
                                     CustomTabsResultCallback callback, int toolbarColorRes, Bundle headers) {
        if (activity == null || url == null) {
            callback.onUrlCantBeOpened(url);
            return;
        }
        Uri uri = Uri.parse(url);
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName != null) {
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                    .setToolbarColor(ContextCompat.getColor(activity, toolbarColorRes))
                    .build();
            customTabsIntent.intent.setPackage(packageName);
            if (headers != null) {
                customTabsIntent.intent.putExtra(Browser.EXTRA_HEADERS, headers);
            }
            try {
                customTabsIntent.launchUrl(activity, uri);
                callback.onUrlOpenedInCustomTab(packageName);
                return;
            } catch (ActivityNotFoundException e) {
                // Falls through to the browser below.
            }
        }
        if (openInBrowserIfNoCustomTabs) {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                if (headers != null) {
                    browserIntent.putExtra(Browser.EXTRA_HEADERS, headers);
                }
                activity.startActivity(browserIntent);
                callback.onUrlOpenedInBrowser(uri);
            } catch (ActivityNotFoundException e) {
                callback.onUrlCantBeOpened(e);
            }
        } else {
            callback.onUrlCantBeOpened(uri);
        }
    }
}
