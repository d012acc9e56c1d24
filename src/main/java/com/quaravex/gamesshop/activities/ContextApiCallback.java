/*
 * Forwards an API response, together with the Context it was built with, to
 * FlavorDelegateDefaults' subscription-revert handler.
 */
package com.quaravex.gamesshop.activities;

import android.content.Context;

import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.interfaces.FlavorDelegateDefaults;

import java.io.Serializable;
import java.util.HashMap;

import retrofit2.Call;

/**
 * Any selector accepts any Context for the subscription revert response.
 */
public final class ContextApiCallback implements APIManager.ApiManagerCallback, Serializable {
    public final int selector;
    public final Context context;

    /**
     * The int is stored as the selector, but onResult has only a default branch, so every value
     * takes the same route.
     */
    public ContextApiCallback(Context context, int i) {
        this.selector = i;
        this.context = context;
    }

    @Override // com.quaravex.nitro.api.APIManager.ApiManagerCallback
    public final void onResult(Call apiCall, HashMap hashMap, Object obj, Object obj2, int i) {
        switch (this.selector) {
            default:
                // The response arguments pass through unchanged and in their original order: the
                // call, the map, the two objects and the int.
                FlavorDelegateDefaults.handleSubscriptionRevertResponse(this.context, apiCall, hashMap, obj, obj2, i);
                return;
        }
    }
}
