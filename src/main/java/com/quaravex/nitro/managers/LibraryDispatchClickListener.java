/*
 * Routes a Library click by kind: 0 opens an activity through
 * ApplicationManager.openActivityClick, and any other value shows a popup through
 * showPopupWithDataClick. All six arguments pass through unchanged.
 */
package com.quaravex.nitro.managers;

import android.content.Context;
import android.view.View;

import com.quaravex.nitro.Library;

import java.util.HashMap;

public final class LibraryDispatchClickListener implements Library.OnClickListener {
    /**
     * Any value other than 0, negative values included, selects the popup path.
     */
    public final int kind;

    public LibraryDispatchClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(Context context, String action, View view, HashMap params, Library.ClickCallback callback, String extra) {
        switch (kind) {
            case 0:
                ApplicationManager.openActivityClick(context, action, view, params, callback, extra);
                return;
            default:
                ApplicationManager.showPopupWithDataClick(context, action, view, params, callback, extra);
        }

    }
}
