/*
 * Dispatches a button click by kind: 0 to UserManager.onManageIapSubscriptionTap, 1 to
 * RenderableCellActionButtonRight.dispatchButtonClick, and any other kind to an inline retry that
 * clears a failure view and reruns a refresh.
 */
package com.quaravex.nitro.managers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quaravex.nitro.templates.RenderableCellActionButtonRight;
import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

import java.util.HashMap;

public final class ButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final View view;
    /**
     * Its type depends on kind: a HashMap for 0 and 1, a Runnable for the retry path.
     */
    public final Object data;

    public ButtonClickListener(View view, int kind, Object data) {
        this.kind = kind;
        this.view = view;
        this.data = data;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                UserManager.onManageIapSubscriptionTap(
                        (Button) view,
                        (HashMap) data,
                        v
                );
                return;
            case 1:
                RenderableCellActionButtonRight.dispatchButtonClick(
                        (RenderableCellActionButtonRight) view,
                        (HashMap) data,
                        v
                );
                return;
            default:
                // Remove the refresh-failed view before retrying
                ViewGroup vg = (ViewGroup) view;
                Runnable refreshRunnable = (Runnable) data;
                // Reading a static field of Utils makes sure the class is initialized
                View emptyView = vg.findViewById(R.id.refresh_failed_view);
                // The failure view may not be present, for example after an earlier tap removed
                // it. Removal is then skipped, while the refresh still runs.
                if (emptyView != null) {
                    vg.removeView(emptyView);
                }
                refreshRunnable.run();
        }
    }

}
