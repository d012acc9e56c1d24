/*
 * Holds only an id and forwards a click to static GamesApplicationManager handlers that take no
 * manager instance: processContextClick for id 0, performContextClick for any other id.
 */
package com.quaravex.gamesshop.managers;

import android.content.Context;
import android.view.View;

import com.quaravex.nitro.Library;

import java.util.HashMap;

public final class GamesNavClickListener implements Library.OnClickListener {
    public final int id;

    @Override
    public final void onClick(Context context, String string, View view, HashMap hashMap, Library.ClickCallback clickCallback, String string2) {
        switch (this.id) {
            default: {
                GamesApplicationManager.performContextClick(context, string, view, hashMap, clickCallback, string2);
                return;
            }
            case 0: 
        }
        // Only id 0 reaches here, by leaving its empty case.
        GamesApplicationManager.processContextClick(context, string, view, hashMap, clickCallback, string2);
    }

    public GamesNavClickListener(int n) {
        this.id = n;
    }
}
