/*
 * Routes an API result to login handling or to subscription-popup handling, picked by the action
 * fixed at construction. The four generic Object fields mean different things for each action, so
 * callers must pass values of the types that branch casts to.
 */
package com.quaravex.nitro.managers;

import android.app.Dialog;
import android.content.Context;

import com.quaravex.gamesshop.activities.RunnableDispatcher;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.api.HttpStatus;
import com.quaravex.nitro.tools.CallbackNotifier;
import com.quaravex.nitro.tools.OperationCallback;
import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

import java.io.Serializable;
import java.util.HashMap;

import com.quaravex.nitro.ArticleState;

import retrofit2.Call;

public final class LoginApiCallback implements APIManager.ApiManagerCallback, Serializable {
    public final int action;
    public final Object owner, callback, context, payload;
    public final Dialog dialog;

    public LoginApiCallback(Object owner, Object callback, Object context, Dialog dialog, Object payload, int action) {
        this.action = action;
        this.owner = owner;
        this.callback = callback;
        this.context = context;
        this.dialog = dialog;
        this.payload = payload;
    }

    @Override
    public final void onResult(Call<?> call, HashMap<String, String> params, Object responseObj, Object errorObj, int responseCode) {
        switch (action) {
            case 0:
                // For action 0, owner is the UserManager, callback a login callback, context an
                // Android Context and payload a String, all forwarded with the dialog and the
                // result.
                UserManager.onUserLoginResponse((UserManager) owner, (UserManager.LoginCallback) callback, (Context) context, dialog,
                        (String) payload, call, params, responseObj, errorObj, responseCode);
                return;
            default:
                // Any other action reuses the fields: owner is the popup callback, callback the
                // article map, context the operation callback and payload the click callback.
                UserManager.SubscriptionPopupCallback popupCallback = (UserManager.SubscriptionPopupCallback) owner;
                HashMap map = (HashMap) callback;
                OperationCallback op = (OperationCallback) context;
                Library.ClickCallback clickCallback = (Library.ClickCallback) payload;
                if (HttpStatus.isSuccess(responseCode) && responseObj != null) {
                    // On success with a body, fetch subscriptions and hand the follow-up to a
                    // dispatcher that holds the article, operation and dialog.
                    popupCallback.userManager.fetchSubscriptions(new RunnableDispatcher(map, op, dialog, 1));
                } else {
                    // On failure, show an error, mark the article as ERROR plus FAILED, notify the
                    // operation, close the dialog and finish the click callback.
                    ApplicationManager.showMessage(R.string.consumerDescription_INTERNAL_SERVER_ERROR, new Object[0]);
                    Library.stateManager.failOperation(map, ArticleState.ERROR);
                    CallbackNotifier.notifyFailedWithData(op, map);
                    dialog.dismiss();
                    Utils.notifyCallbackFinished(clickCallback);
                }
                return;
        }
    }
}
