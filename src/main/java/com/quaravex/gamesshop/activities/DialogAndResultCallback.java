package com.quaravex.gamesshop.activities;

import com.quaravex.gamesshop.managers.GamesApplicationManager;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroDialog;
import com.quaravex.nitro.interfaces.FlavorDelegateDefaults;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.templates.RenderablePurchaseHistoryActivity;

// Forwards dialog clicks and render results to their handlers, chosen by index.
public final class DialogAndResultCallback implements Renderable.RenderCallback, NitroDialog.NitroDialogDelegate {
    /**
     * One index drives both interfaces, so a single value picks both the click handler and the
     * render handler. With index 1, clicks go to the purchase options handler but results go to
     * the subscriptions handler.
     */
    public final int switching_field;

    public DialogAndResultCallback(int i) {
        this.switching_field = i;
    }

    @Override // com.quaravex.nitro.NitroDialog.NitroDialogDelegate
    public void onClick(NitroDialog dialog, int i, Object obj, Library.ClickCallback clickCallback) {
        switch (this.switching_field) {
            case 0:
                GamesApplicationManager.onDialogButtonClicked(dialog, i, obj, clickCallback);
                return;
            // Every index other than 0 reaches the purchase options handler.
            default:
                FlavorDelegateDefaults.onPurchaseOptionsDialogClicked(dialog, i, obj, clickCallback);
                return;
        }
    }

    @Override // com.quaravex.nitro.interfaces.Renderable.RenderCallback
    public void onResult(Object obj) {
        switch (this.switching_field) {
            case 0:
                RenderableGamesDetailsActivity.onDetailsRendered(obj);
                return;
            case 1:
                RenderableMySubscriptionsActivity.onSubscriptionsRendered(obj);
                return;
            // Indexes other than 0 and 1 reach the purchase history handler.
            default:
                RenderablePurchaseHistoryActivity.onPurchaseHistoryRendered(obj);
                return;
        }
    }
}
