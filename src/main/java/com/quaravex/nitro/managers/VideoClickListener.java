/*
 * Dispatches a click on a grid video cell by kind. Kind 0 goes to
 * UserManager.onCancelSubscriptionClick with the view as a Button. Any other kind goes to
 * RenderableCellGridVideo.handleFavouriteClick with the view as that cell.
 */
package com.quaravex.nitro.managers;

import android.view.View;
import android.widget.Button;

import com.quaravex.nitro.templates.RenderableCellGridVideo;

import java.util.HashMap;

public final class VideoClickListener implements View.OnClickListener {
    public final int kind;
    public final View view;
    public final HashMap data;

    public VideoClickListener(View view, HashMap data, int kind) {
        this.kind = kind;
        this.view = view;
        this.data = data;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                UserManager.onCancelSubscriptionClick((Button) view, data, v);
                // Keeps kind 0 from also reaching the favourite handler.
                return;
        }
        RenderableCellGridVideo.handleFavouriteClick((RenderableCellGridVideo) view, data, v);
    }
}
