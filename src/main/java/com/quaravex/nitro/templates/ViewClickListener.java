/*
 * Sends a view click to one of four static handlers by an integer kind set at construction. The
 * single stored target is cast to the type that handler expects.
 */
package com.quaravex.nitro.templates;

import android.view.View;

import com.quaravex.nitro.tutorial.TutorialDialogFragment;

public final class ViewClickListener implements View.OnClickListener {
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
                RenderableHeaderList.onMoreButtonClick((RenderableHeaderList) target, view);
                return;
            case 2:
                RenderableVideoView.cancelNextProgress((RenderableVideoView) target, view);
                return;
            // Kinds 3 and above, and negative kinds, all fall through to the tutorial close
            // handler, which needs a TutorialDialogFragment target.
            default:
                TutorialDialogFragment.onCloseButtonClicked((TutorialDialogFragment) target, view);
                return;
        }
    }

    public ViewClickListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }
}
