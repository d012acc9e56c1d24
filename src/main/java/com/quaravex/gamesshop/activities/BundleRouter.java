/*
 * Turns a Bundle into a result through one of four static consumers chosen at construction. 0 and
 * 1 go to the games-details rating-status and rating-result consumers. 2 goes to
 * GamesApplicationManager, and any other value goes to UserManager's subscriptions-popup handler.
 */
package com.quaravex.gamesshop.activities;

import android.os.Bundle;

import com.quaravex.gamesshop.managers.GamesApplicationManager;
import com.quaravex.nitro.managers.UserManager;

import app.function.OneArgFunction;

public final class BundleRouter implements OneArgFunction {
    public final int selector;

    public BundleRouter(int selector) {
        this.selector = selector;
    }

    @Override // app.function.OneArgFunction
    public final Object invoke(Object obj) {
        // The selector is fixed per instance, so each instance always uses the same consumer and
        // returns what that consumer returns.
        switch (this.selector) {
            case 0:
                return RenderableGamesDetailsActivity.consumeRatingStatusBundle((Bundle) obj);
            case 1:
                return RenderableGamesDetailsActivity.consumeRatingResultBundle((Bundle) obj);
            case 2:
                return GamesApplicationManager.consumeBundle((Bundle) obj);
            default:
                return UserManager.onSubscriptionsPopupCreated((Bundle) obj);
        }
    }
}
