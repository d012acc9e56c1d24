package com.quaravex.gamesshop.activities;

import android.view.KeyEvent;
import android.view.View;

import com.quaravex.nitro.NitroDialog;

// Forwards view clicks to the handler of the captured target, chosen by index.
public final class ClickDispatchListener implements View.OnClickListener {
    public final int switching_field;
    /**
     * Cast on every click according to the index: 2 is a dialog (the only index in use). A wrong
     * type fails only when the view is clicked.
     */
    public final KeyEvent.Callback target;

    public ClickDispatchListener(KeyEvent.Callback callback, int i) {
        this.switching_field = i;
        this.target = callback;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.switching_field;
        KeyEvent.Callback obj = this.target;
        switch (i) {
            // The clicked view is ignored, and the dialog is always told that button -1 was
            // pressed.
            case 2: {
                NitroDialog nitroDialog = (NitroDialog) obj;
                nitroDialog.handleButtonClick(-1);
                return;
            }
            default:
                return;
        }
    }
}
