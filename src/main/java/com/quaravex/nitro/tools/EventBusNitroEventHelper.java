/*
 * Subscribes an object to the event bus so that NitroEvents with one chosen event type reach a
 * callback, optionally unsubscribing after the first match. The constructor adds the helper to a
 * static set and registers it through Utils, and cancel undoes both. While a helper is registered,
 * the static set holds a strong reference to it, so it stays reachable until cancel runs.
 */
package com.quaravex.nitro.tools;

import com.quaravex.nitro.model.NitroEvent;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.Objects;

import java.util.LinkedHashSet;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;

public final class EventBusNitroEventHelper {

    public static final Companion Companion = new Companion(null);
    /**
     * equals is not overridden, so membership is by identity, and each constructed helper is its
     * own entry.
     */
    private static final Set<EventBusNitroEventHelper> listeners = new LinkedHashSet<>();
    private final String eventType;
    private final EventBusEventCallback onEventCallback;
    private final boolean autoCancel;

    public EventBusNitroEventHelper(String eventType, boolean autoCancel, EventBusEventCallback onEventCallback) {
        super();
        this.eventType = eventType;
        this.autoCancel = autoCancel;
        this.onEventCallback = onEventCallback;
        // Registration happens inside the constructor, so callers never register separately, and
        // events can arrive as soon as construction finishes.
        listeners.add(this);
        Utils.registerForEventBus(this);
    }

    // Default-arguments constructor: bit 2 defaults autoCancel to true, bit 4 defaults the callback to null
    public EventBusNitroEventHelper(String eventType, boolean autoCancel, EventBusEventCallback onEventCallback, int defaultsMask, DefaultConstructorMarker marker) {
        // For example, a mask of 6 sets both bits, giving a helper that cancels itself and has no
        // callback.
        this(eventType, (defaultsMask & 2) != 0 ? true : autoCancel, (defaultsMask & 4) != 0 ? null : onEventCallback);
    }

    public final void cancel() {
        listeners.remove(this);
        Utils.unRegisterForEventBus(this);
    }

    @Subscribe
    public final void onEventBusEvent(NitroEvent event) {
        // Objects.equals lets a null eventType match events whose type is also null.
        if (!Objects.equals(eventType, event.getEventType()))
            return;

        if (null != onEventCallback)
            onEventCallback.onEvent(event);

        // The cancel comes after the callback, so an auto-cancelling helper delivers exactly its
        // first matching event. Events that do not match never cancel it.
        if(autoCancel)
            cancel();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
