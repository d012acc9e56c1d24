package com.quaravex.gamesshop.templates;

import android.view.View;

import com.quaravex.nitro.templates.DynamicVideoAction;
import com.quaravex.nitro.templates.RenderableHeaderList;
import com.quaravex.nitro.templates.RenderableSubscriptionCard;
import com.quaravex.nitro.tutorial.TutorialDialogFragment;

/**
 * type selects both the handler and the cast applied to target. 0 means DynamicGamesAction, 1
 * DynamicVideoAction, 2 RenderableHeaderList, 3 RenderableSubscriptionCard, and anything else
 * TutorialDialogFragment. A target of the wrong class throws ClassCastException on click.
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
            case 0:
                DynamicGamesAction.onActionButtonClick(((DynamicGamesAction)this.target), view);
                break;
            case 1:
                DynamicVideoAction.onActionClick(((DynamicVideoAction)this.target), view);
                break;
            case 2:
                RenderableHeaderList.moreClick((RenderableHeaderList) target, view);
                break;
            case 3:
                RenderableSubscriptionCard.onSubscribeDialogClick(((RenderableSubscriptionCard) this.target), view);
                break;
            default:
                TutorialDialogFragment.onPreviousButtonClicked(((TutorialDialogFragment) this.target), view);
        }

    }

}
