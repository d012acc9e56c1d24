/*
 * Observer that forwards a Boolean update in one of two ways. With selector 0 it goes to
 * MainActivity's static handler. With any other value it goes to the target's own
 * onActionFinished, with the target treated as a Library.ActionCallback.
 */
package com.quaravex.gamesshop.activities;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.interfaces.Observing;

public final class ObservingDispatcher implements Observing {
    public final int selector;
    public final Object target;

    public ObservingDispatcher(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override // com.quaravex.nitro.interfaces.Observing
    public final void onUpdate(Object obj) {
        switch (this.selector) {
            case 0:
                MainActivity.onBooleanUpdate((MainActivity) this.target, (Boolean) obj);
                return;
            // This branch calls an instance method on the target instead of a static handler, so
            // the target must implement Library.ActionCallback.
            default:
                ((Library.ActionCallback) this.target).onActionFinished((Boolean) obj);
                return;
        }
    }
}
