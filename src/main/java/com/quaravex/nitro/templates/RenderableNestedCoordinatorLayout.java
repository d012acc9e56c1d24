/*
 * Acts both as a nested scrolling parent for its own children and as a nested scrolling child of
 * an outer parent, with the child side kept in mChildHelper. A scroll start goes to this layout's
 * behaviors and to the outer parent. Before a child scrolls, the outer parent takes its share
 * first and the behaviors get the rest. After the child scrolls, the behaviors take their share
 * first and the outer parent gets the rest. A stop ends both sides.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.NestedScrollingChild3;
import androidx.core.view.NestedScrollingChildHelper;

/**
 * A CoordinatorLayout that can sit inside another scrolling parent: the nested scrolls its
 * children start are handled here first and then passed on to the parent, so an inner list and
 * the outer coordinator scroll together.
 */
public class RenderableNestedCoordinatorLayout extends CoordinatorLayout implements NestedScrollingChild3 {
    /**
     * Holds which outer parent accepted the nested scroll for each scroll type; the dispatch calls
     * below reach a parent only after startNestedScroll has succeeded for that type.
     */
    private final NestedScrollingChildHelper mChildHelper = new NestedScrollingChildHelper(this);

    public RenderableNestedCoordinatorLayout(@NonNull Context context) {
        this(context, null);
    }

    public RenderableNestedCoordinatorLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The helper only looks for an outer parent while nested scrolling is enabled, so without
        // this nothing would be passed up.
        setNestedScrollingEnabled(true);
    }

    public RenderableNestedCoordinatorLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        // Both results are computed before the OR so the outer parent is always asked to start,
        // even when the behaviors already accept.
        boolean handledHere = super.onStartNestedScroll(child, target, axes, type);
        boolean handledByParent = startNestedScroll(axes, type);
        return handledHere || handledByParent;
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // Example: dy=30, outer parent consumes 10, behaviors get 20 and consume 5, so
        // consumed[1]=15 and the child scrolls the remaining 15.
        int[] parentConsumed = new int[2];
        dispatchNestedPreScroll(dx, dy, parentConsumed, null, type);
        int[] ownConsumed = new int[2];
        super.onNestedPreScroll(target, dx - parentConsumed[0], dy - parentConsumed[1], ownConsumed, type);
        consumed[0] = parentConsumed[0] + ownConsumed[0];
        consumed[1] = parentConsumed[1] + ownConsumed[1];
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, @NonNull int[] consumed) {
        // The consumed array may already hold values, so the difference after super isolates what
        // the behaviors took here.
        int consumedXBefore = consumed[0];
        int consumedYBefore = consumed[1];
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);
        int ownConsumedX = consumed[0] - consumedXBefore;
        int ownConsumedY = consumed[1] - consumedYBefore;
        // Example: dyUnconsumed=40 and the behaviors consume 25, so the parent sees dyConsumed+25
        // consumed and 15 unconsumed.
        dispatchNestedScroll(dxConsumed + ownConsumedX, dyConsumed + ownConsumedY,
                dxUnconsumed - ownConsumedX, dyUnconsumed - ownConsumedY, null, type, consumed);
    }

    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {
        super.onStopNestedScroll(target, type);
        // Behaviors are stopped first, then the helper ends the nested scroll with the outer
        // parent for this type.
        stopNestedScroll(type);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        super.setNestedScrollingEnabled(enabled);
        // The View constructor may call this before the helper field is set.
        if (mChildHelper != null) {
            mChildHelper.setNestedScrollingEnabled(enabled);
        }
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        // While the superclass constructor runs, field initializers have not run yet, so this
        // falls back to the View's own flag.
        return mChildHelper != null ? mChildHelper.isNestedScrollingEnabled() : super.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes, int type) {
        return mChildHelper.startNestedScroll(axes, type);
    }

    @Override
    public void stopNestedScroll(int type) {
        mChildHelper.stopNestedScroll(type);
    }

    @Override
    public boolean hasNestedScrollingParent(int type) {
        return mChildHelper.hasNestedScrollingParent(type);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, @Nullable int[] offsetInWindow, int type) {
        return mChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type);
    }

    @Override
    public void dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, @Nullable int[] offsetInWindow, int type, @NonNull int[] consumed) {
        mChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type, consumed);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, @Nullable int[] consumed, @Nullable int[] offsetInWindow, int type) {
        return mChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type);
    }
}
