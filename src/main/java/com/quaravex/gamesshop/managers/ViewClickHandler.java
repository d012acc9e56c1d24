/*
 * Click listener whose kind, fixed at construction, picks the handling. Kind 0 passes the view and
 * the target, as a Runnable, to FlavorDelegate.onRetryClicked, and kind 1 calls the video action's
 * delete handler. Any other value dismisses the target as a Snackbar. The target's type must match
 * kind, or the cast throws at click time.
 */
package com.quaravex.gamesshop.managers;

import android.view.View;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.quaravex.nitro.templates.DynamicVideoAction;

public final class ViewClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ViewClickHandler(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                FlavorDelegate.onRetryClicked(view, (Runnable) obj);
                return;
            case 1:
                ((DynamicVideoAction) obj).onDeleteButtonClick(view);
                return;
            default:
                Snackbar snackbar = (Snackbar) obj;
                snackbar.dismiss();
                return;
        }
    }
}
