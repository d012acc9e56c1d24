package com.quaravex.gamesshop.managers;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.managers.UserManager;
import com.quaravex.nitro.templates.RenderableActivity;
import app.codec.CodecHelper;
import com.quaravex.nitro.tools.Utils;

import e.i.c.f0.c2;

public class RefreshActivityLoginCallback implements UserManager.LoginCallback {

    public final GamesApplicationManager manager;

    public final Library.ClickCallback clickCallback;

    public RefreshActivityLoginCallback(GamesApplicationManager gamesApplicationManager, Library.ClickCallback clickCallback) {
        this.manager = gamesApplicationManager;
        this.clickCallback = clickCallback;
    }

    @Override
    public void onLoginFailed(String str) {
        c2.a(this, str);
        CodecHelper.logDebugFormatted("Failed to login: %s", str);
        // The click callback is notified only on this failure path.
        Utils.notifyCallbackFinished(this.clickCallback);
    }

    @Override
    public void onLoginSucceeded(String str, String str2) {
        c2.b(this, str, str2);
        // With no current activity, a successful login refreshes nothing.
        RenderableActivity currentActivity = NitroApplication.getCurrentActivity();
        if (currentActivity != null) {
            currentActivity.refreshWithURL(true);
        }
    }
}
