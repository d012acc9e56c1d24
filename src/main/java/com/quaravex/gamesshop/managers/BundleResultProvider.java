/*
 * Passes a Bundle to one of three static functions chosen by id and returns that function's
 * result. Id 0 goes to GamesApplicationManager$15.parseBundle, 1 to resolveBundle, and all others
 * to unpackBundle.
 */
package com.quaravex.gamesshop.managers;

import android.os.Bundle;

import app.function.OneArgFunction;

public final class BundleResultProvider implements OneArgFunction {
    public final int id;

    @Override
    public final Object invoke(Object object) {
        switch (this.id) {
            default: {
                return GamesApplicationManager.unpackBundle((Bundle)object);
            }
            case 1: {
                return GamesApplicationManager.resolveBundle((Bundle)object);
            }
            case 0: 
        }
        // Case 0 is empty and leaves the switch to land here.
        return GamesApplicationManager$15.parseBundle((Bundle)object);
    }

    public BundleResultProvider(int n) {
        this.id = n;
    }
}
