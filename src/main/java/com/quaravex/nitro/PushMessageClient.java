package com.quaravex.nitro;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

/** A receiver of push messages and push tokens (fed by evtetra MultiClientMessagingService). */
public interface PushMessageClient {
    void onMessageReceived(Context context, RemoteMessage message);

    void onNewToken(Context context, String token);
}
