/*
 * Gives RecyclerView children spacing offsets that depend on the layout manager. Grid items get
 * per-column left and right insets that add up to an even gap between neighbours, optionally also
 * at the outer edges, plus a top inset. Linear items get one leading inset. Items in the first
 * skipSpacingStart or last skipSpacingEnd positions, or whose adapter item asks to skip spacing,
 * get none.
 */
package com.quaravex.nitro.templates.recyclerview

import android.graphics.Rect
import android.view.View
import androidx.core.text.TextUtilsCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaravex.nitro.templates.RenderableRecyclerViewAdapter
import java.util.Locale

class GridSpacingItemDecoration(
    private val spanCount: Int,
    private val verticalSpacing: Int,
    private val horizontalSpacing: Int,
    private val includeEdge: Boolean,
    private val skipSpacingStart: Int,
    private val skipSpacingEnd: Int
) : RecyclerView.ItemDecoration() {
    /**
     * Read once from the default locale when the decoration is built, not from the RecyclerView's
     * own layout direction.
     */
    private val isRtl =
        TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL

    override fun getItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view) // item position
        // Throws if the RecyclerView has no adapter.
        val childCount = (parent.adapter ?: throw NullPointerException()).itemCount

        if (position < skipSpacingStart) {
            return
        }

        // With 10 items and skipSpacingEnd 2, positions 8 and 9 return here because 10 - 8 = 2.
        if (childCount - position <= skipSpacingEnd) {
            return
        }

        // The column comes from the position alone, so span sizes other than one are not taken
        // into account.
        var column = position % spanCount

        // Swap column when RTL is set
        if (isRtl) {
            // With spanCount 3, position 0 becomes column 2.
            column = spanCount - 1 - column
        }

        val cellItem =
            (parent.adapter as? RenderableRecyclerViewAdapter)?.getItem(position)
        if (cellItem?.isSkipSpacing() == true) {
            return
        }

        // GridLayoutManager extends LinearLayoutManager, so its branch must come first to be
        // reached.
        when (val lm = parent.layoutManager) {
            is GridLayoutManager -> {
                when (includeEdge) {
                    true -> {
                        // Spacing between each cell including edge
                        // @formatter:off
                        val startSpacing = verticalSpacing - (column * verticalSpacing / spanCount)
                        // With spanCount 3 and verticalSpacing 30, columns 0, 1 and 2 get
                        // start/end 30/10, 20/20 and 10/30, so every inner gap is 10 + 20 = 30 and
                        // both outer edges are 30.
                        val endSpacing = (column + 1) * verticalSpacing / spanCount
                        // @formatter:on

                        outRect.apply {
                            if (isRtl) {
                                left = startSpacing // item column
                                right = endSpacing // item column + 1
                                top = horizontalSpacing
                            } else {
                                left = startSpacing // item column
                                right = endSpacing // item column + 1
                                top = horizontalSpacing
                            }
                        }
                    }

                    else -> {
                        // Spacing between cells excluding edge
                        // @formatter:off
                        outRect.apply {
                            left = column * verticalSpacing / spanCount // item column
                            // The same example without edges gives 0/20, 10/10 and 20/0, so inner
                            // gaps stay 30 while the outer edges get nothing.
                            right = verticalSpacing - (column + 1) * verticalSpacing / spanCount // item column + 1

                            // The first row gets no top inset.
                            if (position >= spanCount) {
                                top = horizontalSpacing
                            }
                        }
                    }
                }
            }

            is LinearLayoutManager -> {
                // Handle all linear layouts
                when (lm.orientation) {
                    LinearLayoutManager.VERTICAL -> {
                        // Vertical lists put verticalSpacing above each item except the first,
                        // unless includeEdge adds it there too.
                        if (position > 0 || includeEdge) {
                            outRect.top = verticalSpacing
                        }
                    }

                    else -> {
                        // Horizontal lists use horizontalSpacing as a left inset instead.
                        if (position > 0 || includeEdge) {
                            outRect.left = horizontalSpacing
                        }
                    }
                }
            }
        }
    }
}
