/*
 * Handles a login started for a game action that needs current subscription data. A success shows
 * the success snackbar, refreshes all subscriptions through the user manager and then reruns
 * gameActionButtonClick with the stored inputs. A failure only logs the message and notifies the
 * click callback. Unlike the other login callbacks here, it shows no auth-failure snackbar.
 */
package com.quaravex.gamesshop.managers;

import android.content.Context;
import android.view.View;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.managers.UserManager;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.Utils;

import com.quaravex.nitro.managers.LoginSnackbars;

import java.util.HashMap;

public class RefreshSubscriptionsLoginCallback implements UserManager.LoginCallback {

    public final GamesApplicationManager manager;

    public final Context context;

    public final View view;

    /**
     * Data map of the original click, handed back unchanged to gameActionButtonClick.
     */
    public final HashMap data;

    /**
     * Notified directly only on failure. On success it is passed on to gameActionButtonClick
     * instead.
     */
    public final Library.ClickCallback clickCallback;

    public RefreshSubscriptionsLoginCallback(GamesApplicationManager gamesApplicationManager, Context context, View view, HashMap hashMap, Library.ClickCallback clickCallback) {
        this.manager = gamesApplicationManager;
        this.context = context;
        this.view = view;
        this.data = hashMap;
        this.clickCallback = clickCallback;
    }

    @Override
    public void onLoginFailed(String str) {
        LoggerManager.debug("Failed to login: %s", str);
        Utils.notifyClickCallback(this.clickCallback);
    }

    @Override
    public void onLoginSucceeded(String str, String str2) {
        LoginSnackbars.onLoginSucceeded(this, str, str2);
        // After login, all subscriptions are refreshed, and then the game action click is run
        // again with the stored context, view, data and callback.
        NitroApplication.getInstance().getUserManager().refreshAllSubscriptions(null,
                () -> this.manager.gameActionButtonClick(this.context, this.view, this.data, this.clickCallback));
    }
}
