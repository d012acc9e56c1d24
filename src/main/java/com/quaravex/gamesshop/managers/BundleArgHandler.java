/*
 * Maps a Bundle to a result through one of four static functions, chosen by the constructor id: 0,
 * 1, 2, or anything else.
 */
package com.quaravex.gamesshop.managers;

import android.os.Bundle;

import app.function.OneArgFunction;

public final class BundleArgHandler implements OneArgFunction {
    public final int id;

    @Override
    public final Object invoke(Object object) {
        // Each branch casts the argument to Bundle, so a non-Bundle argument throws
        // ClassCastException.
        switch (this.id) {
            default: {
                return GamesApplicationManager.applyBundle((Bundle)object);
            }
            case 2: {
                return GamesApplicationManager.consumeBundle((Bundle)object);
            }
            case 1: {
                return GamesApplicationManager$27.mapBundle((Bundle)object);
            }
            case 0: 
        }
        // Reached only for id 0, whose empty case falls out of the switch.
        return GamesApplicationManager$1$1.mapBundle((Bundle)object);
    }

    public BundleArgHandler(int n) {
        this.id = n;
    }
}
