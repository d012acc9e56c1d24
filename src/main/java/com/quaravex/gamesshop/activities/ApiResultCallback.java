/*
 * Routes one APIManager result to one of four handlers, chosen by an index fixed at construction
 * together with a captured target. onResult casts the target to the type its index expects, then
 * forwards the call, result map, two payload objects and status code. The index 0 handler receives
 * only the status code.
 */
package com.quaravex.gamesshop.activities;

import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.managers.UserManager;
import com.quaravex.nitro.templates.carousel.RenderableCarousel;

import java.io.Serializable;
import java.util.HashMap;

import retrofit2.Call;

// Forwards API responses to the handler of the captured target, chosen by index.
public final class ApiResultCallback implements APIManager.ApiManagerCallback, Serializable {
    /**
     * 0 is the details activity, 1 is localization and 2 is user data; any other value, negative
     * ones included, reaches the carousel.
     */
    public final int switching_field;
    /**
     * The target is cast only when a result arrives, so a target of the wrong type throws
     * ClassCastException then, not here.
     */
    public final Object target;

    public ApiResultCallback(Object obj, int i) {
        this.switching_field = i;
        this.target = obj;
    }

    @Override // com.quaravex.nitro.api.APIManager.ApiManagerCallback
    public final void onResult(Call apiCall, HashMap hashMap, Object obj, Object obj2, int i) {
        int index = this.switching_field;
        Object target = this.target;
        switch (index) {
            case 0:
                ((RenderableGamesDetailsActivity) target).onRatingSubmitResultCallback(i);
                return;
            case 1:
                LocalizationManager.dispatchTranslationResponse((LocalizationManager) target, apiCall, hashMap, obj, obj2, i);
                return;
            case 2:
                UserManager.onUserDataResponse((String) target, apiCall, hashMap, obj, obj2, i);
                return;
            default:
                ((RenderableCarousel) target).handleFetchedData(apiCall, hashMap, obj, obj2, i);
                return;
        }
    }
}
