package com.quaravex.nitro.tools

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.OrientationHelper

class PageSnapHelper : LinearSnapHelper() {
    var verticalHelper: OrientationHelper? = null
    var horizontalHelper: OrientationHelper? = null

    // Snaps to the first visible item when at least half of it is shown, otherwise to the next one;
    // no snapping once the last item is completely visible.
    fun findStartView(layoutManager: RecyclerView.LayoutManager, helper: OrientationHelper?): View? {
        // Only LinearLayoutManager offers the visible-position queries used here; other managers
        // get the base snap view.
        if (layoutManager is LinearLayoutManager) {
            val firstVisibleItemPos = layoutManager.findFirstVisibleItemPosition()
            // Once the last item is fully visible, no snap view is returned, so scrolling stops
            // wherever it ends.
            val isLastItem = layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.itemCount - 1
            if (firstVisibleItemPos == RecyclerView.NO_POSITION || isLastItem) {
                return null
            }
            val firstChild = layoutManager.findViewByPosition(firstVisibleItemPos)
            // Both checks must hold for this child to be the target. For example, if
            // getDecoratedMeasurement() gives 300, getDecoratedEnd() must be at least 150 and above zero.
            return if (helper!!.getDecoratedEnd(firstChild) >= helper.getDecoratedMeasurement(firstChild) / 2 && helper.getDecoratedEnd(
                    firstChild
                ) > 0
            ) {
                firstChild
            } else if (layoutManager.findLastCompletelyVisibleItemPosition() != layoutManager.itemCount - 1) {
                // This may be null when the next position is not laid out.
                layoutManager.findViewByPosition(firstVisibleItemPos + 1)
            } else {
                null
            }
        }
        return super.findSnapView(layoutManager) ?: return null
    }

    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        super.attachToRecyclerView(recyclerView)
    }

    /**
     * The result is {dx, dy}, and an axis the manager cannot scroll gets 0. If getDecoratedStart() gives 420
     * and getStartAfterPadding() gives 20, the list moves 400 on that axis.
     */
    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray? {
        val out = IntArray(2)
        out[0] = if (layoutManager.canScrollHorizontally()) {
            getHorizontalHelper(layoutManager)!!.getDecoratedStart(targetView) - getHorizontalHelper(layoutManager)!!.getStartAfterPadding()
        } else {
            0
        }
        out[1] = if (layoutManager.canScrollVertically()) {
            getVerticalHelper(layoutManager)!!.getDecoratedStart(targetView) - getVerticalHelper(layoutManager)!!.getStartAfterPadding()
        } else {
            0
        }
        return out
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        return if (layoutManager is LinearLayoutManager) {
            if (layoutManager.canScrollHorizontally()) {
                findStartView(
                    layoutManager,
                    helper = getHorizontalHelper(layoutManager)
                )
            } else {
                findStartView(
                    layoutManager,
                    helper = getVerticalHelper(layoutManager)
                )
            }
        } else super.findSnapView(layoutManager)
    }

    /**
     * The helper is created on first use and then reused, so a later call with another layout
     * manager still gets the one built for the first.
     */
    fun getHorizontalHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper? {
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager)
        }
        return horizontalHelper
    }

    fun getVerticalHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper? {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager)
        }
        return verticalHelper
    }
}
