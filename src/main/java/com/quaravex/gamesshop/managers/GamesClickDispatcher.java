/*
 * Click listener bound to a GamesApplicationManager. It picks processClick for id 0 and
 * performClick for every other id, passing the manager first and the six click arguments after it.
 */
package com.quaravex.gamesshop.managers;

import android.content.Context;
import android.view.View;

import com.quaravex.nitro.Library;

import java.util.HashMap;

public final class GamesClickDispatcher implements Library.OnClickListener {
    public final GamesApplicationManager manager;
    public final int id;

    @Override
    public final void onClick(Context context, String string, View view, HashMap hashMap, Library.ClickCallback clickCallback, String string2) {
        switch (this.id) {
            default: {
                // Example: id 1 or 7 runs performClick and returns; only id 0 leaves the switch.
                GamesApplicationManager.performClick(this.manager, context, string, view, hashMap, clickCallback, string2);
                return;
            }
            case 0: 
        }
        GamesApplicationManager.processClick(this.manager, context, string, view, hashMap, clickCallback, string2);
    }

    /**
     * The manager and id are both final, fixing target and route for the listener's lifetime.
     */
    public GamesClickDispatcher(GamesApplicationManager gamesApplicationManager, int n) {
        this.id = n;
        this.manager = gamesApplicationManager;
    }
}
