/*
 * Takes the share chooser's callback naming the chosen target and sends it again inside the app
 * with LocalBroadcastManager. The new broadcast uses the SHARE_CHOSEN_PACKAGE action and keeps the
 * chosen ComponentName under EXTRA_CHOSEN_COMPONENT.
 */
package com.quaravex.gamesshop.receivers;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ShareChooserBroadcastReceiver extends BroadcastReceiver {

    /**
     * Action that local receivers must filter on to learn the picked share target.
     */
    public static final String SHARE_CHOSEN_PACKAGE = "shareChosenPackage";

    /**
     * EXTRA_CHOSEN_COMPONENT exists from API level 22.
     */
    @TargetApi(22)
    @Override
    public void onReceive(Context context, Intent intent) {
        // obtain the currently selected sharing option component
        BaseBundle extras = intent.getExtras();
        // With no extras nothing is sent; a missing component is forwarded as null.
        if (extras != null) {
            ComponentName componentName = (ComponentName) extras
                    .get(Intent.EXTRA_CHOSEN_COMPONENT);
            // Broadcast this information to anyone who cares
            Intent shareIntent = new Intent(SHARE_CHOSEN_PACKAGE);
            shareIntent.putExtra(Intent.EXTRA_CHOSEN_COMPONENT, componentName);
            LocalBroadcastManager.getInstance(context).sendBroadcast(shareIntent);
        }
    }
}
