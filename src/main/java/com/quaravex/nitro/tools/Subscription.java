/*
 * WeakHashMap subclass that stores the observer callback under "callback" and its flag set under
 * "flags", the two keys Property reads when it notifies.
 */
package com.quaravex.nitro.tools;

import com.quaravex.nitro.interfaces.Observing;

import java.util.EnumSet;
import java.util.WeakHashMap;

public final class Subscription extends WeakHashMap<String, Object> {
    public final Observing observing;

    public Subscription(Observing observing, EnumSet enumSet) {
        this.observing = observing;
        put("callback", observing);
        put("flags", enumSet);
    }
}
