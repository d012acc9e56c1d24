/*
 * Sends a view click to one of three static handlers, chosen by an integer kind fixed at
 * construction. The shared target is cast to the type that handler expects.
 */
package com.quaravex.nitro.templates;

import android.view.View;

public final class OverlayClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        Object target = this.target;
        switch (i) {
            case 0:
                DynamicVideoAction.onViewClick((DynamicVideoAction) target, view);
                return;
            case 1:
                RenderableOverlayBanner.handleButtonClick((RenderableOverlayBanner) target, view);
                return;
            // Every kind other than 0 and 1 is treated as a recycler cell holder, so the target
            // must then be a CellHolder.
            default:
                RenderableRecyclerViewAdapter.CellHolder.dispatchItemClick((RenderableRecyclerViewAdapter.CellHolder) target, view);
                return;
        }
    }

    public OverlayClickListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }
}
