package com.quaravex.gamesshop.activities;

import android.view.KeyEvent;
import android.view.View;

import com.quaravex.gamesshop.templates.DynamicGamesAction;
import com.quaravex.nitro.NitroDialog;
import com.quaravex.nitro.templates.DynamicVideoAction;
import com.quaravex.nitro.templates.RenderableSearchResultsActivity;

// Forwards view clicks to the handler of the captured target, chosen by index.
public final class ClickDispatchListener implements View.OnClickListener {
    public final int switching_field;
    /**
     * Cast on every click according to the index: 0 is the details activity, 1 a games action, 2 a
     * dialog, 3 a video action, and any other value search results. A wrong type fails only when
     * the view is clicked.
     */
    public final KeyEvent.Callback target;

    public ClickDispatchListener(KeyEvent.Callback callback, int i) {
        this.switching_field = i;
        this.target = callback;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.switching_field;
        KeyEvent.Callback obj = this.target;
        switch (i) {
            case 0:
                RenderableGamesDetailsActivity.onBackReleasesButtonClicked((RenderableGamesDetailsActivity) obj, view);
                return;
            case 1:
                DynamicGamesAction.onActionClicked((DynamicGamesAction) obj, view);
                return;
            // The clicked view is ignored, and the dialog is always told that button -1 was
            // pressed.
            case 2: {
                NitroDialog nitroDialog = (NitroDialog) obj;
                int defaultState = NitroDialog.DEFAULT_STATE;
                nitroDialog.onButtonClicked(-1);
                return;
            }
            case 3:
                DynamicVideoAction.onVideoActionClicked((DynamicVideoAction) obj, view);
                return;
            default:
                RenderableSearchResultsActivity.onSearchItemClicked((RenderableSearchResultsActivity) obj, view);
                return;
        }
    }
}
