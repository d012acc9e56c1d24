/*
 * Keeps track of one focused child among the list's items and moves that focus as the list
 * scrolls. While focus handling is enabled and the container is in focus, a scroll that leaves the
 * current child less visible than visibilityPercentageThreshold clears it. When scrolling comes to
 * rest, the first visible child that passes the threshold and accepts focus is handed to
 * onNewFocusCaptured. Capturing container focus runs the same selection at once, and losing it
 * clears the child focus. Visibility is measured from global visible rectangles along the layout
 * manager's scroll axis.
 */
package com.quaravex.nitro.templates.recyclerview

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaravex.nitro.templates.interfaces.Focusable as NitroFocusable
import com.quaravex.nitro.templates.interfaces.FocusableContainer
import app.render.helpers.FocusHelper

class FocusAwareRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs),
    FocusableContainer {
    private var _isInFocus: Boolean = false
    private var _currentViewInFocus: NitroFocusable? = null
    private var _focusHandlingEnabled: Boolean = false
    /**
     * Percentage, 0 to 100, that a child must reach to keep or take focus; lower values let partly
     * hidden children stay focused.
     */
    var visibilityPercentageThreshold: Int = 50

    private fun calculateHorizontalVisibility(
        childRect: Rect, parentVisibleRect: Rect, child: View
    ): Int {
        // Uses the same edge rule as the vertical case, applied to right and left instead of
        // bottom and top.
        val visibleWidth = when {
            childRect.right >= parentVisibleRect.right -> parentVisibleRect.right - childRect.left
            else -> childRect.right - parentVisibleRect.left
        }
        return if (child.width == 0) {
            0
        } else (visibleWidth * 100) / child.width
    }

    private fun calculateVerticalVisibility(
        childRect: Rect, parentVisibleRect: Rect, child: View
    ): Int {
        // Measures from whichever parent edge the child touches: a child clipped at the bottom
        // counts from its top down to the parent's bottom, any other from the parent's top down to
        // its bottom. A 200-pixel child with visible rect 900..1000 in a parent ending at 1000
        // gives 100 pixels, or 50 percent.
        val visibleHeight = when {
            child.height == 0 -> 0
            childRect.bottom >= parentVisibleRect.bottom -> parentVisibleRect.bottom - childRect.top
            else -> childRect.bottom - parentVisibleRect.top
        }
        return if (child.height == 0) {
            0
        } else (visibleHeight * 100) / child.height
    }

    fun calculateVisibilityPercentage(recyclerView: RecyclerView, view: View): Int {
        // With no layout manager every child counts as fully hidden.
        val layoutManager = recyclerView.layoutManager ?: return 0
        val parentVisibleRect = Rect()
        recyclerView.getGlobalVisibleRect(parentVisibleRect)

        val childRect = Rect()
        view.getGlobalVisibleRect(childRect)

        val visibilityPercentage = when {
            layoutManager is LinearLayoutManager -> {
                when {
                    layoutManager.orientation == LinearLayoutManager.VERTICAL -> {
                        calculateVerticalVisibility(childRect, parentVisibleRect, view)
                    }

                    else -> calculateHorizontalVisibility(childRect, parentVisibleRect, view)
                }
            }
            // Support for other types of RecyclerView.LayoutManager.
            else -> calculateVerticalVisibility(childRect, parentVisibleRect, view)
        }

        // A child inside the parent that touches neither edge is over-counted; rect 400..600 of a
        // 200-pixel child in a parent starting at 0 gives 600 pixels, or 300 percent, so the
        // result is capped at 100.
        return if (visibilityPercentage > 100) 100 else visibilityPercentage
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)

        if (isFocusHandlingEnabled && isInFocus) {
            // The focused item is cast to View, so a focusable that is not a View throws here.
            getCurrentViewInFocus()?.let { currentViewInFocus ->
                val visibilityPercentage =
                    calculateVisibilityPercentage(this, currentViewInFocus as View)

                if (visibilityPercentage < visibilityPercentageThreshold) {
                    onNewFocusCaptured(null)
                }
            }
        }
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)

        // New focus is picked only once scrolling stops, so fling frames can clear focus in
        // onScrolled but never pick a new child.
        if (isFocusHandlingEnabled && isInFocus && state == SCROLL_STATE_IDLE) {
            updateViewsFocus()
        }
    }

    override fun onCapturedFocus() {
        setInFocus(true)
        updateViewsFocus()
    }

    override fun onLostFocus() {
        setInFocus(false)
        onNewFocusCaptured(null)
    }

    fun updateViewsFocus() {
        val layoutManager = layoutManager

        // Drops the current child first if it fell below the threshold, so a scan that then finds
        // nothing leaves no stale focus.
        getCurrentViewInFocus()?.let { currentViewInFocus ->
            val visibilityPercentage =
                calculateVisibilityPercentage(this, currentViewInFocus as View)

            if (visibilityPercentage < visibilityPercentageThreshold) {
                onNewFocusCaptured(null)
            }
        }

        // The scan needs LinearLayoutManager's visible-position lookup; with any other manager the
        // method ends after the check above.
        if (layoutManager !is LinearLayoutManager) return
        
        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()

        // At the bottom of the list the scan runs from last to first, so the lowest sufficiently
        // visible child wins over the topmost.
        val shouldReverse = !canScrollVertically(1)

        (first..last).let { if (shouldReverse) it.reversed() else it.toList() }.any { index ->
            val cell = layoutManager.findViewByPosition(index) ?: return@any false

            val visibilityPercentage = calculateVisibilityPercentage(this, cell)

            if (visibilityPercentage < visibilityPercentageThreshold) return@any false

            if (cell is NitroFocusable) {
                if (!cell.isFocusHandlingEnabled) return@any false

                onNewFocusCaptured(cell)
                // This return leaves updateViewsFocus entirely at the first match; cells that are
                // too hidden, not focusable or disabled make any move on.
                return
            }

            false
        }
    }

    override fun onNewFocusCaptured(focusable: NitroFocusable?) {
        FocusHelper.handleFocusChangeCapture(this, focusable)
    }

    /**
     * _currentViewInFocus changes only through setCurrentViewInFocus, which nothing in this class
     * calls directly.
     */
    override fun getCurrentViewInFocus(): NitroFocusable? {
        return _currentViewInFocus
    }

    override fun setCurrentViewInFocus(focusable: NitroFocusable?) {
        _currentViewInFocus = focusable
    }

    override fun setFocusHandlingEnabled(state: Boolean) {
        _focusHandlingEnabled = state
    }

    override fun isFocusHandlingEnabled(): Boolean {
        // A flag set to true still reads false while the view is not VISIBLE, which stops both
        // scroll callbacks from moving focus.
        return _focusHandlingEnabled && visibility == View.VISIBLE
    }

    override fun isInFocus(): Boolean {
        return _isInFocus
    }

    override fun setInFocus(state: Boolean) {
        _isInFocus = state
    }

}
