package com.quaravex.gamesshop.activities;

import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.interfaces.FlavorDelegateDefaults;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.managers.UserManager;
import com.quaravex.nitro.templates.RenderableRecyclerView;
import com.quaravex.nitro.tools.OperationCallback;

import java.io.Serializable;
import java.util.HashMap;

import http.ApiCall;

/**
 * Each selector fixes the target type. 0: RenderableGamesDetailsActivity, wallet article. 1:
 * OperationCallback, login response. 2: LocalizationManager, token fetch. 3: Runnable,
 * personalization status. Any other: RenderableRecyclerView, pagination response. Response
 * arguments pass through unchanged.
 */
public final class ApiCallbackRouter implements APIManager.ApiManagerCallback, Serializable {
    public final int selector;
    public final Object target;

    public ApiCallbackRouter(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override // com.quaravex.nitro.api.APIManager.ApiManagerCallback
    public final void onResult(ApiCall apiCall, HashMap hashMap, Object obj, Object obj2, int i) {
        switch (this.selector) {
            case 0:
                RenderableGamesDetailsActivity.onWalletArticleFetched((RenderableGamesDetailsActivity) this.target, apiCall, hashMap, obj, obj2, i);
                return;
            case 1:
                FlavorDelegateDefaults.handleLoginResponse((OperationCallback) this.target, apiCall, hashMap, obj, obj2, i);
                return;
            case 2:
                LocalizationManager.invokeFetchTokenCallback((LocalizationManager) this.target, apiCall, hashMap, obj, obj2, i);
                return;
            case 3:
                UserManager.onPersonalizationStatusResponse((Runnable) this.target, apiCall, hashMap, obj, obj2, i);
                return;
            default:
                RenderableRecyclerView.onPaginationResponse((RenderableRecyclerView) this.target, apiCall, hashMap, obj, obj2, i);
                return;
        }
    }
}
