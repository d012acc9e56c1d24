/*
 * Uses the same pattern as GamesDetailsButtonClickListener, but for non-button views: it pairs a
 * details activity with one of two static view-click handlers and forwards the activity and the
 * clicked view.
 */
package com.quaravex.gamesshop.activities;

import android.view.View;

// Forwards view clicks to one of the details activity's handlers, chosen by index.
public final class GamesDetailsViewClickListener implements View.OnClickListener {
    /**
     * 0 selects the details-view handler; all other values select the secondary-view handler.
     */
    public final int switching_field;
    /**
     * The listener keeps this activity reachable for as long as a view holds the listener.
     */
    public final RenderableGamesDetailsActivity activity;

    public GamesDetailsViewClickListener(RenderableGamesDetailsActivity this_gamesdetailsactivity, int i) {
        this.switching_field = i;
        this.activity = this_gamesdetailsactivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.switching_field;
        RenderableGamesDetailsActivity renderableGamesDetailsActivity = this.activity;
        switch (i) {
            case 0:
                RenderableGamesDetailsActivity.onDetailsViewClicked(renderableGamesDetailsActivity, view);
                return;
            default:
                RenderableGamesDetailsActivity.onSecondaryViewClicked(renderableGamesDetailsActivity, view);
                return;
        }
    }
}
