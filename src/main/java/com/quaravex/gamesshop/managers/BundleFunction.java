/*
 * Applies one of three static Bundle functions chosen by kind: 0 uses
 * GamesApplicationManager$15.fromBundle, 1 readBundle and any other value processBundle. The
 * argument must be a Bundle.
 */
package com.quaravex.gamesshop.managers;

import android.os.Bundle;

import app.function.OneArgFunction;

public final class BundleFunction implements OneArgFunction {
    public final int kind;

    public BundleFunction(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return GamesApplicationManager$15.fromBundle((Bundle) obj);
            case 1:
                return GamesApplicationManager.readBundle((Bundle) obj);
            default:
                return GamesApplicationManager.processBundle((Bundle) obj);
        }
    }
}
