/*
 * Article purchase and download state is an int of bit flags, and these static helpers test, set
 * and clear those flags and read availability, release and price keys from an article map. Each
 * stage constant is one bit, double the one before, so finishOperation and cancelOperation move
 * between neighbouring stages by multiplying or dividing by two. The start, fail and finish
 * helpers publish an analytics event built from the state they are given before returning the new
 * one.
 */
package com.quaravex.nitro;

import com.quaravex.nitro.analytics.AnalyticsExtensionsKt;
import com.quaravex.nitro.managers.DataManager;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.tools.Utils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import events.AnalyticsEvent2;

public abstract class ArticleState {
    public static final int NOT_AVAILABLE = 0;
    /**
     * Each initializer below doubles LAST_VALUE in declaration order, giving PAUSED 1, FAILED 2,
     * PENDING 4, PURCHASABLE 8, PURCHASING 16, PURCHASED 32, DOWNLOADING 64 and DOWNLOADED 128;
     * inserting or reordering a line shifts every later value.
     */
    public static int LAST_VALUE = 1;

    public static final int PAUSED = LAST_VALUE;
    public static final int FAILED = LAST_VALUE *= 2;
    public static final int PENDING = LAST_VALUE *= 2;

    public static final int PURCHASABLE = LAST_VALUE *= 2;
    public static final int PURCHASING = LAST_VALUE *= 2;
    public static final int PURCHASED = LAST_VALUE *= 2;
    public static final int DOWNLOADING = LAST_VALUE *= 2;
    public static final int DOWNLOADED = LAST_VALUE *= 2;
    /**
     * INSTALLABLE shares bit 128 with DOWNLOADED, so a state cannot tell the two apart.
     */
    public static final int INSTALLABLE = DOWNLOADED;
    /**
     * Download stage names: purchased but not downloaded, a pending and a stopped (paused)
     * download.
     */
    public static final int NOT_DOWNLOADED = PURCHASED;
    public static final int DOWNLOAD_PENDING = PENDING;
    public static final int DOWNLOAD_STOPPED = PAUSED;
    /**
     * Other names of the flags above, as the managers use them: the operation in progress
     * (download), an error, no state, the initial (purchasable) and the wallet (purchased) stage,
     * a pending purchase and a subscription purchase in progress.
     */
    public static final int DOWNLOAD = DOWNLOADING;
    public static final int IN_PROGRESS = DOWNLOADING;
    public static final int ERROR = FAILED;
    public static final int BASE = NOT_AVAILABLE;
    public static final int INITIAL = PURCHASABLE;
    public static final int WALLET = PURCHASED;
    public static final int PENDING_PURCHASE = PENDING;
    public static final int SUBSCRIPTION_IN_PROGRESS = PURCHASING;


    public static boolean isDeliverable() { return true; }

