/*
 * Routes clicks to one of two static handlers on a games-details activity. Selector 0 goes to the
 * editing-rating submit handler, and any other value goes to the marketing subscribe handler.
 */
package com.quaravex.gamesshop.activities;

import android.view.View;

public final class GamesDetailsClickListener implements View.OnClickListener {
    public final int selector;
    public final RenderableGamesDetailsActivity activity;

    public GamesDetailsClickListener(RenderableGamesDetailsActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.selector) {
            case 0:
                // Both handlers receive the activity and the clicked View, so one listener class
                // can serve both views.
                RenderableGamesDetailsActivity.onEditingRatingSubmitClicked(this.activity, view);
                return;
            default:
                RenderableGamesDetailsActivity.onMarketingSubscribeClicked(this.activity, view);
                return;
        }
    }
}
