package com.quaravex.nitro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.tools.Utils;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered by NitroApplication for CONNECTIVITY_ACTION: every change of the network state is
 * posted as a "connectivity_change" NitroEvent whose extra data tells whether the device is now
 * connected (templates refresh, streaming reports are flushed).
 */
public class NetworkStateBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        EventBus.getDefault().post(new NitroEvent("connectivity_change", Utils.isNetworkConnected()));
    }
}
