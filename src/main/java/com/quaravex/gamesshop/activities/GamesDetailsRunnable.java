/*
 * Lets a details activity post one of its two static tasks as a Runnable, carrying the activity in
 * the instance because the task methods are static.
 */
package com.quaravex.gamesshop.activities;

// Runs one of the details activity's scheduled tasks, chosen by index.
public final class GamesDetailsRunnable implements Runnable {
    /**
     * 0 runs the scheduled task; any other value runs the follow-up.
     */
    public final int switching_field;
    /**
     * Kept as a strong reference until the runnable itself is dropped.
     */
    public final RenderableGamesDetailsActivity activity;

    public GamesDetailsRunnable(RenderableGamesDetailsActivity this_gamesdetailsactivity, int i) {
        this.switching_field = i;
        this.activity = this_gamesdetailsactivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.switching_field;
        RenderableGamesDetailsActivity renderableGamesDetailsActivity = this.activity;
        switch (i) {
            case 0:
                RenderableGamesDetailsActivity.runScheduledTask(renderableGamesDetailsActivity);
                return;
            default:
                RenderableGamesDetailsActivity.runScheduledFollowUp(renderableGamesDetailsActivity);
                return;
        }
    }
}
