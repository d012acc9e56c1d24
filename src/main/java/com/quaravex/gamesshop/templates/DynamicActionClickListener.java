/*
 * Sends a click to a static handler picked by type: 0 goes to DynamicGamesAction and any other
 * value goes to DynamicVideoAction.
 */
package com.quaravex.gamesshop.templates;

import android.view.View;
import android.widget.FrameLayout;

import com.quaravex.nitro.templates.DynamicVideoAction;

public final class DynamicActionClickListener implements View.OnClickListener {

    public final int type;
    public final FrameLayout target;

    public DynamicActionClickListener(FrameLayout target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (type) {
            case 0:
                // For type 0, target must be a DynamicGamesAction, or the cast throws
                // ClassCastException.
                DynamicGamesAction.onActionButtonClick((DynamicGamesAction) target, v);
                break;
            default:
                DynamicVideoAction.onActionClick((DynamicVideoAction) target, v);
                break;
        }

    }
}
