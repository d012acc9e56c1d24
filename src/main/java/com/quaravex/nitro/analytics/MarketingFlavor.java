package com.quaravex.nitro.analytics;

import com.quaravex.nitro.NitroApplication;

import java.util.Locale;

/**
 * The marketing flavour variable declares whether the app is a dedicated instance of
 * "onportal" or "offportal".
 */
@SuppressWarnings("WeakerAccess")
public final class MarketingFlavor {

    /**
     * Reads the portal tracking id from the settings manager and maps it to "ONPORTAL" or
     * "OFFPORTAL".
     */
    public static String getMarketingFlavor() {
        // A missing tracking id counts as 1, so the flavour falls back to ONPORTAL instead of
        // failing.
        Integer trackingId = NitroApplication.instance.getSettingsManager().portalTrackingId.getValue() == null ? 1 : NitroApplication.instance.getSettingsManager().portalTrackingId.getValue();
        switch (trackingId) {
            case  1:
                return "ONPORTAL";
            case 2:
                return "OFFPORTAL";
            default:
                // Any id other than 1 or 2, such as 0 or 3, throws rather than guessing a flavour.
                throw new IllegalArgumentException(String.format(Locale.US, "Invalid Value: %s for the Marketing Flavor", trackingId));
        }
    }

}
