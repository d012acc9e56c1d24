package com.quaravex.nitro.tools;

import com.quaravex.nitro.model.NitroEvent;

/** Called with a matching NitroEvent (EventBusNitroEventHelper, RefreshSubscriptionsListener). */
public interface EventBusEventCallback {
    void onEvent(NitroEvent event);
}
