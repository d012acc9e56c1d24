/*
 * Puts several bundle-applying functions behind OneArgFunction, and an index fixed at construction
 * selects which one runs. invoke casts its argument to Bundle and returns whatever the selected
 * function returns, so a non-Bundle argument throws ClassCastException.
 */
package com.quaravex.gamesshop.activities;

import android.os.Bundle;

import com.quaravex.gamesshop.activities.wrapper.WrapperDataRequestActivity;
import com.quaravex.nitro.templates.RenderableVideoView;

import bundles.BundleHandler;
import app.function.OneArgFunction;
import results.UnitResult;

// Applies a bundle to one of several targets, chosen by index.
public final class BundleFunction2 implements OneArgFunction {
    /**
     * 0 applies details, 2 goes to BundleHandler, and 3 or any other unlisted value applies a
     * video bundle.
     */
    public final int switching_field;

    public BundleFunction2(int i) {
        this.switching_field = i;
    }

    @Override // app.function.OneArgFunction
    public final Object invoke(Object obj) {
        switch (this.switching_field) {
            case 0:
                return RenderableGamesDetailsActivity.applyDetailsBundle((Bundle) obj);
            case 1: {
                Bundle bundle = (Bundle) obj;
                int noResult = WrapperDataRequestActivity.NO_RESULT;
                return UnitResult.INSTANCE;
            }
            case 2:
                return BundleHandler.applyBundle((Bundle) obj);
            default:
                return RenderableVideoView.applyVideoBundle((Bundle) obj);
        }
    }
}
