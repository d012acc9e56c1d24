/*
 * Reveals a footer row's warning image and text once an animation ends, then records
 * "warningShown" as true in the map passed in, so its owner can tell the warning was shown.
 */
package com.quaravex.nitro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import java.util.HashMap;

public final class NitroDialogWarningListener extends AnimatorListenerAdapter {
    public final NitroDialog.FooterViewHolder holder;
    public final HashMap state;

    public NitroDialogWarningListener(final NitroDialog.FooterViewHolder holder, HashMap state) {
        this.holder = holder;
        this.state = state;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        this.holder.warningImage.setVisibility(View.VISIBLE);
        this.holder.warningText.setVisibility(View.VISIBLE);
        this.state.put("warningShown", true);
    }
}
