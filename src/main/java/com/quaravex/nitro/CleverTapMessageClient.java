package com.quaravex.nitro;

import android.content.Context;
import android.os.Bundle;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.pushnotification.NotificationInfo;
import com.google.firebase.messaging.RemoteMessage;
import com.quaravex.nitro.analytics.CleverTapConfigurator;
import com.quaravex.nitro.tools.NotificationUtils;

import java.util.Map;

/** Shows the pushes that come from CleverTap and hands new push tokens to the CleverTap account. */
public class CleverTapMessageClient implements PushMessageClient {
    private final CleverTapConfigurator configurator;

    public CleverTapMessageClient(CleverTapConfigurator configurator) {
        this.configurator = configurator;
    }

    @Override
    public void onMessageReceived(Context context, RemoteMessage message) {
        Bundle extras = new Bundle();
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            extras.putString(entry.getKey(), entry.getValue());
        }
        NotificationInfo info = CleverTapAPI.getNotificationInfo(extras);
        // Pushes of other senders are left to the other clients.
        if (info.fromCleverTap) {
            // CleverTap shows a push only on a channel the app has registered (the campaign names it): the app's
            // notification channel, which building a notification registers.
            NotificationUtils.createNotificationBuilder();
            CleverTapAPI.createNotification(context, extras);
        }
    }

    @Override
    public void onNewToken(Context context, String token) {
        CleverTapAPI cleverTap = CleverTapAPI.getGlobalInstance(context, configurator.getAccountId());
        if (cleverTap != null) {
            cleverTap.pushFcmRegistrationId(token, true);
        }
    }
}
