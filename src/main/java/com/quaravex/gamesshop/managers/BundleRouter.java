/*
 * Routes a Bundle to one of four static functions by id, across GamesApplicationManager,
 * RenderableHelpers and RenderableCellCheckbox. Id 0 goes to transformBundle, 1 to processBundle,
 * 2 to consumeBundleOther, and anything else to ignoreBundle.
 */
package com.quaravex.gamesshop.managers;

import android.os.Bundle;

import com.quaravex.nitro.templates.RenderableCellCheckbox;

import app.function.OneArgFunction;

import app.render.helpers.RenderableHelpers;

public final class BundleRouter implements OneArgFunction {
    public final int id;

    @Override
    public final Object invoke(Object object) {
        switch (this.id) {
            default: {
                // Any id outside 0 to 2, such as 3 or -1, lands here.
                return RenderableCellCheckbox.ignoreBundle((Bundle)object);
            }
            case 2: {
                return RenderableHelpers.consumeBundleOther((Bundle)object);
            }
            case 1: {
                return GamesApplicationManager.processBundle((Bundle)object);
            }
            case 0: 
        }
        return GamesApplicationManager.transformBundle((Bundle)object);
    }

    public BundleRouter(int n) {
        this.id = n;
    }
}
