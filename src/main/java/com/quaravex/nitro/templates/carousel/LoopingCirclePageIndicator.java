/*
 * Draws one filled circle per page in a row centred inside the padding, and measures itself to
 * just fit that row. Radius and gap are fixed in dp and converted to pixels once, at construction.
 * The base class supplies the page count, the selected index and both paints.
 */
package com.quaravex.nitro.templates.carousel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * One dot per page, centred horizontally; the selected dot is filled white, the others are
 * translucent.
 */
public class LoopingCirclePageIndicator extends LoopingPageIndicator {
    private final float radius;
    private final float spacing;

    public LoopingCirclePageIndicator(Context context) {
        super(context, Color.WHITE, Color.argb(0x80, 0xFF, 0xFF, 0xFF));
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2 the radius is 6 px and the gap between circles is 12 px.
        radius = 3 * density;
        spacing = 6 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Example at density 2 with 5 pages: 5·12 + 4·12 = 108 px plus padding. With no pages the
        // gap term is clamped at zero, so only the padding remains.
        int width = (int) Math.ceil(count * 2 * radius + Math.max(0, count - 1) * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void drawPages(Canvas canvas, int count, int selected) {
        float step = 2 * radius + spacing;
        float totalWidth = count * 2 * radius + (count - 1) * spacing;
        // Centres the row. With a content width of 200 px and a 108 px row there are 46 px of
        // slack on each side; the radius is then added because drawCircle takes a centre, not a
        // left edge.
        float startX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - totalWidth) / 2 + radius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * step, cy, radius, i == selected ? selectedPaint : unselectedPaint);
        }
    }
}
