/*
 * Dispatches a click on behalf of a stored ApplicationManager by a fixed id. Id 0 goes to
 * GamesApplicationManager.handleManagerClick; every other id goes to
 * ApplicationManager.loginAndChangeLikeFlag. The manager and all click arguments are passed
 * through.
 */
package com.quaravex.gamesshop.managers;

import android.content.Context;
import android.view.View;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.managers.ApplicationManager;

import java.util.HashMap;

public final class AppManagerClickListener implements Library.OnClickListener {
    public final ApplicationManager manager;
    public final int id;

    @Override
    public final void onClick(Context context, String string, View view, HashMap hashMap, Library.ClickCallback clickCallback, String string2) {
        // Any id other than 0 goes to loginAndChangeLikeFlag on ApplicationManager and returns.
        switch (this.id) {
            default: {
                ApplicationManager.loginAndChangeLikeFlag(this.manager, context, string, view, hashMap, clickCallback, string2);
                return;
            }
            case 0: 
        }
        // The cast requires the stored manager to be a GamesApplicationManager when id is 0;
        // otherwise this line throws ClassCastException.
        GamesApplicationManager.handleManagerClick((GamesApplicationManager)this.manager, context, string, view, hashMap, clickCallback, string2);
    }

    /**
     * The manager is cast only on the id 0 path, so other ids accept any ApplicationManager.
     */
    public AppManagerClickListener(ApplicationManager applicationManager, int n) {
        this.id = n;
        this.manager = applicationManager;
    }
}
