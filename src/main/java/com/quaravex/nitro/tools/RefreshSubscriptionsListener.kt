/*
 * Waits for one NitroEvent of type "refresh_subscriptions". On construction it joins a static set
 * and the event bus. The first matching event goes to the callback, and since oneShot is true, the
 * listener then leaves the set and unsubscribes.
 */
package com.quaravex.nitro.tools

import com.quaravex.nitro.model.NitroEvent

class RefreshSubscriptionsListener(callback: EventBusEventCallback?) {

    val eventType = "refresh_subscriptions"
    val oneShot = true

    private val callback = callback

    init {
        instances.add(this)
        Utils.registerSubscriber(this)
    }

    companion object {
        val instances = LinkedHashSet<RefreshSubscriptionsListener>()
    }

    @org.greenrobot.eventbus.Subscribe
    fun onEventBusEvent(event: NitroEvent) {
        // Events of other types are ignored, and the listener stays registered.
        if (eventType == event.eventType) {
            callback?.onEvent(event)
            if (oneShot) {
                instances.remove(this)
                Utils.unregisterSubscriber(this)
            }
        }
    }
}
