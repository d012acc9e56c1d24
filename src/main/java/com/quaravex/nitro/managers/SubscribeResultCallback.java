/*
 * Holds the user manager, subscribe callback and dialog until the purchase request returns. It
 * then passes them with the response to UserManager.onPurchaseSubscriptionResponse.
 */
package com.quaravex.nitro.managers;

import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import com.quaravex.nitro.api.APIManager;

import java.io.Serializable;
import java.util.HashMap;

import retrofit2.Call;

public final class SubscribeResultCallback implements APIManager.ApiManagerCallback, Serializable {
    public final UserManager manager;
    public final UserManager.SubscribeCallback callback;
    /**
     * Typed as Dialog, though the constructor only takes an AlertDialog.
     */
    public final Dialog dialog;

    public SubscribeResultCallback(UserManager manager, UserManager.SubscribeCallback callback, AlertDialog dialog) {
        this.manager = manager;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public final void onResult(Call<?> apiCall, HashMap<String, String> hashMap, Object obj, Object obj2, int i) {
        // Captured values come first in the handler's argument list, with the five response values
        // after them.
        UserManager.onPurchaseSubscriptionResponse(
                manager,
                callback,
                dialog,
                apiCall,
                hashMap,
                obj,
                obj2,
                i
        );
    }
}
