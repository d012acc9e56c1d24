/*
 * Routes an API manager response to one of two static handlers chosen by the selector set at
 * construction. The stored target is cast to the type that handler expects. Selector 0 goes to the
 * games-details structure handler, and any other value goes to UserManager's device-info deletion
 * handler.
 */
package com.quaravex.gamesshop.activities;

import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.managers.UserManager;

import java.io.Serializable;
import java.util.HashMap;

import http.ApiCall;

public final class ApiCallbackDispatcher implements APIManager.ApiManagerCallback, Serializable {
    public final int selector;
    public final Object target;

    public ApiCallbackDispatcher(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override // com.quaravex.nitro.api.APIManager.ApiManagerCallback
    public final void onResult(ApiCall apiCall, HashMap hashMap, Object obj, Object obj2, int i) {
        // All five response arguments pass through unchanged. A target whose type does not match
        // its selector fails the cast only when the response arrives.
        switch (this.selector) {
            case 0:
                RenderableGamesDetailsActivity.onStructureLoaded((RenderableGamesDetailsActivity) this.target, apiCall, hashMap, obj, obj2, i);
                return;
            default:
                UserManager.onDeleteDeviceInfoResponse((UserManager) this.target, apiCall, hashMap, obj, obj2, i);
                return;
        }
    }
}
