/*
 * Forwards a view click to a static handler picked by an integer kind. It passes along the stored
 * target, cast to the type that handler expects.
 */
package com.quaravex.nitro.templates;

import android.view.View;

import com.quaravex.nitro.tutorial.TutorialDialogFragment;

public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        if (i == 0) {
            DynamicVideoAction.onActionClick((DynamicVideoAction) this.target, view);
            return;
        }
        // Any kind other than 0 lands here, so the target must then be a TutorialDialogFragment.
        TutorialDialogFragment.onNextButtonClicked((TutorialDialogFragment) this.target, view);
    }

    public ActionClickListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }
}
