/*
 * Lets one serializable class stand in for three API response handlers. The constructor records a
 * target and a selector. Later, onResult casts the target and calls the static handler for that
 * selector with the response.
 */
package com.quaravex.gamesshop.activities;

import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.interfaces.FlavorDelegateDefaults;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.managers.UserManager;
import com.quaravex.nitro.tools.OperationCallback;

import java.io.Serializable;
import java.util.HashMap;

import retrofit2.Call;

/**
 * Each selector fixes the target type. 1: OperationCallback, login response. 2:
 * LocalizationManager, token fetch. Any other: Runnable, personalization status. Response
 * arguments pass through unchanged.
 */
public final class ApiCallbackRouter implements APIManager.ApiManagerCallback, Serializable {
    /**
     * This is read on every response. Values other than 1 and 2, including 0 and negative numbers,
     * fall into the personalization-status branch.
     */
    public final int selector;
    /**
     * It is held as Object so one field can serve all three target types. Its type is checked only
     * by the cast in onResult.
     */
    public final Object target;

    public ApiCallbackRouter(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override // com.quaravex.nitro.api.APIManager.ApiManagerCallback
    public final void onResult(Call apiCall, HashMap hashMap, Object obj, Object obj2, int i) {
        switch (this.selector) {
            case 1:
                FlavorDelegateDefaults.handleLoginResponse((OperationCallback) this.target, apiCall, hashMap, obj, obj2, i);
                return;
            case 2:
                LocalizationManager.dispatchTokenResponse((LocalizationManager) this.target, apiCall, hashMap, obj, obj2, i);
                return;
            default:
                // The Runnable is handed to the personalization handler, not run here.
                UserManager.onPersonalizationStatusResponse((Runnable) this.target, apiCall, hashMap, obj, obj2, i);
                return;
        }
    }
}
