/*
 * Dispatches a click by kind. Kind 0 goes to UserManager.onManageIapSubscriptionClick with the
 * stored view cast to Button. Any other kind goes to
 * RenderableCellGridVideoDetails.handleItemClick with the view cast to that cell type.
 */
package com.quaravex.nitro.managers;

import android.view.View;
import android.widget.Button;

import com.quaravex.nitro.templates.RenderableCellGridVideoDetails;

import java.util.HashMap;

public final class GridDetailsClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * Must be a Button for kind 0 and a RenderableCellGridVideoDetails otherwise, or the cast
     * throws on click.
     */
    public final View view;
    public final HashMap data;

    public GridDetailsClickListener(View view, HashMap data, int kind) {
        this.kind = kind;
        this.view = view;
        this.data = data;
    }

    @Override
    public final void onClick(View paramView) {
        switch (kind) {
            case 0:
                UserManager.onManageIapSubscriptionClick((Button) view, data, paramView);
                return;
        }
        RenderableCellGridVideoDetails.handleItemClick(
                (RenderableCellGridVideoDetails) view,
                data,
                paramView
        );
    }
}
