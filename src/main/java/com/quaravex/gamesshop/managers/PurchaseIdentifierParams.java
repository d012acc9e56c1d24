/*
 * Parameter map built with a single purchaseIdentifier entry, read from the settings manager at
 * construction.
 */
package com.quaravex.gamesshop.managers;

import com.quaravex.nitro.managers.SettingsManager;

import java.util.HashMap;

public class PurchaseIdentifierParams extends HashMap<String, Object> {

    public final GamesApplicationManager outer;

    public PurchaseIdentifierParams(GamesApplicationManager gamesApplicationManager) {
        this.outer = gamesApplicationManager;
        // Callers can still add or replace entries, because this is an ordinary HashMap.
        put("purchaseIdentifier", SettingsManager.getInstance().purchaseIdentifier.value());
    }
}
