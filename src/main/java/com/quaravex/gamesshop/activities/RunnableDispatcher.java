/*
 * Runnable that records an operation as failed, reports it and closes a dialog. run casts its
 * three stored values to the operation map, the OperationCallback and the Dialog. It then marks
 * the map's operation with GameArticleState.FAILED in the library state manager, passes the same
 * map to the callback, and dismisses the dialog.
 */
package com.quaravex.gamesshop.activities;

import android.app.Dialog;
import android.view.KeyEvent;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.tools.CallbackNotifier;
import com.quaravex.nitro.tools.OperationCallback;

import java.util.HashMap;

import com.quaravex.gamesshop.managers.GameArticleState;

/**
 * Every selector expects (operation map, OperationCallback, Dialog). Dialog implements KeyEvent.Callback, which lets it
 * sit in the third field.
 */
public final class RunnableDispatcher implements Runnable {
    public final int selector;
    public final Object first;
    public final Object second;
    /**
     * Typed as KeyEvent.Callback so a Dialog can be stored without a cast at construction. It is
     * cast back to Dialog in run.
     */
    public final KeyEvent.Callback third;

    public RunnableDispatcher(Object obj, Object obj2, KeyEvent.Callback callback, int i) {
        this.selector = i;
        this.first = obj;
        this.second = obj2;
        this.third = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.selector) {
            default:
                HashMap hashMap = (HashMap) this.first;
                OperationCallback operationCallback = (OperationCallback) this.second;
                Dialog dialog = (Dialog) this.third;
                Library.stateManager.failOperation(hashMap, GameArticleState.FAILED);
                CallbackNotifier.notifySucceededWithData(operationCallback, hashMap);
                // Dismissal comes last, after the state change and the callback have both run.
                dialog.dismiss();
                return;
        }
    }
}
