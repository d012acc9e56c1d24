/*
 * A Runnable whose kind picks the action: kind 0 calls C4Log.a to push the callback level to the
 * core, as queued by logCallback, and any other kind calls UserManager.fetchUserDataPlaceholder.
 */
package com.couchbase.lite.internal.core;

import com.quaravex.nitro.managers.UserManager;

public final class h_2 implements Runnable {
    public final int d;

    public h_2(int kind) {
        this.d = kind;
    }

    @Override
    public final void run() {
        switch (d) {
            case 0:
                C4Log.a();
                break;

            default:
                UserManager.fetchUserDataPlaceholder();
                break;
        }
    }
}
