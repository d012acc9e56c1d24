/*
 * Receives update notifications through the Observing interface. It forwards the data to a static
 * handler for the stored view group, chosen by an integer kind.
 */
package com.quaravex.nitro.templates;

import android.view.ViewGroup;

import com.quaravex.nitro.interfaces.Observing;

import java.util.HashMap;

public final class RenderableObserver implements Observing {
    public final int kind;
    public final ViewGroup viewGroup;

    @Override // com.quaravex.nitro.interfaces.Observing
    public final void onUpdate(Object data) {
        final int i = this.kind;
        final ViewGroup viewGroup = this.viewGroup;
        switch (i) {
            case 0:
                DynamicNavigationView.onSubscriptionsChanged((DynamicNavigationView) viewGroup, (HashMap) data);
                return;
            // Any kind but 0 expects a RenderableBottomNavigationView and a Boolean payload, while
            // kind 0 expects a HashMap.
            default:
                RenderableBottomNavigationView.onVisibilityPropertyChanged((RenderableBottomNavigationView) viewGroup, (Boolean) data);
                return;
        }
    }

    public RenderableObserver(ViewGroup viewGroup, int i) {
        this.kind = i;
        this.viewGroup = viewGroup;
    }
}
