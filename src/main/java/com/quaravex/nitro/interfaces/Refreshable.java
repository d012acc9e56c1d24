package com.quaravex.nitro.interfaces;

import android.view.View;

import app.render.helpers.EmptyViewHelper;

/**
 * A container that DynamicRenderer fills: the refresh view holds the rendered views (and the
 * loading indicator or the failed view while there are none), the empty view shows when a call
 * gives no content.
 */
public interface Refreshable {

    View getRefreshView();

    View getEmptyView();

    void showRefreshView(boolean show);

    default void showEmptyView(boolean show) {
        EmptyViewHelper.showEmptyView(this, show);
    }

    default String getEmptyViewText() {
        return EmptyViewHelper.getEmptyViewText(this);
    }
}
