package com.quaravex.gamesshop.activities;

import com.quaravex.gamesshop.templates.RenderableCategoryActivity;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.templates.RenderableMyWalletActivity;

/**
 * Three routes with no target. Selector 0 ignores the more-by-developer result, 1 handles a
 * fetched category structure, and any other value discards the result through the wallet activity.
 */
public final class RenderCallbackRouter implements Renderable.RenderCallback {
    public final int selector;

    public RenderCallbackRouter(int selector) {
        this.selector = selector;
    }

    @Override // com.quaravex.nitro.interfaces.Renderable.RenderCallback
    public final void onResult(Object obj) {
        switch (this.selector) {
            case 0:
                RenderableGamesDetailsActivity.ignoreMoreByDeveloperSection(obj);
                return;
            case 1:
                RenderableCategoryActivity.onStructureFetched(obj);
                return;
            default:
                RenderableMyWalletActivity.discard(obj);
                return;
        }
    }
}
