/*
 * Adds marginVertical of bottom space under only the item whose adapter position is the last one
 * counted by RecyclerView.State, leaving other items' offsets untouched.
 */
package com.quaravex.nitro.templates.recyclerview

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class LastItemDecoration(var marginVertical: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView,
        state: RecyclerView.State
    ) {
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.bottom = marginVertical
        }
    }
}
