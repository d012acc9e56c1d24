package com.quaravex.gamesshop.activities;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroDialog;
import com.quaravex.nitro.interfaces.FlavorDelegateDefaults;

// Forwards dialog clicks to their handler, chosen by index.
public final class DialogAndResultCallback implements NitroDialog.NitroDialogDelegate {
    /**
     * With index 1 (the only index in use), clicks go to the purchase options handler.
     */
    public final int switching_field;

    public DialogAndResultCallback(int i) {
        this.switching_field = i;
    }

    @Override // com.quaravex.nitro.NitroDialog.NitroDialogDelegate
    public void onClick(NitroDialog dialog, int i, Object obj, Library.ClickCallback clickCallback) {
        switch (this.switching_field) {
            // Every index reaches the purchase options handler.
            default:
                FlavorDelegateDefaults.onPurchaseDialogClicked(dialog, i, obj, clickCallback);
                return;
        }
    }
}
