/*
 * Forwards each observed update, cast to Boolean, to GamesUserManager.handlePromoPopupAction along
 * with the stored target and context.
 */
package com.quaravex.gamesshop.managers;

import android.content.Context;

import com.quaravex.nitro.interfaces.Observing;

public final class UserStateObserver implements Observing {
    public final Context context;
    public final Object target;

    @Override
    public final void onUpdate(Object object) {
        // An update value that is not a Boolean throws ClassCastException here.
        GamesUserManager.handlePromoPopupAction(this.target, this.context, (Boolean)object);
    }

    public UserStateObserver(Context context, Object object) {
        this.target = object;
        this.context = context;
    }
}
