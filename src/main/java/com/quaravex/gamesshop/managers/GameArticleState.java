package com.quaravex.gamesshop.managers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.quaravex.nitro.ArticleState;

import java.util.HashMap;

/**
 * The games stages of an article, after the framework's DOWNLOADED stage. They continue the
 * doubling of {@link ArticleState#LAST_VALUE}, so finishing INSTALLING (state * 2) gives INSTALLED.
 */
public abstract class GameArticleState extends ArticleState {

    public static final int INSTALLING = LAST_VALUE *= 2;
    public static final int INSTALLED = LAST_VALUE *= 2;
    public static final int UPDATABLE = LAST_VALUE *= 2;
    public static final int UPDATING = LAST_VALUE *= 2;
    public static final int UNINSTALLING = LAST_VALUE *= 2;
    public static final int CLOUD_READY = LAST_VALUE *= 2;

    /**
     * Set on every state of a game that has been installed on the device.
     */
    public static final int INSTALL_FLAG = INSTALLED;

    /**
     * True for the states a completed download and install leads to: installed, updatable or
     * updating.
     */
    public static boolean isDownloadState(int state) {
        return checkCurrentState(state, INSTALLED) || checkCurrentState(state, UPDATABLE)
                || checkCurrentState(state, UPDATING);
    }

    /**
     * True when the catalogue item carries a newer "versionCode" than the app installed under
     * appId. False when the app is not installed or the item has no version.
     */
    public static boolean isReadyToUpdate(HashMap<String, Object> item, int state, Context context, String appId) {
        if (item == null || context == null || appId == null || item.get("versionCode") == null) return false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(appId, 0);
            long installedVersion = Build.VERSION.SDK_INT >= 28 ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
            return Long.parseLong(String.valueOf(item.get("versionCode"))) > installedVersion;
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            return false;
        }
    }
}
