/*
 * Observer with no target that routes each update by selector. 0 passes a UserAction to
 * MainActivity.onUserAction, and any other value passes a Boolean to
 * ApplicationManager.onSubscribedChanged.
 */
package com.quaravex.gamesshop.activities;

import com.quaravex.nitro.interfaces.Observing;
import com.quaravex.nitro.managers.ApplicationManager;
import com.quaravex.nitro.model.UserAction;

public final class UserActionObserver implements Observing {
    public final int selector;

    public UserActionObserver(int selector) {
        this.selector = selector;
    }

    @Override // com.quaravex.nitro.interfaces.Observing
    public final void onUpdate(Object obj) {
        // Both handlers are static, so the instance carries only the selector, and the update
        // value is cast per branch.
        switch (this.selector) {
            case 0:
                MainActivity.onUserAction((UserAction) obj);
                return;
            default:
                ApplicationManager.onSubscribedChanged((Boolean) obj);
                return;
        }
    }
}
