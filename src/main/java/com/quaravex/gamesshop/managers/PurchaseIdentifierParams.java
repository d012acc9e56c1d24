package com.quaravex.gamesshop.managers;

import com.quaravex.nitro.managers.SettingsManager;

import java.util.HashMap;

public class PurchaseIdentifierParams extends HashMap<String, Object> {

    public final GamesApplicationManager$11 outer;

    public PurchaseIdentifierParams(GamesApplicationManager$11 gamesApplicationManager$11) {
        this.outer = gamesApplicationManager$11;
        // Same single entry as PurchaseIdentifierMap; the outer reference is stored but not read
        // in this class.
        put("purchaseIdentifier", SettingsManager.getInstance().purchaseIdentifier.getValue());
    }
}
