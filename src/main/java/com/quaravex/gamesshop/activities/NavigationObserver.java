/*
 * Observer that sends each update to one of two targets by selector. 0 passes a String to the
 * games-details share-content handler. Any other value passes a Boolean to DynamicNavigationView's
 * signed-in handler.
 */
package com.quaravex.gamesshop.activities;

import com.quaravex.nitro.interfaces.Observing;
import com.quaravex.nitro.templates.DynamicNavigationView;

public final class NavigationObserver implements Observing {
    public final int selector;
    public final Object target;

    public NavigationObserver(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override // com.quaravex.nitro.interfaces.Observing
    public final void onUpdate(Object obj) {
        // The update value is cast per branch. The observed source must emit the type that matches
        // the selector, or the cast fails.
        switch (this.selector) {
            case 0:
                RenderableGamesDetailsActivity.onShareContentBuilt((RenderableGamesDetailsActivity) this.target, (String) obj);
                return;
            default:
                DynamicNavigationView.onSignedInChanged((DynamicNavigationView) this.target, (Boolean) obj);
                return;
        }
    }
}
