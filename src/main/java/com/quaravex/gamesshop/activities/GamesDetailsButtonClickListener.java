/*
 * Binds a details activity to one of its two static button handlers, so each button gets its own
 * listener instance while the handlers stay static; onClick passes the activity and the clicked
 * view straight through.
 */
package com.quaravex.gamesshop.activities;

import android.view.View;

// Forwards button clicks to one of the details activity's handlers, chosen by index.
public final class GamesDetailsButtonClickListener implements View.OnClickListener {
    /**
     * Only 0 reaches the action handler; every other value, not just 1, reaches the secondary one.
     */
    public final int switching_field;
    public final RenderableGamesDetailsActivity activity;

    public GamesDetailsButtonClickListener(RenderableGamesDetailsActivity this_gamesdetailsactivity, int i) {
        this.switching_field = i;
        this.activity = this_gamesdetailsactivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.switching_field;
        RenderableGamesDetailsActivity renderableGamesDetailsActivity = this.activity;
        switch (i) {
            case 0:
                RenderableGamesDetailsActivity.onActionButtonClicked(renderableGamesDetailsActivity, view);
                return;
            default:
                RenderableGamesDetailsActivity.onSecondaryButtonClicked(renderableGamesDetailsActivity, view);
                return;
        }
    }
}
