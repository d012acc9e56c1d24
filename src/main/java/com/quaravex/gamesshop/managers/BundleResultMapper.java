/*
 * Converts a Bundle through one of three static functions chosen by id. Id 0 uses
 * GamesApplicationManager$27.parseBundle, 1 uses GamesApplicationManager.parseBundle, and any
 * other id uses readBundle.
 */
package com.quaravex.gamesshop.managers;

import android.os.Bundle;

import app.function.OneArgFunction;

public final class BundleResultMapper implements OneArgFunction {
    public final int id;

    @Override
    public final Object invoke(Object object) {
        switch (this.id) {
            case 0: {
                return GamesApplicationManager$27.parseBundle((Bundle)object);
            }
            case 1: {
                return GamesApplicationManager.parseBundle((Bundle)object);
            }
            default: 
        }
        // The default case falls through to here, for example id 2 or -1.
        return GamesApplicationManager.readBundle((Bundle)object);
    }

    public BundleResultMapper(int n) {
        this.id = n;
    }
}
