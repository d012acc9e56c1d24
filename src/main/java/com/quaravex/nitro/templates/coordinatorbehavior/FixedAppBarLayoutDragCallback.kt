package com.quaravex.nitro.templates.coordinatorbehavior

import com.google.android.material.appbar.AppBarLayout

/**
 * FixedAppBarLayoutDragCallback
 *
 * Purpose      : Drag callback that keeps the appbarlayout from being dragged
 */
class FixedAppBarLayoutDragCallback : AppBarLayout.Behavior.DragCallback() {
    /**
     * Returns false for every app bar, so whichever behavior uses this callback never drags on
     * direct touch.
     */
    override fun canDrag(appBarLayout: AppBarLayout): Boolean {
        return false
    }

}
