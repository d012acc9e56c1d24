package com.quaravex.gamesshop.managers;

import android.content.Context;
import android.view.View;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.managers.UserManager;
import app.codec.CodecHelper;
import com.quaravex.nitro.tools.Utils;

import e.i.a.h.o_2;
import e.i.c.f0.c2;

import java.util.HashMap;

public class RefreshSubscriptionsLoginCallback implements UserManager.LoginCallback {

    public final GamesApplicationManager manager;

    public final Context context;

    public final View view;

    public final HashMap data;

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
        CodecHelper.logDebugFormatted("Failed to login: %s", str);
        // The click callback is notified here only on failure. On success it is passed along
        // instead.
        Utils.notifyCallbackFinished(this.clickCallback);
    }

    @Override
    public void onLoginSucceeded(String str, String str2) {
        c2.b(this, str, str2);
        // After login, all subscriptions are refreshed, and the stored context, view, data and
        // callback are handed to o_2.
        NitroApplication.getInstance().getUserManager().refreshAllSubscriptions(null, new o_2(this, this.context, this.view, this.data, this.clickCallback));
    }
}
