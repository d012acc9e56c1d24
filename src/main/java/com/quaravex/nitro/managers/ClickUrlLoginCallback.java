/*
 * Login result handler for click-triggered logins: it shows the shared failure or success feedback
 * and, after a successful login, follows the clickUrlOnSuccessLogin entry of the click data.
 */
package com.quaravex.nitro.managers;

import android.content.Context;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.tools.Utils;

import java.util.HashMap;

public final class ClickUrlLoginCallback implements UserManager.LoginCallback {
    public final HashMap map;

    public final Context context;

    public final Library.ClickCallback callback;

    public ClickUrlLoginCallback(HashMap arg, Library.ClickCallback itemClicked, Context context) {
        this.map = arg;
        this.context = context;
        this.callback = itemClicked;
    }

    /**
     * Failure finishes the click callback; success does not finish it here.
     */
    @Override
    public void onLoginFailed(final String errorMessage) {
        LoginSnackbars.showAuthFailureSnackbar(this, errorMessage);
        Utils.notifyCallbackFinished(this.callback);
    }

    @Override
    public void onLoginSucceeded(final String activationCode, final String identityToken) {
        LoginSnackbars.onLoginSucceeded(this, activationCode, identityToken);
        final HashMap arg = this.map;
        if (arg != null && arg.containsKey("clickUrlOnSuccessLogin")) {
            String url = arg.get("clickUrlOnSuccessLogin").toString();
            // A fresh map holding only clickUrl is passed, so no other click data reaches that
            // URL's handling.
            HashMap arguments = new HashMap();
            arguments.put("clickUrl", url);
            Library.handleClickUrl(context, null, "clickUrl", arguments);
        }
    }
}
