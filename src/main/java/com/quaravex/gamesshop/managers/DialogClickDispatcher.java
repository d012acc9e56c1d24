/*
 * Forwards a NitroDialog button click, with a captured parameter map, to one of two static
 * handlers chosen by id. The untyped target is cast to GamesApplicationManager for id 0 and to
 * Context for every other id.
 */
package com.quaravex.gamesshop.managers;

import android.content.Context;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroDialog;
import com.quaravex.nitro.templates.RenderableCellMySubscriptions;

import java.util.HashMap;

public final class DialogClickDispatcher implements NitroDialog.NitroDialogDelegate {
    public final HashMap params;
    public final Object target;
    public final int id;

    @Override
    public final void onClick(NitroDialog nitroDialog, int n, Object o, Library.ClickCallback clickCallback) {
        switch (this.id) {
            case 0: {
                // The stored target must be a GamesApplicationManager here, or the cast throws.
                GamesApplicationManager.onDialogClickWithParams((GamesApplicationManager)this.target, this.params, nitroDialog, n, o, clickCallback);
                return;
            }
            default: {
                // Every non-zero id needs the target to be a Context, or this cast throws.
                RenderableCellMySubscriptions.onRestoreDialogClicked((Context)this.target, this.params, nitroDialog, n, o, clickCallback);
            }
        }
    }

    /**
     * Arguments come in as target, params, id, and the id fixes which cast onClick will apply.
     */
    public DialogClickDispatcher(Object object, HashMap hashMap, int n) {
        this.id = n;
        this.target = object;
        this.params = hashMap;
    }
}
