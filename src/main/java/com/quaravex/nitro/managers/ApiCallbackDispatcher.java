/*
 * Routes an API result to one of two UserManager handlers, chosen by the kind given at
 * construction. Kind 0 treats primary as the UserManager and secondary as an action callback. Any
 * other kind treats them as a subscribe callback and a dialog.
 */
package com.quaravex.nitro.managers;

import android.app.Dialog;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.api.APIManager;

import java.io.Serializable;
import java.util.HashMap;

import retrofit2.Call;

public final class ApiCallbackDispatcher implements APIManager.ApiManagerCallback, Serializable {
    public final int kind;
    public final Object primary, secondary;

    public ApiCallbackDispatcher(int kind, Object primary, Object secondary) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public final void onResult(Call<?> call, HashMap<String, String> params, Object responseObj, Object errorObj, int responseCode) {
        switch (kind) {
            case 0:
                UserManager.onActionCallbackResult((UserManager) primary, (Library.ActionCallback) secondary, call, params, responseObj, errorObj, responseCode);
                return;
            default:
                // The casts throw ClassCastException if primary and secondary do not match the
                // types this kind expects.
                UserManager.onInAppSubscriptionVerified((UserManager.SubscribeCallback) primary, (Dialog) secondary, call, params, responseObj, errorObj, responseCode);
                return;
        }
    }
}
