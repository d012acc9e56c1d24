package com.quaravex.nitro.templates.carousel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * The width is split into one segment per page; the selected segment is drawn in the selected
 * colour, the others in the unselected colour.
 */
public class LoopingLinePageIndicator extends LoopingPageIndicator {

    public LoopingLinePageIndicator(Context context) {
        super(context, Color.DKGRAY, Color.LTGRAY);
    }

    @Override
    protected void drawPages(Canvas canvas, int count, int selected) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float segment = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        for (int i = 0; i < count; i++) {
            canvas.drawRect(left + i * segment, top, left + (i + 1) * segment, bottom, i == selected ? selectedPaint : unselectedPaint);
        }
    }
}
