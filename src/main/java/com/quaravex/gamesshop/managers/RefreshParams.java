/*
 * Parameter map that starts with the purchaseIdentifier value, read from the settings manager when
 * the map is built.
 */
package com.quaravex.gamesshop.managers;

import com.quaravex.nitro.managers.SettingsManager;

import java.util.HashMap;

public class RefreshParams extends HashMap<String, Object> {

    public final GamesApplicationManager outer;

    public RefreshParams(GamesApplicationManager gamesApplicationManager) {
        this.outer = gamesApplicationManager;
        put("purchaseIdentifier", SettingsManager.getInstance().purchaseIdentifier.value());
    }
}
