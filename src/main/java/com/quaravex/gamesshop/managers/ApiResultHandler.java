/*
 * Binds a GamesApplicationManager$14 instance, a context and a dialog to an API callback, and
 * forwards them with the call result to the static GamesApplicationManager$14.onApiResult.
 */
package com.quaravex.gamesshop.managers;

import android.app.Dialog;
import android.content.Context;

import androidx.appcompat.app.d_2;

import com.quaravex.nitro.api.APIManager;

import java.io.Serializable;
import java.util.HashMap;

import app.api.ApiCall;

public final class ApiResultHandler implements APIManager.ApiManagerCallback, Serializable {
    public final Context context;
    public final Dialog dialog;
    public final GamesApplicationManager$14 owner;

    @Override
    public final void onResult(ApiCall apiCall, HashMap hashMap, Object object, Object object2, int n) {
        // The owner is passed first since the static target needs the instance explicitly.
        GamesApplicationManager$14.onApiResult(this.owner, this.context, this.dialog, apiCall, hashMap, object, object2, n);
    }

    /**
     * The d_2 argument is kept in a Dialog field, so it must be a Dialog subtype.
     */
    public ApiResultHandler(GamesApplicationManager$14 owner, Context context, d_2 dialog) {
        this.owner = owner;
        this.context = context;
        this.dialog = dialog;
    }
}
