/*
 * Adapts two static render-result handlers to Renderable.RenderCallback; onResult passes its
 * single result object straight through, and no target is captured.
 */
package com.quaravex.gamesshop.activities;

import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.templates.RenderableRecyclerView;

// Forwards render results to their handlers, chosen by index.
public final class ResultCallback implements Renderable.RenderCallback {
    /**
     * 0 reports a rendered details section; any other value reports rendered recycler items.
     */
    public final int switching_field;

    public ResultCallback(int i) {
        this.switching_field = i;
    }

    @Override // com.quaravex.nitro.interfaces.Renderable.RenderCallback
    public final void onResult(Object obj) {
        switch (this.switching_field) {
            case 0:
                RenderableGamesDetailsActivity.onSectionRendered(obj);
                return;
            default:
                RenderableRecyclerView.onItemsRendered(obj);
                return;
        }
    }
}
