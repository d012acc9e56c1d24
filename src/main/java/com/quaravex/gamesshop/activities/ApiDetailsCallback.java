/*
 * Delivers an API response, together with a games-details activity and an extra target, to one of
 * that activity's static handlers. Selector 0 treats the target as a com.google.gson.o_2 for the
 * marketing-options fetch. Any other value treats it as a View for the rating-submit result.
 */
package com.quaravex.gamesshop.activities;

import android.view.View;

import com.quaravex.nitro.api.APIManager;

import java.io.Serializable;
import java.util.HashMap;

import http.ApiCall;

public final class ApiDetailsCallback implements APIManager.ApiManagerCallback, Serializable {
    public final int selector;
    /**
     * The activity goes uncast to both handlers, while target is cast per selector, so only
     * target's type depends on the selector.
     */
    public final RenderableGamesDetailsActivity activity;
    public final Object target;

    public ApiDetailsCallback(RenderableGamesDetailsActivity renderableGamesDetailsActivity, Object obj, int i) {
        this.selector = i;
        this.activity = renderableGamesDetailsActivity;
        this.target = obj;
    }

    @Override // com.quaravex.nitro.api.APIManager.ApiManagerCallback
    public final void onResult(ApiCall apiCall, HashMap hashMap, Object obj, Object obj2, int i) {
        switch (this.selector) {
            case 0:
                RenderableGamesDetailsActivity.onMarketingOptionsFetched(this.activity, (com.google.gson.o_2) this.target, apiCall, hashMap, obj, obj2, i);
                return;
            default:
                RenderableGamesDetailsActivity.onRatingSubmitViewResult(this.activity, (View) this.target, apiCall, hashMap, obj, obj2, i);
                return;
        }
    }
}
