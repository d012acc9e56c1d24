/*
 * Resumes a game action once the user has signed in. It stores the context, view, data map and
 * click callback of the original click, and on success hands them unchanged to the manager's
 * gameActionButtonClick, so the click is retried with the same inputs. A failure shows the
 * auth-failure snackbar, logs the message and notifies the click callback, which ends the click
 * without a retry.
 */
package com.quaravex.gamesshop.managers;

import android.content.Context;
import android.view.View;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.managers.UserManager;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.Utils;

import com.quaravex.nitro.managers.LoginSnackbars;

import java.util.HashMap;

public class GameActionLoginCallback implements UserManager.LoginCallback {

    public final GamesApplicationManager manager;

    public final Context context;

    public final View view;

    /**
     * Data map of the clicked item, passed through without being read here.
     */
    public final HashMap data;

    public final Library.ClickCallback clickCallback;

    public GameActionLoginCallback(GamesApplicationManager gamesApplicationManager, Context context, View view, HashMap hashMap, Library.ClickCallback clickCallback) {
        this.manager = gamesApplicationManager;
        this.context = context;
        this.view = view;
        this.data = hashMap;
        this.clickCallback = clickCallback;
    }

    @Override
    public void onLoginFailed(String str) {
        LoginSnackbars.showAuthFailureSnackbar(this, str);
        LoggerManager.debug("Failed to login: %s", str);
        Utils.notifyClickCallback(this.clickCallback);
    }

    @Override
    public void onLoginSucceeded(String str, String str2) {
        LoginSnackbars.onLoginSucceeded(this, str, str2);
        this.manager.gameActionButtonClick(this.context, this.view, this.data, this.clickCallback);
    }
}
