/*
 * Handles the result of a login started for a click. A failure shows the auth-failure snackbar,
 * logs the message and notifies the stored click callback at once. A success shows the success
 * snackbar and registers an observer on the settings manager's fetchSubscriptionsFinished
 * property, which reacts only to the UPDATED flag.
 */
package com.quaravex.gamesshop.managers;

import android.content.Context;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.managers.UserManager;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.Property;
import com.quaravex.nitro.tools.Utils;

import java.util.EnumSet;

import com.quaravex.nitro.managers.LoginSnackbars;

public class FetchSubscriptionsLoginCallback implements UserManager.LoginCallback {

    /**
     * Passed as the owner of the observer that onLoginSucceeded registers.
     */
    public final GamesApplicationManager manager;

    public final Context context;
    public final Library.ClickCallback callback;

    public FetchSubscriptionsLoginCallback(GamesApplicationManager gamesApplicationManager, Context context, Library.ClickCallback clickCallback) {
        this.manager = gamesApplicationManager;
        this.context = context;
        this.callback = clickCallback;
    }

    @Override
    public void onLoginFailed(String str) {
        // On failure the click ends here, and no subscription fetch is waited on.
        LoginSnackbars.showAuthFailureSnackbar(this, str);
        LoggerManager.debug("Failed to login: %s", str);
        Utils.notifyClickCallback(this.callback);
    }

    @Override
    public void onLoginSucceeded(String str, String str2) {
        LoginSnackbars.onLoginSucceeded(this, str, str2);
        // On success nothing is notified here. The callback is notified by the observer
        // registered on fetchSubscriptionsFinished, once the subscriptions are fetched.
        NitroApplication.getInstance().getSettingsManager().fetchSubscriptionsFinished.addObserver(this.manager,
                EnumSet.of(Property.ObserverFlag.UPDATED), finished -> Utils.notifyCallbackFinished(this.callback));
    }
}
