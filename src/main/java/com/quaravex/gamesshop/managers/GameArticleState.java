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
     * Marks a stored state that GameStateManager.actualizeArticleState resets to INITIAL.
     */
    public static final int INITIAL_RESET_FLAG = LAST_VALUE *= 2;
    /**
     * A cloud game being started; CLOUD_READY follows.
     */
    public static final int LAUNCHING = LAST_VALUE *= 2;
    /**
     * The article's subscription was cancelled or is suspended.
     */
    public static final int CANCELED = LAST_VALUE *= 2;
    public static final int SUSPENDED = LAST_VALUE *= 2;
    /**
     * Sent as the state of an ArticleStateUpdateEvent that asks to reload the wallet article.
     */
    public static final int WALLET_RELOAD = LAST_VALUE *= 2;

    /**
     * Games stages that are framework stages under another name: a trackable game starts
     * purchasable, an owned game can be downloaded, an update ends installed, and a game removed
     * outside the shop can be downloaded again.
     */
    public static final int INITIAL = PURCHASABLE;
    public static final int DOWNLOADABLE = PURCHASED;
    public static final int DOWNLOAD_OPERATION = DOWNLOADING;
    public static final int UPDATED = INSTALLED;
    public static final int NOT_INSTALLED = DOWNLOADABLE;
    /**
     * Owned: bought, or delivered to the wallet.
     */
    public static final int ACQUIRED = PURCHASED;
    public static final int FULFILLED = PURCHASED;
    /**
     * A start or download waiting for its answer (the PENDING modifier).
     */
    public static final int QUEUED = PENDING;
    public static final int DOWNLOAD_PAUSED = DOWNLOADING | PAUSED;

    /**
     * Set on every state of a game that has been installed on the device.
     */
    public static final int INSTALL_FLAG = INSTALLED;

    /**
     * True for the games whose state the shop tracks: games, online games and cloud games.
     */
    public static boolean isTrackable(HashMap<String, Object> article) {
        Object contentType = article == null ? null : article.get("contentType");
        return "GAME".equals(contentType) || "ONLINE_GAME".equals(contentType) || "CLOUD_GAME".equals(contentType);
    }

    /**
     * True when state carries every bit of flag (the games code's names for checkCurrentState).
     */
    public static boolean hasState(int state, int flag) {
        return checkCurrentState(state, flag);
    }

    public static boolean isState(int state, int flag) {
        return checkCurrentState(state, flag);
    }

    public static boolean hasFlag(int state, int flag) {
        return checkCurrentState(state, flag);
    }

    /**
     * True for an article the shop can act on: it has an id and is available, also for this
     * device.
     */
    public static boolean isValidArticle(HashMap<String, Object> article) {
        return article != null && article.get("id") != null && isFlaggedAvailable(article) && isAvailableForDevice(article);
    }

    /**
     * True while the user's subscription is paused (suspended).
     */
    public static boolean isSubscriptionPaused() {
        return hasSuspendedSubscription();
    }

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
