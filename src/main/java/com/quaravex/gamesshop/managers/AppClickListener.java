package com.quaravex.gamesshop.managers;

import android.content.Context;
import android.view.View;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.managers.ApplicationManager;

import java.util.HashMap;

public final class AppClickListener implements Library.OnClickListener {
    public final int id;

    @Override
    public final void onClick(Context context, String string, View view, HashMap hashMap, Library.ClickCallback clickCallback, String string2) {
        // 0 goes to the games handler and 1 to the ApplicationManager one. Any other id falls
        // through to handlePackageClick. No instance state is held.
        switch (this.id) {
            case 0: {
                GamesApplicationManager.handleContextClick(context, string, view, hashMap, clickCallback, string2);
                return;
            }
            case 1: {
                ApplicationManager.dismissPopupClick(context, string, view, hashMap, clickCallback, string2);
                return;
            }
            default: 
        }
        ApplicationManager.handlePackageClick(context, string, view, hashMap, clickCallback, string2);
    }

    public AppClickListener(int n) {
        this.id = n;
    }
}
