package com.quaravex.nitro.managers;

import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import com.quaravex.nitro.api.APIManager;

import java.io.Serializable;
import java.util.HashMap;

import retrofit2.Call;

/**
 * Holds the manager, subscribe callback and dialog until the upgrade request returns. It then
 * passes them, with the response, to onUpgradeSubscriptionResponse. The dialog is accepted as AlertDialog
 * but stored as a plain Dialog.
 */
public final class SubscribeDialogResultCallback implements APIManager.ApiManagerCallback, Serializable {
    public final UserManager manager;
    public final UserManager.SubscribeCallback subscribeCallback;
    public final Dialog dialog;

    public SubscribeDialogResultCallback(UserManager manager, UserManager.SubscribeCallback callback, AlertDialog dialog) {
        this.manager = manager;
        this.subscribeCallback = callback;
        this.dialog = dialog;
    }

    @Override
    public final void onResult(Call<?> apiCall, HashMap<String, String> hashMap, Object obj, Object obj2, int i) {
        UserManager.onUpgradeSubscriptionResponse(
                manager,
                subscribeCallback,
                dialog,
                apiCall,
                hashMap,
                obj,
                obj2,
                i
        );
    }
}
