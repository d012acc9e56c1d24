/*
 * Reloads the current screen after a successful sign-in. On success it shows the success snackbar
 * and asks the current renderable activity, if there is one, to refresh from its URL. A failure
 * shows the auth-failure snackbar, logs the message and notifies the click callback.
 */
package com.quaravex.gamesshop.managers;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.managers.UserManager;
import com.quaravex.nitro.templates.RenderableActivity;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.Utils;

import com.quaravex.nitro.managers.LoginSnackbars;

public class RefreshActivityLoginCallback implements UserManager.LoginCallback {

    public final GamesApplicationManager manager;

    public final Library.ClickCallback clickCallback;

    public RefreshActivityLoginCallback(GamesApplicationManager gamesApplicationManager, Library.ClickCallback clickCallback) {
        this.manager = gamesApplicationManager;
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
        // If there is no current renderable activity, nothing is refreshed. On this success path
        // the click callback is never notified.
        RenderableActivity currentActivity = NitroApplication.getCurrentRenderableActivity();
        if (currentActivity != null) {
            currentActivity.refreshWithURL(true);
        }
    }
}
