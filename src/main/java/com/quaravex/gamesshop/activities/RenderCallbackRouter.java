package com.quaravex.gamesshop.activities;

import com.quaravex.gamesshop.templates.RenderableCategoryActivity;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.templates.RenderableMyWalletActivity;

/**
 * Two routes with no target. Selector 1 handles a fetched category structure, and any other
 * value discards the result through the wallet activity.
 */
public final class RenderCallbackRouter implements Renderable.RenderCallback {
    public final int selector;

    public RenderCallbackRouter(int selector) {
        this.selector = selector;
    }

    @Override // com.quaravex.nitro.interfaces.Renderable.RenderCallback
    public final void onResult(Object obj) {
        switch (this.selector) {
            case 1:
                RenderableCategoryActivity.onStructureFetched(obj);
                return;
            default:
                RenderableMyWalletActivity.discard(obj);
                return;
        }
    }
}
