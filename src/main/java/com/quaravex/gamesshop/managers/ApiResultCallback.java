/*
 * Keeps the manager, request params, context, view and click callback given at construction, so an
 * API result can be handled with them later. It is registered as the APIManager result callback.
 * When a result arrives, it passes all five to the static GamesApplicationManager.onApiResult
 * together with everything the call delivered.
 */
package com.quaravex.gamesshop.managers;

import android.content.Context;
import android.view.View;

import api.ApiCall;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.api.APIManager;

import java.io.Serializable;
import java.util.HashMap;

public final class ApiResultCallback implements APIManager.ApiManagerCallback, Serializable {
    public final Context context;
    public final Library.ClickCallback callback;
    public final GamesApplicationManager manager;
    public final HashMap params;
    public final View view;

    public ApiResultCallback(GamesApplicationManager gamesApplicationManager, Context context, View view, HashMap hashMap, Library.ClickCallback clickCallback) {
        this.manager = gamesApplicationManager;
        this.params = hashMap;
        this.context = context;
        this.view = view;
        this.callback = clickCallback;
    }

    @Override
    public final void onResult(ApiCall apiCall, HashMap hashMap, Object obj, Object obj2, int i) {
        // Argument order is the five stored fields first, then the call, response map, both result
        // objects and the status int as received.
        GamesApplicationManager.onApiResult(this.manager, this.params, this.context, this.view, this.callback, apiCall, hashMap, obj, obj2, i);
    }
}
