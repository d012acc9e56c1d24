package com.quaravex.nitro.templates;

import android.view.View;

/**
 * Receives the clicks on the cells of a RenderableRecyclerViewAdapter.
 */
public interface OnCellClickListener {
    void onClick(View view, RenderableRecyclerViewAdapter.CellItem cellItem);
}
