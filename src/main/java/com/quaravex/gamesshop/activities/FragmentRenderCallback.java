/*
 * Passes a render result to RenderableFragment.refreshUrlCallback along with the stored target.
 */
package com.quaravex.gamesshop.activities;

import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.templates.RenderableFragment;

/**
 * Every selector treats target as a RenderableFragment for its refresh callback.
 */
public final class FragmentRenderCallback implements Renderable.RenderCallback {
    public final int selector;
    /**
     * This is typed as Object. The RenderableFragment cast runs only inside onResult, so a wrong
     * target is found on the first result, not at construction.
     */
    public final Object target;

    public FragmentRenderCallback(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override // com.quaravex.nitro.interfaces.Renderable.RenderCallback
    public final void onResult(Object obj) {
        // The switch has only a default branch, so no selector value changes the route.
        switch (this.selector) {
            default:
                RenderableFragment.refreshUrlCallback((RenderableFragment) this.target, obj);
                return;
        }
    }
}
