/*
 * One click-listener class serves four kinds of target. The kind, fixed at construction, decides
 * how target is cast and which handler gets the clicked view. Kind 0 passes the view and the
 * target, as a Refreshable, to FlavorDelegate.onBackClicked. Kinds 1 and 2 call a games or video
 * action's button handler, and any other value calls the carousel's button handler.
 */
package com.quaravex.gamesshop.managers;

import android.view.View;

import com.quaravex.gamesshop.templates.DynamicGamesAction;
import com.quaravex.nitro.interfaces.Refreshable;
import com.quaravex.nitro.templates.DynamicVideoAction;
import com.quaravex.nitro.templates.carousel.RenderableCarousel;

public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    /**
     * The target's type must match kind, because onClick casts it unchecked and a mismatch throws
     * ClassCastException at click time.
     */
    public ClickDispatcher(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                FlavorDelegate.onBackClicked((Refreshable) obj, view);
                return;
            case 1:
                ((DynamicGamesAction) obj).onActionButtonClick(view);
                return;
            case 2:
                ((DynamicVideoAction) obj).onActionButtonClick(view);
                return;
            default:
                ((RenderableCarousel) obj).handleButtonClick(view);
                return;
        }
    }
}
