/*
 * Adapts one API result callback to three handlers, picked by kind. Kind 0 sends the result with
 * the target cast to FavouriteManager, and 1 sends it with the target cast to UserManager. Any
 * other kind goes to RenderableSearchResultsActivity.onSaveSearchQueryResult with the target cast
 * to String. The five response arguments pass through unchanged.
 */
package com.quaravex.nitro.managers;

import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.templates.RenderableSearchResultsActivity;

import java.io.Serializable;
import java.util.HashMap;

import retrofit2.Call;

public final class ApiResultDispatcher implements APIManager.ApiManagerCallback, Serializable {
    public final int kind;
    /**
     * Its runtime type must match kind, since each branch casts it. A mismatch throws
     * ClassCastException when the result arrives, not at construction.
     */
    public final Object target;

    public ApiResultDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onResult(Call<?> apiCall, HashMap<String, String> hashMap, Object obj, Object obj2, int i) {
        switch (kind) {
            case 0:
                FavouriteManager.handleFetchFavourites(
                        (FavouriteManager) this.target,
                        apiCall,
                        hashMap,
                        obj,
                        obj2,
                        i
                );
                return;
            case 1:
                UserManager.onPasscodeStatusResponse(
                        (UserManager) this.target,
                        apiCall,
                        hashMap,
                        obj,
                        obj2,
                        i
                );
                return;
        }

        RenderableSearchResultsActivity.onSaveSearchQueryResult(
                (String) target,
                apiCall,
                hashMap,
                obj,
                obj2,
                i
        );
    }
}
