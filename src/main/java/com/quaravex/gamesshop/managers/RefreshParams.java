package com.quaravex.gamesshop.managers;

import com.quaravex.nitro.managers.SettingsManager;

import java.util.HashMap;

public class RefreshParams extends HashMap<String, Object> {

    public final GamesApplicationManager$16 outer;

    public RefreshParams(GamesApplicationManager$16 gamesApplicationManager$16) {
        this.outer = gamesApplicationManager$16;
        // The purchase identifier is taken from the settings when this map is constructed.
        put("purchaseIdentifier", SettingsManager.getInstance().purchaseIdentifier.getValue());
    }
}
