/*
 * Routes a click to one of two static ApplicationManager handlers, chosen by the id fixed at
 * construction, and passes all six click arguments through unchanged.
 */
package com.quaravex.gamesshop.managers;

import android.content.Context;
import android.view.View;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.managers.ApplicationManager;

import java.util.HashMap;

public final class AppClickRouter implements Library.OnClickListener {
    public final int id;

    @Override
    public final void onClick(Context context, String string, View view, HashMap hashMap, Library.ClickCallback clickCallback, String string2) {
        // Id 0 leaves the switch and reaches openActivityClick (navigation). Any other id is handled by
        // ApplicationManager and returns first.
        switch (this.id) {
            default: {
                // Example: id 1 and id -5 both run openUrlClick and return; only an exact 0 skips
                // this branch.
                ApplicationManager.openUrlClick(context, string, view, hashMap, clickCallback, string2);
                return;
            }
            case 0: 
        }
        ApplicationManager.openActivityClick(context, string, view, hashMap, clickCallback, string2);
    }

    /**
     * The id is final, so an instance's route never changes after it is built.
     */
    public AppClickRouter(int n) {
        this.id = n;
    }
}
