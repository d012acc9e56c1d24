/*
 * Map with one entry, purchaseIdentifier, taken from the settings manager's purchaseIdentifier
 * property when the map is built.
 */
package com.quaravex.gamesshop.managers;

import com.quaravex.nitro.managers.SettingsManager;

import java.util.HashMap;

public class PurchaseIdentifierMap extends HashMap<String, Object> {

    public final GamesApplicationManager gamesApplicationManager;

    public PurchaseIdentifierMap(GamesApplicationManager gamesApplicationManager) {
        this.gamesApplicationManager = gamesApplicationManager;
        // The setting is read once, here at construction.
        put("purchaseIdentifier", SettingsManager.getInstance().purchaseIdentifier.value());
    }
}
