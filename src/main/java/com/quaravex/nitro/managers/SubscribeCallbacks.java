/*
 * Static hook that receives a subscribe callback to notify.
 */
package com.quaravex.nitro.managers;

public final class SubscribeCallbacks {
    public static void notifySubscribeCallback(UserManager.SubscribeCallback owner) {
    }
}
