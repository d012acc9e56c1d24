/*
 * ViewPager subclass for infinite mode: it keeps every programmatic selection at or after a
 * minimum position and swallows swipes back from that position. Both checks read the fields set
 * through setIsInfinite and setMinimumPosition, so those should be set before items are selected.
 * setScrollDuration uses reflection on ViewPager's private fields to swap in a scroller with a
 * fixed duration.
 */
package com.quaravex.nitro.templates.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

import app.codec.CodecHelper;

/**
 * The carousel's pager. In infinite mode it never goes back before the minimum position, and the
 * page change animation can be given a fixed duration.
 */
public class RenderableCarouselViewPager extends ViewPager {
    private boolean mIsInfinite = false;
    private int mMinimumPosition = 0;
    /**
     * X of the last ACTION_DOWN. The intercept and touch paths share it to work out the swipe
     * direction.
     */
    private float mDownX;

    public RenderableCarouselViewPager(Context context) {
        super(context);
    }

    public RenderableCarouselViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsInfinite(boolean isInfinite) {
        mIsInfinite = isInfinite;
    }

    public void setMinimumPosition(int minimumPosition) {
        mMinimumPosition = minimumPosition;
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(clamp(item));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(clamp(item), smoothScroll);
    }

    private int clamp(int item) {
        // Example: infinite with minimum 5, item 3 becomes 5 and item 7 stays 7. When not
        // infinite, every item passes through unchanged.
        return mIsInfinite && item < mMinimumPosition ? mMinimumPosition : item;
    }

    /**
     * At the minimum position a swipe towards earlier pages is not handed to the pager.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (blocksBackSwipe(ev)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (blocksBackSwipe(ev)) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    private boolean blocksBackSwipe(MotionEvent ev) {
        // A down event is only recorded, never blocked, so the pager still sees the start of every
        // gesture.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            return false;
        }
        // Only move events at or before the minimum position can be blocked; up and cancel events
        // always reach the pager.
        if (!mIsInfinite || getCurrentItem() > mMinimumPosition || ev.getActionMasked() != MotionEvent.ACTION_MOVE) {
            return false;
        }
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        float dx = ev.getX() - mDownX;
        // In a left-to-right layout, a finger moving right (positive dx) pulls the previous page
        // in; right-to-left reverses the sign.
        return rtl ? dx < 0 : dx > 0;
    }

    /**
     * Replaces the pager's scroller with one whose animations last the given number of
     * milliseconds.
     */
    public void setScrollDuration(int duration) {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            // sInterpolator is a static field, which is why it is read with get(null) below.
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            scroller.set(this, new FixedDurationScroller(getContext(), (Interpolator) interpolator.get(null), duration));
        } catch (Exception e) {
            // On failure the pager keeps its own scroller and its default timing.
            CodecHelper.logErrorWithThrowable("Could not set the carousel scroll duration", e);
        }
    }

    private static class FixedDurationScroller extends Scroller {
        private final int mDuration;

        FixedDurationScroller(Context context, Interpolator interpolator, int duration) {
            super(context, interpolator);
            mDuration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The duration passed in is ignored in favour of the fixed one, so every scroll,
            // including those the pager starts itself, takes the same time.
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }
}
