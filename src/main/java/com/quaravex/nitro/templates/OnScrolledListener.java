package com.quaravex.nitro.templates;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told about every scroll of a RenderableRecyclerView's list (RenderableRecyclerView.setOnScrolledListener).
 */
public interface OnScrolledListener {
    void onScrolled(RecyclerView view, int dx);
}
