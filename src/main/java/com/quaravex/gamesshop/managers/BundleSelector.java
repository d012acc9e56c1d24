/*
 * Applies one of two static Bundle functions chosen by id. Id 0 goes to
 * GamesApplicationManager$15.mapBundle and any other id to GamesApplicationManager.handleBundle.
 */
package com.quaravex.gamesshop.managers;

import android.os.Bundle;

import app.function.OneArgFunction;

public final class BundleSelector implements OneArgFunction {
    public final int id;

    @Override
    public final Object invoke(Object object) {
        switch (this.id) {
            default: {
                return GamesApplicationManager.handleBundle((Bundle)object);
            }
            case 0: 
        }
        // Only id 0 reaches this line.
        return GamesApplicationManager$15.mapBundle((Bundle)object);
    }

    public BundleSelector(int n) {
        this.id = n;
    }
}
