/*
 * Forwards a click on a constraint-layout cell, together with a parameter map, to one of two
 * static handlers. The handler is picked by an integer kind fixed at construction.
 */
package com.quaravex.nitro.templates;

import android.view.View;

import java.util.HashMap;

public final class TabClickListener implements View.OnClickListener {
    public final int kind;
    public final RenderableConstraintLayout layout;
    public final HashMap params;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = kind;
        HashMap params = this.params;
        RenderableConstraintLayout cell = this.layout;
        switch (i) {
            case 0:
                RenderableEmptyCategoryView.onActionClick((RenderableEmptyCategoryView) cell, params, view);
                return;
            // Every kind except 0 treats the layout as a RenderableTabsHeaderView, so passing any
            // other subclass throws ClassCastException when clicked.
            default:
                RenderableTabsHeaderView.handleLeftButtonClick((RenderableTabsHeaderView) cell, params, view);
                return;
        }
    }

    public TabClickListener(RenderableConstraintLayout renderableConstraintLayout, HashMap map, int i) {
        this.kind = i;
        this.layout = renderableConstraintLayout;
        this.params = map;
    }
}
