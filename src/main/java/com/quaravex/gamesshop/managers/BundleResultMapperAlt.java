/*
 * Selects one of three static Bundle conversions by id. Id 0 goes to
 * GamesApplicationManager$27.convertBundle, 1 to GamesApplicationManager.convertBundle, and any
 * other value to extractBundle.
 */
package com.quaravex.gamesshop.managers;

import android.os.Bundle;

import app.function.OneArgFunction;

public final class BundleResultMapperAlt implements OneArgFunction {
    public final int id;

    @Override
    public final Object invoke(Object object) {
        switch (this.id) {
            case 0: {
                return GamesApplicationManager$27.convertBundle((Bundle)object);
            }
            case 1: {
                return GamesApplicationManager.convertBundle((Bundle)object);
            }
            default: 
        }
        // Reached for every id except 0 and 1.
        return GamesApplicationManager.extractBundle((Bundle)object);
    }

    public BundleResultMapperAlt(int n) {
        this.id = n;
    }
}
