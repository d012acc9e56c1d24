package com.quaravex.nitro.analytics;

import de.o2.android.app.games.R;

/**
 * Fixed analytics values: INSTALLER_FLAVOUR_CUSTOM is the string resource naming the app's own
 * (custom) installer in installation events.
 */
public final class AnalyticsDefinitions {
    public static final int INSTALLER_FLAVOUR_CUSTOM = R.string.analytics_installer_flavour_custom;

    private AnalyticsDefinitions() {
    }
}
