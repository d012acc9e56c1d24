/*
 * Forwards a click, along with the bound GamesApplicationManager, to routeClick when id is 0 and
 * to forwardClick for any other id.
 */
package com.quaravex.gamesshop.managers;

import android.content.Context;
import android.view.View;

import com.quaravex.nitro.Library;

import java.util.HashMap;

public final class ManagerClickListener implements Library.OnClickListener {
    public final GamesApplicationManager manager;
    public final int id;

    @Override
    public final void onClick(Context context, String string, View view, HashMap hashMap, Library.ClickCallback clickCallback, String string2) {
        switch (this.id) {
            default: {
                // Example: id 1 or -1 runs forwardClick and returns before the call below.
                GamesApplicationManager.forwardClick(this.manager, context, string, view, hashMap, clickCallback, string2);
                return;
            }
            case 0: 
        }
        GamesApplicationManager.routeClick(this.manager, context, string, view, hashMap, clickCallback, string2);
    }

    /**
     * Both fields are final, so the route and manager stay fixed once built.
     */
    public ManagerClickListener(GamesApplicationManager gamesApplicationManager, int n) {
        this.id = n;
        this.manager = gamesApplicationManager;
    }
}
