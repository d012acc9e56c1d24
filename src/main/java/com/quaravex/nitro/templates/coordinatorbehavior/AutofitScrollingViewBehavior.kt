/*
 * Installs, in the init block both constructors run, a drag callback that always refuses, and
 * gates each nested scroll start on the public shouldScroll flag. Scroll views and RecyclerView
 * answer from their own scroll range, and other targets fall back to AppBarLayout.Behavior.
 */
package com.quaravex.nitro.templates.coordinatorbehavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ScrollView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout

/**
 * AutofitScrollingViewBehavior
 *
 * Purpose      : AppBarLayout behavior that cannot be dragged and only starts nested scrolling
 *                when scrolling is enabled and a scrolling target can actually scroll vertically
 */
class AutofitScrollingViewBehavior : AppBarLayout.Behavior {
    /**
     * Default constructor
     */
    constructor() : super()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {

        setDragCallback(object : DragCallback() {
            override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                return false
            }
        })
    }

    /**
     * Checked at each nested scroll start; false makes the app bar ignore new scrolls without
     * ending one already running.
     */
    var shouldScroll = true

    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: AppBarLayout, directTargetChild: View, target: View, axes: Int, type: Int): Boolean {
        return if (shouldScroll) {
            // Directions 1 and -1 test for room downward and upward, so content that fits its
            // viewport returns false.
            when (target) {
                is NestedScrollView, is ScrollView, is RecyclerView -> target.canScrollVertically(1) || target.canScrollVertically(-1)
                else -> super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type)
            }


        } else false
    }
}
