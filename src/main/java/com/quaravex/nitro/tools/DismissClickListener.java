/*
 * Dialog button listener that dismisses the dialog, whichever button was pressed.
 */
package com.quaravex.nitro.tools;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
