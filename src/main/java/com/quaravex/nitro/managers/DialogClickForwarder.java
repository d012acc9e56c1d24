/*
 * Bridges a dialog button press to ApplicationManager.onRemoveFavoriteDialogButton, pairing the
 * press with an API callback, parameters and click callback captured earlier.
 */
package com.quaravex.nitro.managers;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroDialog;
import com.quaravex.nitro.api.APIManager;

import java.util.HashMap;

public final class DialogClickForwarder implements NitroDialog.NitroDialogDelegate {
    /**
     * Declared as the general callback interface, though the constructor only accepts an
     * ApiResultForwarder.
     */
    public final APIManager.ApiManagerCallback apiCallback;
    public final HashMap params;
    public final Library.ClickCallback clickCallback;

    public DialogClickForwarder(ApiResultForwarder callback, HashMap params, Library.ClickCallback clickCallback) {
        this.apiCallback = callback;
        this.params = params;
        this.clickCallback = clickCallback;
    }

    @Override
    public final void onClick(NitroDialog nitroDialog, int i, Object obj, Library.ClickCallback dialogClickCallback) {
        // Two click callbacks reach the handler: the stored one first and the dialog's own last.
        ApplicationManager.onRemoveFavoriteDialogButton(apiCallback, params, clickCallback, nitroDialog, i, obj, dialogClickCallback);
    }
}
