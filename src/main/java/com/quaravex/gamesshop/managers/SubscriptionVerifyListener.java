/*
 * Implements two callbacks over one set of four untyped fields. As a verify callback it forwards
 * to GamesApplicationManager.onPurchaseVerified; as a subscription types listener it forwards to
 * UserManager.onRefreshAllSubscriptionsStep. The callback an instance will serve decides which
 * types the constructor must receive.
 */
package com.quaravex.gamesshop.managers;

import android.content.Context;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.billing.PurchaseListener;
import com.quaravex.nitro.managers.UserManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

// Serves both roles; the fields are cast to whatever the active callback expects.
public final class SubscriptionVerifyListener implements PurchaseListener.VerifyCallback, UserManager.SubscriptionTypesListener {
    public final Serializable payload;
    public final Object target;
    public final Object argument;
    public final Object callback;

    @Override
    public final void onVerified(String str) {
        // On this path, target must be a GamesApplicationManager, argument a Context, payload a
        // HashMap and callback a Library.ClickCallback; other types throw ClassCastException.
        GamesApplicationManager.onPurchaseVerified((GamesApplicationManager) this.target, (Context) this.argument, str, (HashMap) this.payload, (Library.ClickCallback) this.callback);
    }

    @Override
    public final void notifyRequestFinishedWithResult() {
        // Here target must be a UserManager, payload and argument AtomicIntegers, and callback a
        // Runnable; AtomicInteger is Serializable, so it fits the payload field.
        UserManager.onRefreshAllSubscriptionsStep((UserManager) this.target, (AtomicInteger) this.payload, (AtomicInteger) this.argument, (Runnable) this.callback);
    }

    /**
     * Arguments arrive as target, payload, argument, callback.
     */
    public SubscriptionVerifyListener(Object obj, Serializable serializable, Object obj2, Object obj3) {
        this.target = obj;
        this.payload = serializable;
        this.argument = obj2;
        this.callback = obj3;
    }
}
