/*
 * Builds the carousel's page indicator views. Each gets a fresh view id and ConstraintLayout
 * params that pin it to the parent's bottom, with sizes taken from the page_indicator_height
 * dimension. createPageIndicator picks the circle or the line variant by type.
 */
package com.quaravex.nitro.templates.carousel;

import android.content.Context;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import de.o2.android.app.games.R;

public final class PageIndicatorFactory {
    /**
     * The circle variant wraps its height and uses the same dimension twice: as a bottom margin
     * and as top padding. This lifts its content that far above the parent's bottom edge and adds
     * the same space above it.
     */
    public static PageIndicator createCirclePageIndicator(Context context) {
        LoopingCirclePageIndicator indicator = new LoopingCirclePageIndicator(context);
        indicator.setId(View.generateViewId());
        // getDimension returns pixels as a float, and the cast drops the fraction.
        int pageIndicatorHeight = (int) context.getResources().getDimension(R.dimen.page_indicator_height);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomMargin = pageIndicatorHeight;
        indicator.setLayoutParams(layoutParams);
        indicator.setPaddingRelative(0, pageIndicatorHeight, 0, 0);

        return indicator;
    }

    public static PageIndicator createLinePageIndicator(Context context) {
        LoopingLinePageIndicator indicator = new LoopingLinePageIndicator(context);
        indicator.setId(View.generateViewId());
        int pageIndicatorHeight = (int) context.getResources().getDimension(R.dimen.page_indicator_height);
        // The line variant has a fixed height of one indicator dimension. It is constrained below
        // view_pager and to the parent's bottom, so it sits between the pager and the bottom edge.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, pageIndicatorHeight);
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToBottom = R.id.view_pager;
        layoutParams.height = pageIndicatorHeight;
        indicator.setLayoutParams(layoutParams);

        // Accent marks the selected page, indicatorUnselected marks the others, and the background
        // is white.
        indicator.setSelectedColor(context.getResources().getColor(R.color.colorAccent));
        indicator.setUnselectedColor(context.getResources().getColor(R.color.indicatorUnselected));
        indicator.setBackgroundColor(context.getResources().getColor(R.color.white));
        return indicator;
    }

    public static PageIndicator createPageIndicator(PageIndicator.IndicatorType indicatorType, Context context) {
        switch (indicatorType) {
            case LINE:
                return PageIndicatorFactory.createLinePageIndicator(context);
            case CIRCLE:
                return PageIndicatorFactory.createCirclePageIndicator(context);
            // Any type other than LINE or CIRCLE falls back to the line indicator.
            default:
                return PageIndicatorFactory.createLinePageIndicator(context);
        }
    }
}
