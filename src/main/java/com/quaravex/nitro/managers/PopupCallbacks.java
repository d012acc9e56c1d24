/*
 * Static hooks for confirming or cancelling a popup, given its click callback and dialog.
 */
package com.quaravex.nitro.managers;

import com.quaravex.nitro.NitroDialog;

public final class PopupCallbacks {
    public static void confirmPopup(UserManager.PopupClickCallback owner, NitroDialog dialog) {
    }

    public static void cancelPopup(UserManager.PopupClickCallback owner, NitroDialog dialog) {
    }
}
