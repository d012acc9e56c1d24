/*
 * One-shot global layout listener. After the first layout pass it adds the recycler view's
 * background item decoration, then unregisters itself.
 */
package com.quaravex.nitro.templates;

import android.view.ViewTreeObserver;

class RenderableRecyclerViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final RenderableRecyclerView recyclerView;

    public RenderableRecyclerViewLayoutListener(RenderableRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onGlobalLayout() {
        recyclerView.addItemDecoration(recyclerView.mBackgroundItemDecoration);
        // Unregistering here stops the decoration from being added again on every later layout
        // pass.
        recyclerView.mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
