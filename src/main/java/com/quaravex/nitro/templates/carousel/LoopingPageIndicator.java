/*
 * Custom view that tracks a pager's selected position and hands subclasses a page count and a
 * selected index to paint. Once setViewPager has registered the listener, the pager pushes
 * positions in through onPageSelected. The infinity-mode setters only store a value and request a
 * redraw, so they can be called in any order. Outside infinity mode, each draw reads the pager's
 * current adapter again, so an adapter change shows up on the next redraw.
 */
package com.quaravex.nitro.templates.carousel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Common part of the looping indicators: follows the bound pager and maps its position to the
 * shown page. Finite pagers loop over the real item count (see IndexConverter); in infinity mode
 * the page is counted from the minimum position and capped at the last of the shown pages.
 */
abstract class LoopingPageIndicator extends View implements PageIndicator, ViewPager.OnPageChangeListener {
    protected final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Null until setViewPager binds a pager. While it is null the page count is zero, unless
     * infinity mode is on.
     */
    private ViewPager viewPager;
    private boolean infinity = false;
    private int infinityPagesAmount = 0;
    private int minimumPosition = 0;
    /**
     * The raw pager position last seen, not a page index; getSelectedPage converts it.
     */
    private int currentPosition = 0;

    LoopingPageIndicator(Context context, int selectedColor, int unselectedColor) {
        super(context);
        selectedPaint.setColor(selectedColor);
        unselectedPaint.setColor(unselectedColor);
    }

    public void setSelectedColor(int color) {
        selectedPaint.setColor(color);
        invalidate();
    }

    public void setUnselectedColor(int color) {
        unselectedPaint.setColor(color);
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        // Detaches from the previous pager first, so that pager no longer moves this indicator.
        // Passing null just unbinds.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
            // Reads the pager's current item now, because onPageSelected only fires on later
            // changes.
            currentPosition = viewPager.getCurrentItem();
        }
        invalidate();
    }

    @Override
    public void setCurrentItem(int position) {
        // Needs a bound pager. Without one the call throws instead of only moving the dots.
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        viewPager.setCurrentItem(position);
        currentPosition = position;
        invalidate();
    }

    @Override
    public void setInfinity(boolean infinity) {
        this.infinity = infinity;
        invalidate();
    }

    @Override
    public void setInfinityPagesAmount(int amount) {
        this.infinityPagesAmount = amount;
        invalidate();
    }

    @Override
    public void setMinimumPosition(int position) {
        this.minimumPosition = position;
        invalidate();
    }

    @Override
    public int getMinimumPosition() {
        return minimumPosition;
    }

    /**
     * Number of pages shown.
     */
    protected int getPageCount() {
        // In infinity mode the count is the configured amount and the adapter is not consulted, so
        // a count exists even with no pager bound.
        if (infinity) {
            return infinityPagesAmount;
        }
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        // A looping adapter reports more pages than it has items, so its real count is used
        // instead of getCount.
        return adapter instanceof LoopingPagerAdapter ? ((LoopingPagerAdapter) adapter).getRealCount() : adapter.getCount();
    }

    /**
     * Index of the shown page that is selected.
     */
    protected int getSelectedPage() {
        int count = getPageCount();
        if (count <= 0) {
            return 0;
        }
        if (infinity) {
            // Example: with minimum 10, three pages and position 14, this gives min(4, 2) = 2, the
            // last dot. A position before the minimum gives 0.
            return Math.max(0, Math.min(currentPosition - minimumPosition, count - 1));
        }
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter instanceof LoopingPagerAdapter) {
            return IndexConverter.indexFromPosition(currentPosition, count);
        }
        // For a plain adapter the position is clamped into 0..count-1.
        return Math.max(0, Math.min(currentPosition, count - 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        // Nothing is drawn when there are no pages, so subclasses never divide by a zero count.
        if (count <= 0) {
            return;
        }
        drawPages(canvas, count, getSelectedPage());
    }

    protected abstract void drawPages(Canvas canvas, int count, int selected);

    /**
     * Scroll progress is ignored; the selection changes only when the pager reports a newly
     * selected page.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
