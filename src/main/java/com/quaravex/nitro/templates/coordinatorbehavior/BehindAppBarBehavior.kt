package com.quaravex.nitro.templates.coordinatorbehavior

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.appbar.AppBarLayout

/**
 * BehindAppBarBehavior
 *
 * Purpose      : AppBarLayout behavior that cannot be dragged and leaves vertical pre-scroll unconsumed
 */

class BehindAppBarBehavior : AppBarLayout.Behavior {
    /**
     * Default constructor
     */
    constructor() : super()

    /**
     * Same (Context, AttributeSet) constructor used for XML-declared behaviors; here the context
     * may be null.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    init {
        setDragCallback(object : DragCallback() {
            override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                return false
            }
        })
    }

    /**
     * Lets the app bar handle the pre-scroll, then reports no vertical scroll as consumed.
     */
    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: AppBarLayout,
                                   target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        // Super runs first so the app bar still offsets by dy. Zeroing consumed[1] afterwards lets
        // the target scroll the same full dy as well.
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)

        // Hand the whole vertical scroll on to the target
        consumed[1] = 0;
    }
}
