package com.quaravex.nitro.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * This custom view pager adjust the viewpager to be able to fit into a parents view = wrap content
 * setSwipeable is used for enable/disabling swiping between the pages~tabs
 **/
public class CustomViewPager extends ViewPager {

    boolean mSwipable = true;

    public CustomViewPager(@NonNull Context context) {
        super(context);
    }

    public CustomViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With swiping off, neither this nor onTouchEvent handles touches, so dragging does not change
     * the page. setCurrentItem still does.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mSwipable) {
            return super.onInterceptTouchEvent(event);

        }

        return false;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only UNSPECIFIED and AT_MOST heights are recomputed. EXACTLY specs pass straight to the
        // last super call.
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        // Unspecified means that the ViewPager is in a ScrollView view (wrap_content)
        // EXACTLY is used when layout_height is set to match_parent or a dp size value
        if (mode == MeasureSpec.UNSPECIFIED || mode == MeasureSpec.AT_MOST) {
            // First pass with the incoming spec. Its result is overwritten by the final super
            // call.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // start from zero so the pager wraps its tallest child
            // The start value is zero. A child replaces it only if it is taller.
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // An UNSPECIFIED height lets each child report its full natural height.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int checkHeight = child.getMeasuredHeight();
                if (checkHeight > height) {
                    height = checkHeight; // height of the largest child will be used
                }
            }
            // EXACTLY fixes the pager at the chosen height for the final measure.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mSwipable) {
            return super.onTouchEvent(event);

        }

        return false;
    }

    public void setSwipeable(boolean enabled) {
        this.mSwipable = enabled;
    }
}
