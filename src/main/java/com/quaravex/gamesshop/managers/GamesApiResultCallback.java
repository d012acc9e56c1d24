/*
 * Captures a GamesApplicationManager, context, text, parameter map and click callback. When the
 * API manager delivers a result, it forwards them, followed by the five result arguments, to the
 * static GamesApplicationManager.onApiResult.
 */
package com.quaravex.gamesshop.managers;

import android.content.Context;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.api.APIManager;

import java.io.Serializable;
import java.util.HashMap;

import app.api.ApiCall;

public final class GamesApiResultCallback implements APIManager.ApiManagerCallback, Serializable {
    public final Context context;
    public final Library.ClickCallback clickCallback;
    public final GamesApplicationManager manager;
    public final HashMap params;
    public final String text;

    @Override
    public final void onResult(ApiCall apiCall, HashMap hashMap, Object object, Object object2, int n) {
        // Text is passed before params and context, unlike the constructor's order, so both lists
        // must be kept in step when either signature changes.
        GamesApplicationManager.onApiResult(this.manager, this.text, this.params, this.context, this.clickCallback, apiCall, hashMap, object, object2, n);
    }

    public GamesApiResultCallback(GamesApplicationManager gamesApplicationManager, Context context, String string, HashMap hashMap, Library.ClickCallback clickCallback) {
        this.manager = gamesApplicationManager;
        this.text = string;
        this.params = hashMap;
        this.context = context;
        this.clickCallback = clickCallback;
    }
}
