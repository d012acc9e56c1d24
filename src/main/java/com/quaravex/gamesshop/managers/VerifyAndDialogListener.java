/*
 * Holds no state and serves as both a purchase verify callback and a NitroDialog delegate,
 * forwarding each call to a static GamesApplicationManager method with the arguments it received.
 */
package com.quaravex.gamesshop.managers;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroDialog;
import com.quaravex.nitro.billing.PurchaseListener;

public final class VerifyAndDialogListener implements PurchaseListener.VerifyCallback, NitroDialog.NitroDialogDelegate {
    @Override
    public final void onClick(NitroDialog nitroDialog, int n, Object object, Library.ClickCallback clickCallback) {
        GamesApplicationManager.onDialogClick(nitroDialog, n, object, clickCallback);
    }

    @Override
    public final void onVerified(String string) {
        // Only the verified string is forwarded; no manager or context is captured.
        GamesApplicationManager.onPurchaseVerified(string);
    }
}
