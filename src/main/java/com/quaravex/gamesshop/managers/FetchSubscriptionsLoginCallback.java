package com.quaravex.gamesshop.managers;

import android.content.Context;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.managers.UserManager;
import app.codec.CodecHelper;
import com.quaravex.nitro.tools.Utils;

import e.i.a.h.p_2;
import e.i.c.f0.c2;

public class FetchSubscriptionsLoginCallback implements UserManager.LoginCallback {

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
        c2.a(this, str);
        CodecHelper.logDebugFormatted("Failed to login: %s", str);
        // Login failure notifies the callback immediately.
        Utils.notifyCallbackFinished(this.callback);
    }

    @Override
    public void onLoginSucceeded(String str, String str2) {
        c2.b(this, str, str2);
        // On success nothing is notified here. The callback goes to p_2, which is registered
        // through fetchSubscriptionsFinished.onUpdated.
        NitroApplication.getInstance().getSettingsManager().fetchSubscriptionsFinished.onUpdated(this.manager, new p_2(this, this.context, this.callback));
    }
}
