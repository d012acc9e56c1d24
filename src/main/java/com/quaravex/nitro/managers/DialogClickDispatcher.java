/*
 * Turns a NitroDialog button press into a call on UserManager, carrying the manager and context it
 * was built with. Kind 0 goes to onAcceptTermsNegativeClick and any other kind to
 * onDeactivateSubscriptionClick. The dialog, button index, payload and callback are forwarded as
 * received.
 */
package com.quaravex.nitro.managers;

import android.content.Context;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroDialog;

public final class DialogClickDispatcher implements NitroDialog.NitroDialogDelegate {
    public final int kind;
    public final UserManager manager;
    public final Context context;

    public DialogClickDispatcher(UserManager manager, Context context, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.context = context;
    }

    @Override
    public final void onClick(NitroDialog nitroDialog, int i, Object obj, Library.ClickCallback clickCallback) {
        switch (kind) {
            case 0:
                UserManager.onAcceptTermsNegativeClick(
                        manager,
                        context,
                        nitroDialog,
                        i,
                        obj,
                        clickCallback
                );
                // Without this return, kind 0 would also run the deactivate-subscription handler
                // below.
                return;
        }
        UserManager.onDeactivateSubscriptionClick(
                manager,
                context,
                nitroDialog,
                i,
                obj,
                clickCallback
        );
    }
}
