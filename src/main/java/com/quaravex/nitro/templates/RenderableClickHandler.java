/*
 * Routes a click on a renderable cell to a static handler chosen by an integer kind. It passes the
 * cell, an extra target object, a parameter map and the clicked view.
 */
package com.quaravex.nitro.templates;

import android.net.Uri;
import android.view.View;
import android.widget.Button;

import java.util.HashMap;

public final class RenderableClickHandler implements View.OnClickListener {
    public final int kind;
    public final RenderableConstraintLayout layout;
    public final Object target;
    public final HashMap params;

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        int i = this.kind;
        HashMap url = this.params;
        Object target = this.target;
        RenderableConstraintLayout cell = this.layout;
        switch (i) {
            // Kind 0 needs a RenderableCellMySubscriptions cell with a Button target.
            case 0:
                RenderableCellMySubscriptions.onPackageBuyClicked((RenderableCellMySubscriptions) cell, (Button) target, url, v);
                return;
            // Any other kind needs a RenderableSubscriptionCard cell with a Uri target, and a
            // mismatch throws ClassCastException on click.
            default:
                RenderableSubscriptionCard.onActionUriClick((RenderableSubscriptionCard) cell, (Uri) target, url, v);
                return;
        }
    }

    public RenderableClickHandler(RenderableConstraintLayout renderableConstraintLayout, Object obj, HashMap hashMap, int i) {
        this.kind = i;
        this.layout = renderableConstraintLayout;
        this.target = obj;
        this.params = hashMap;
    }
}
