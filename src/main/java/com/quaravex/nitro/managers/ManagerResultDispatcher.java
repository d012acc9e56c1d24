/*
 * Carries a target and an extra value until an API call returns, then picks a handler by kind.
 * Kind 0 removes an article through FavouriteManager.handleRemoveArticle with the extra cast to
 * HashMap. Any other kind passes the response to UserManager.onSubscriptionTypesResponse with the
 * extra cast to Activity.
 */
package com.quaravex.nitro.managers;

import android.app.Activity;

import com.quaravex.nitro.api.APIManager;

import java.io.Serializable;
import java.util.HashMap;

import retrofit2.Call;

public final class ManagerResultDispatcher implements APIManager.ApiManagerCallback, Serializable {
    public final int kind;
    /**
     * Its class must suit kind: a FavouriteManager for 0 and a UserManager otherwise. The wrong
     * type fails only when the result is delivered.
     */
    public final Object target;
    public final Object extra;

    public ManagerResultDispatcher(int kind, Object target, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onResult(Call<?> apiCall, HashMap<String, String> hashMap, Object obj, Object obj2, int i) {
        switch (kind) {
            case 0:
                FavouriteManager.handleRemoveArticle(
                        (FavouriteManager) target,
                        (HashMap) extra,
                        apiCall,
                        hashMap,
                        obj,
                        obj2,
                        i
                );
                return;
        }

        UserManager.onSubscriptionTypesResponse(
                (UserManager) target,
                (Activity) extra,
                apiCall,
                hashMap,
                obj,
                obj2,
                i
        );
    }
}
