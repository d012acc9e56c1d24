package com.quaravex.gamesshop.activities.wrapper;

import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.api.HttpStatus;

import java.util.HashMap;

import retrofit2.Call;

/**
 * Answer of the subscription call that WrapperDataRequestActivity makes for a trusted calling
 * app. A successful answer is handed back to the caller (RESULT_OK, with the access token and the
 * subscriptions); a failed first call is made once more, a failed retry returns RESULT_CANCELED.
 */
public final class SubscriptionCallHandler implements APIManager.ApiManagerCallback {
    private final WrapperDataRequestActivity activity;
    private final boolean isRetry;

    public SubscriptionCallHandler(WrapperDataRequestActivity activity, boolean isRetry) {
        this.activity = activity;
        this.isRetry = isRetry;
    }

    @Override
    public void onResult(Call<?> call, HashMap<String, String> headers, Object body, Object error, int httpStatusCode) {
        if (HttpStatus.isSuccess(httpStatusCode)) {
            activity.finishWithResult(-1, body);
        } else if (!isRetry) {
            activity.requestSubscriptionCall(true);
        } else {
            activity.finishWithResult(0, null);
        }
    }
}
