/*
 * Handles the two buttons of the voucher activation popup. The negative button only notifies the
 * click callback. The positive button first opens the popup's buttonClickUrl if one is configured.
 * It then either consumes a subscription for the article, passing a new purchaseIdentifier map and
 * the callback to the manager, or notifies the callback when the article map is null or lacks
 * contentType.
 */
package com.quaravex.gamesshop.managers;

import android.content.Context;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.managers.SettingsManager;
import com.quaravex.nitro.managers.UserManager;
import com.quaravex.nitro.tools.Utils;

import java.util.HashMap;

public class VoucherActivationCallback implements UserManager.ActivationPopupClickCallback {

    public final GamesApplicationManager outer;

    public final Context context;

    public final HashMap articleMap;
    public final Library.ClickCallback callback;

    public VoucherActivationCallback(GamesApplicationManager gamesApplicationManager, Context context, HashMap hashMap, Library.ClickCallback clickCallback) {
        this.outer = gamesApplicationManager;
        this.context = context;
        this.articleMap = hashMap;
        this.callback = clickCallback;
    }

    @Override
    public void onNegativeButtonClicked() {
        Utils.notifyClickCallback(this.callback);
    }

    @Override
    public void onPositiveButtonClicked() {
        HashMap<String, Object> popupConfigurations = NitroApplication.getInstance().getUserManager().getPopupConfigurations("voucherActivationPopup");
        // This check runs before the article check, so the URL opens even when no subscription is
        // consumed.
        if (popupConfigurations.containsKey("buttonClickUrl")) {
            Library.handleClickUrl(this.context, null, "buttonClickUrl", popupConfigurations);
        }
        HashMap hashMap = this.articleMap;
        if (hashMap != null && hashMap.containsKey("contentType")) {
            this.outer.consumeSubscription(this.context, this.articleMap, new HashMap<String, Object>() {
                {
                    put("purchaseIdentifier", SettingsManager.getInstance().purchaseIdentifier.value());
                }
            }, this.callback);
        } else {
            Utils.notifyClickCallback(this.callback);
        }
        // Runs after either branch, including when the callback has already been notified.
        UserManager.getInstance().fetchSubscriptions(null);
    }
}
