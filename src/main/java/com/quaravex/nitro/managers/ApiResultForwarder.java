/*
 * Captures the article parameters, flag value and click callback when a request is made. Once the
 * result arrives, it hands them with the API response to ApplicationManager.onArticleFlagChanged.
 */
package com.quaravex.nitro.managers;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.api.APIManager;

import java.io.Serializable;
import java.util.HashMap;

import retrofit2.Call;

public final class ApiResultForwarder implements APIManager.ApiManagerCallback, Serializable {
    public final HashMap params;
    public final boolean flag;
    public final Library.ClickCallback clickCallback;

    public ApiResultForwarder(HashMap params, boolean flag, Library.ClickCallback clickCallback) {
        this.params = params;
        this.flag = flag;
        this.clickCallback = clickCallback;
    }

    @Override
    public final void onResult(Call<?> apiCall, HashMap<String, String> hashMap, Object obj, Object obj2, int i) {
        // The captured values go first, ahead of the five response arguments, in the order the
        // handler takes them.
        ApplicationManager.onArticleFlagChanged(params, flag, clickCallback, apiCall, hashMap, obj, obj2, i);
    }
}
