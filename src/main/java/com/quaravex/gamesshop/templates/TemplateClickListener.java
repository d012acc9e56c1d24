package com.quaravex.gamesshop.templates;

import android.view.View;

import com.quaravex.nitro.templates.RenderableSubscriptionCard;

/**
 * Every type treats target as a RenderableSubscriptionCard (type 3 is the one in use). A target
 * of the wrong class throws ClassCastException on click.
 */
public final class TemplateClickListener implements View.OnClickListener {

    public final int type;
    public final Object target;

    public TemplateClickListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch(type){
            default:
                RenderableSubscriptionCard.onSubscribeDialogClick(((RenderableSubscriptionCard) this.target), view);
        }

    }

}
