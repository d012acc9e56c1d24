/*
 * Converts a Bundle with one of four static functions, chosen by the kind fixed at construction.
 * Kind 0 maps it, 1 converts it, 2 transforms it, and any other value goes to
 * RenderableVideoView.unitFromPause. The argument is cast without a check, so anything but a
 * Bundle throws ClassCastException.
 */
package com.quaravex.gamesshop.managers;

import android.os.Bundle;

import com.quaravex.nitro.templates.RenderableVideoView;

import app.function.OneArgFunction;

public final class BundleDispatcher implements OneArgFunction {
    public final int kind;

    public BundleDispatcher(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return GamesApplicationManager.mapBundle((Bundle) obj);
            case 1:
                return GamesApplicationManager.convertBundle((Bundle) obj);
            case 2:
                return GamesApplicationManager.transformBundle((Bundle) obj);
            default:
                return RenderableVideoView.unitFromPause((Bundle) obj);
        }
    }
}
