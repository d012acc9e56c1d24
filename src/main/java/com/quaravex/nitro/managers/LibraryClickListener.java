/*
 * Routes a Library click by kind: 0 to ApplicationManager.togglePushNotifications and any other
 * value to ApplicationManager.renderStructureClick. All six arguments are forwarded unchanged.
 */
package com.quaravex.nitro.managers;

import android.content.Context;
import android.view.View;

import com.quaravex.nitro.Library;

import java.util.HashMap;

public final class LibraryClickListener implements Library.OnClickListener {
    /**
     * Fixed at construction, so one instance always routes to the same handler.
     */
    public final int kind;

    public LibraryClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(Context context, String action, View view, HashMap params, Library.ClickCallback callback, String extraData) {
        switch (kind) {
            case 0:
                ApplicationManager.togglePushNotifications(context, action, view, params, callback, extraData);
                return;
            default:
                ApplicationManager.renderStructureClick(context, action, view, params, callback, extraData);
        }
    }
}
