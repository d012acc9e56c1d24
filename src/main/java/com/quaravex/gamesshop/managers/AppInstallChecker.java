package com.quaravex.gamesshop.managers;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Asks the package manager whether an app is installed on the device.
 */
public final class AppInstallChecker {

    private AppInstallChecker() {
    }

    /**
     * True when a package named appId is installed.
     */
    public static boolean isInstalled(Context context, String appId) {
        if (appId == null) return false;
        try {
            context.getPackageManager().getPackageInfo(appId, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
