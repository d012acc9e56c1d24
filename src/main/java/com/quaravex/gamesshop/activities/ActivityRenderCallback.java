/*
 * Passes a render result on as a title update for a category-details activity. onResult hands the
 * stored activity and the result object to RenderableCategoryDetailsActivity.updateTitle.
 */
package com.quaravex.gamesshop.activities;

import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.templates.RenderableActivity;
import com.quaravex.nitro.templates.RenderableCategoryDetailsActivity;

/**
 * Every selector needs a RenderableCategoryDetailsActivity for updateTitle, so a mismatched
 * activity fails the cast.
 */
public final class ActivityRenderCallback implements Renderable.RenderCallback {
    public final int selector;
    public final RenderableActivity activity;

    public ActivityRenderCallback(RenderableActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override // com.quaravex.nitro.interfaces.Renderable.RenderCallback
    public final void onResult(Object obj) {
        // The switch has only a default branch, so the selector value never changes the route.
        switch (this.selector) {
            default:
                // The result object is passed through unchanged. The cast happens only when a
                // result arrives, not at construction.
                RenderableCategoryDetailsActivity.updateTitle((RenderableCategoryDetailsActivity) this.activity, obj);
                return;
        }
    }
}
