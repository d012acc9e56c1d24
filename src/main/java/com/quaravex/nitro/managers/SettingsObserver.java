/*
 * Forwards an observed value by kind: 0 passes it as a String to
 * SettingsManager.onAccessTokenChanged, and any other kind passes it as a Boolean to the target
 * UserManager's onSignedInChanged.
 */
package com.quaravex.nitro.managers;

import com.quaravex.nitro.interfaces.Observing;

public final class SettingsObserver implements Observing {
    public final int kind;
    public final Object target;

    public SettingsObserver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onUpdate(Object obj) {
        switch (kind) {
            case 0:
                SettingsManager.onAccessTokenChanged(
                        (SettingsManager) target,
                        (String) obj
                );
                // This return keeps the token path from falling into the sign-in call below.
                return;
        }
        ((UserManager) target).onSignedInChanged((Boolean) obj);
    }
}
