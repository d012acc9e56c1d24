/*
 * Holds one captured object f whose type depends on the method called. execute runs cleanUp on a
 * CleanableStore for kind 1 and resets a MetricsStore otherwise. accept passes f as a
 * C4Replicator, together with a handle, to C4Replicator.v. apply records each cursor row as an
 * event dropped for reaching its maximum retries. b reports a position discontinuity, get reads a
 * flag, and test matches a key string against a HashMap.
 */
package com.couchbase.lite.internal.core;

import android.database.Cursor;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.p_2;
import com.google.android.exoplayer2.s_2;
import com.quaravex.nitro.tools.Predicate;

import java.util.HashMap;

import catalog.ArtworkUrlBuilder;
import drops.DroppedEvent;
import providers.ProviderSet;
import store.CleanableStore;
import store.EventDatabase;
import store.MetricsStore;
import suppliers.ValueSupplier;
import sync.Guard;
import transport.PayloadEncoding;

public final class j_2 implements fn.Consumer, Guard.Section,
    EventDatabase.Function, com.google.android.exoplayer2.f_2.b_2, ValueSupplier, ProviderSet.Provider, Predicate {
    public final int e;
    public final Object f;

    /**
     * Takes the captured object first and the kind second, the reverse of the order used by i_2.
     */
    public j_2(Object target, int kind) {
        this.e = kind;
        this.f = target;
    }

    @Override
    public final void b(Player.EventListener listener) {
        listener.onPositionDiscontinuity(((p_2.b_2) f).h);
    }

    @Override
    public final Object execute() {
        switch (e) {
            case 1:
                return ((CleanableStore) f).cleanUp();

            default:
                return ((MetricsStore) f).resetMetrics();
        }
    }

    @Override
    public final void accept(Object o) {
        C4Replicator.v((C4Replicator) f, (Long) o);
    }

    @Override
    public final Object apply(Object o) {
        final EventDatabase eventDatabase = (EventDatabase) f;
        final Cursor cursor = (Cursor) o;

        PayloadEncoding encoding = EventDatabase.DEFAULT_ENCODING;

        // Each row gives the event id in column 0 and the channel UUID in column 1. An empty
        // cursor records nothing, and the function returns null either way.
        while (cursor.moveToNext()) {
            final int eventId = cursor.getInt(0);
            final String channelUUID = cursor.getString(1);
            eventDatabase.recordDroppedEvent(eventId, DroppedEvent.Reason.MAX_RETRIES_REACHED, channelUUID);
        }

        return null;
    }

    @Override
    public Boolean get() {
        return ((s_2) f).z;
    }

    @Override
    public final boolean test(Object o) {
        return ArtworkUrlBuilder.matchesKey((String) f, (HashMap) o);
    }
}
