/*
 * Sends a click to GamesApplicationManager.handleClick when id is 0 and to dispatchClick
 * otherwise, putting the bound manager before the click arguments.
 */
package com.quaravex.gamesshop.managers;

import android.content.Context;
import android.view.View;

import com.quaravex.nitro.Library;

import java.util.HashMap;

public final class GamesClickListener implements Library.OnClickListener {
    public final GamesApplicationManager manager;
    public final int id;

    @Override
    public final void onClick(Context context, String string, View view, HashMap hashMap, Library.ClickCallback clickCallback, String string2) {
        // Both branches return, so nothing runs after the switch.
        switch (this.id) {
            case 0: {
                GamesApplicationManager.handleClick(this.manager, context, string, view, hashMap, clickCallback, string2);
                return;
            }
            default: {
                GamesApplicationManager.dispatchClick(this.manager, context, string, view, hashMap, clickCallback, string2);
                return;
            }
        }
    }

    /**
     * The id picks the handler once; later clicks on this instance always take the same branch.
     */
    public GamesClickListener(GamesApplicationManager gamesApplicationManager, int n) {
        this.id = n;
        this.manager = gamesApplicationManager;
    }
}
