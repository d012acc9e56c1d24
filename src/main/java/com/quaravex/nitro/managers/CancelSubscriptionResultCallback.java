/*
 * Keeps the open dialog, the caller's cancel callback, a context and the request parameters until
 * the cancel-subscription request returns. It then passes them with the response to
 * UserManager.onCancelSubscriptionResponse.
 */
package com.quaravex.nitro.managers;

import android.app.Dialog;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.quaravex.nitro.api.APIManager;

import java.io.Serializable;
import java.util.HashMap;

import retrofit2.Call;

public final class CancelSubscriptionResultCallback implements APIManager.ApiManagerCallback, Serializable {
    /**
     * Accepted as an AlertDialog but stored through the wider Dialog type, which is the type the
     * response handler receives.
     */
    public final Dialog dialog;
    public final UserManager.CancelSubscriptionCallback callback;
    public final Context context;
    public final HashMap params;

    public CancelSubscriptionResultCallback(AlertDialog dialog, UserManager.CancelSubscriptionCallback callback, Context context, HashMap hashMap) {
        this.dialog = dialog;
        this.callback = callback;
        this.context = context;
        this.params = hashMap;
    }

    @Override
    public final void onResult(Call<?> apiCall, HashMap<String, String> hashMap, Object obj, Object obj2, int i) {
        // Captured values lead and the five response values follow.
        UserManager.onCancelSubscriptionResponse(
                dialog,
                callback,
                context,
                params,
                apiCall,
                hashMap,
                obj,
                obj2,
                i
        );
    }
}