    /**
     * Only a "releaseDate" that Utils.formatDate parses to a time strictly before now counts; a
     * missing key, an unparsed value or a future date give false.
     */
    public static boolean isReleased(HashMap<String, Object> article) {
        if (article.containsKey("releaseDate")) {
            Date releaseDate = Utils.formatDate((String) article.get("releaseDate"));
            if (releaseDate != null && releaseDate.getTime() < System.currentTimeMillis()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Articles are restricted while restricted access is enabled in the settings.
     */
    public static boolean isRestricted() {
        return NitroApplication.getInstance().getSettingsManager().isRestrictedAccessEnabled();
    }

    /**
     * The same as checkCurrentState, under the name callers use.
     */
    public static boolean hasState(int state, int value) {
        return checkCurrentState(state, value);
    }

    public static boolean isState(int state, int value) {
        return checkCurrentState(state, value);
    }

    /**
     * Active means flagged available ("isAvailable"); enabled means available for this device.
     */
    public static boolean isActive(HashMap<String, Object> article) {
        return isFlaggedAvailable(article);
    }

    public static boolean isEnabled(HashMap<String, Object> article) {
        return isAvailableForDevice(article);
    }

    /**
     * Needs the PURCHASABLE bit and neither FAILED nor PAUSED: 8 gives true, 8|2 = 10 gives false.
     */
    public static boolean isPurchase(int state) {
        return checkCurrentState(state, PURCHASABLE) && isSuccess(state);
    }
    
    /**
     * A missing key counts as available; a present value is cast and unboxed as a Boolean.
     */
    public static boolean isAvailableForDevice(HashMap<String, Object> article) {
        return !article.containsKey("isAvailableForDevice") || (boolean) article.get("isAvailableForDevice");
    }

    /**
     * Accessible means available for this device.
     */
    public static boolean isAccessible(HashMap<String, Object> article) {
        return isAvailableForDevice(article);
    }

    public static boolean isFlaggedAvailable(HashMap<String, Object> article) {
        return !article.containsKey("isAvailable") || (boolean) article.get("isAvailable");
    }

    /**
     * Unlike the key checks nearby, this answer comes from the flavor delegate.
     */
    public static boolean isAvailable(HashMap<String, Object> article) {
        return NitroApplication.getInstance().getFlavorDelegate().isArticleAvailable(article);
    }

    public static boolean isPaused(int state) {
        return checkCurrentState(state, PAUSED);
    }

    public static boolean isFailed(int state) {
        return checkCurrentState(state, FAILED);
    }

    public static boolean isSuccess(int state) {
        return !isFailed(state) && !isPaused(state);
    }

    /**
     * False when no subscriptions are stored; otherwise every subscription is checked and any
     * suspended one makes the result true.
     */
    public static boolean hasSuspendedSubscription() {
        if (NitroApplication.getInstance().getSettingsManager().subscriptions.value() == null) {
            return false;
        }

        boolean result = false;
        Set<Map.Entry<String, HashMap<String, Object>>> set = NitroApplication.getInstance().getSettingsManager().subscriptions.value().entrySet();

        for (Map.Entry<String, HashMap<String, Object>> me : set) {
            HashMap<String, Object> subscription = me.getValue();

            // A subscription with a "status" is compared against the localized inactive text;
            // otherwise the "state" key is compared against the literal "INACTIVE".
            String stateKey = subscription.get("status") != null ? "status" : "state";
            String suspendedValue = subscription.get("status") != null ? LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_inactive) : "INACTIVE";

            if (!Utils.getBooleanValue(subscription.get("active"), true)) {
                result = true;
            }

            // This comparison runs only while a current activity exists; the OR keeps a true found
            // earlier.
            if (subscription.get(stateKey) != null && NitroApplication.getCurrentActivity() != null) {
                result = result | suspendedValue.equals(subscription.get(stateKey));
            }
        }

        return result;
    }

    /**
     * True only when every bit of value is set in state: 72 (PURCHASABLE|DOWNLOADING) with 64
     * gives true, with 128 false; value 0 always gives true.
     */
    public static boolean checkCurrentState(int state, int value) {
        return (state & value) == value;
    }

    public static boolean isBeingDownloaded(HashMap<String, Object> article) {
        return checkCurrentState(Library.getStateManager().getArticleState(article), ArticleState.DOWNLOADING);
    }

    public static boolean isBeingDownloaded(String articleId) {
        return isBeingDownloaded(DataManager.getInstance().getArticleById(articleId));
    }

    public static boolean isDownloaded(int state) {
        return ArticleState.checkCurrentState(state, ArticleState.DOWNLOADED) && ArticleState.isSuccess(state);
    }

    /**
     * 68 (DOWNLOADING|PENDING) with flag 4 gives 64.
     */
    public static int removeStateFlag(int currentState, int flag) {
        return currentState & ~flag;
    }

    public static int setStateFlag(int currentState, int flag) {
        return currentState | flag;
    }

    public static int pauseOperation(int currentState) {
        return setStateFlag(currentState, PAUSED);
    }

    public static int failedOperation(HashMap<String, Object> article, int currentState) {
        AnalyticsExtensionsKt.publish(getArticleStateEvent(article, currentState));
        return setStateFlag(currentState, FAILED);
    }
    
    public static int startOperation(HashMap<String, Object> article, int currentState) {
        AnalyticsExtensionsKt.publish(getArticleStateEvent(article, currentState));
        return currentState;
    }

    /**
     * Doubling moves a lone stage bit to the next stage, e.g. PURCHASING 16 to PURCHASED 32 or
     * DOWNLOADING 64 to DOWNLOADED 128; any other set bit shifts too.
     */
    public static int finishOperation(HashMap<String, Object> article, int currentState) {
        AnalyticsExtensionsKt.publish(getArticleStateEvent(article, currentState));
        return currentState * 2;
    }

    /**
     * Halving steps a stage bit back, e.g. 64 to 32; integer division drops PAUSED, so 65 also
     * becomes 32.
     */
    public static int cancelOperation(int currentState) {
        return currentState / 2;
    }

    public static int pendingOperation(int currentState) {
        return setStateFlag(currentState, PENDING);
    }

    public static int removePendingOperation(int currentState) {
        return removeStateFlag(currentState, PENDING);
    }

    /**
     * Without a publications provider this returns null.
     */
    private static AnalyticsEvent2 getArticleStateEvent(HashMap<String, Object> article, int currentState) {
        if (NitroApplication.getInstance().getPublicationsProvider() == null) {
            return null;
        }
        return NitroApplication.getInstance().getPublicationsProvider().getArticleStateEvent(article, currentState);
    }

    /**
     * Only the presence of "prices" is checked, not its content.
     */
    public static boolean hasPrice(HashMap<String, Object> article) {
        return article.containsKey("prices");
    }
}
