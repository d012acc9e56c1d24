/*
 * Sends a render result to MainActivity.onRenderResult when the selector is 0, and otherwise to
 * RenderableFragment.viewCreatedCallback. The stored target is cast to the type each one expects.
 */
package com.quaravex.gamesshop.activities;

import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.templates.RenderableFragment;

public final class RenderCallbackDispatcher implements Renderable.RenderCallback {
    public final int selector;
    /**
     * Shared by both branches. Its runtime type must match the selector chosen at construction,
     * and this is checked only when a result arrives.
     */
    public final Object target;

    public RenderCallbackDispatcher(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override // com.quaravex.nitro.interfaces.Renderable.RenderCallback
    public final void onResult(Object obj) {
        switch (this.selector) {
            case 0:
                MainActivity.onRenderResult((MainActivity) this.target, obj);
                return;
            default:
                RenderableFragment.viewCreatedCallback((RenderableFragment) this.target, obj);
                return;
        }
    }
}
