/*
 * Maps a Bundle to a result through one of two static consumers picked by the selector. 0 goes to
 * the games-details artworks consumer, and any other value goes to
 * RenderableHelpers.consumeBundle.
 */
package com.quaravex.gamesshop.activities;

import android.os.Bundle;

import app.function.OneArgFunction;
import app.render.helpers.RenderableHelpers;

public final class BundleFunction implements OneArgFunction {
    public final int selector;

    public BundleFunction(int selector) {
        this.selector = selector;
    }

    @Override // app.function.OneArgFunction
    public final Object invoke(Object obj) {
        // The argument must be a Bundle or null, or the cast fails.
        switch (this.selector) {
            case 0:
                return RenderableGamesDetailsActivity.consumeArtworksBundle((Bundle) obj);
            default:
                return RenderableHelpers.consumeBundle((Bundle) obj);
        }
    }
}
