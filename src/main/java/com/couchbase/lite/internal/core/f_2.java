/*
 * accept passes a Long handle to C4DocEnumerator.v for kind 0 and otherwise calls notifyRemoved on
 * a DrmEvents.Dispatcher. onResult forwards to RenderableDeveloperDetailsActivity.ignoreResult for
 * kind 0 and to a no-op helper otherwise. The members that ignore the kind advance a Cursor, check
 * for online game content, and build a PacketFormatExtractor.
 */
package com.couchbase.lite.internal.core;

import android.database.Cursor;
import android.net.Uri;

import com.google.android.exoplayer2.Player;
import com.quaravex.gamesshop.activities.RenderableDeveloperDetailsActivity;
import com.quaravex.nitro.interfaces.FlavorDelegateDefaults;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.tools.Predicate;

import java.util.HashMap;
import java.util.Map;

import drm.DrmEvents;
import extraction.MediaExtractor;
import extraction.MediaExtractorFactory;
import app.render.helpers.RenderableHelpers;
import packetformat.PacketFormatExtractor;
import store.EventDatabase;
import transforms.Transform;

public final class f_2 implements fn.Consumer, EventDatabase.Function,
    Transform, MediaExtractorFactory, Predicate, com.google.android.exoplayer2.f_2.b_2, Renderable.RenderCallback {
    public final int e;

    public f_2(int kind) {
        this.e = kind;
    }

    public final MediaExtractor[] createExtractors() {
        return new MediaExtractor[]{new PacketFormatExtractor()};
    }

    @Override
    public final void accept(Object o) {
        switch (e) {
            case 0:
                C4DocEnumerator.v((Long) o);
                break;

            default:
                ((DrmEvents.Dispatcher) o).notifyRemoved();
                break;
        }
    }

    @Override
    public final MediaExtractor[] createExtractors(Uri uri, Map map) {
        return createExtractors();
    }

    @Override
    public final Object apply(Object o) {
        // Returns whether the cursor moved onto another row, boxed as a Boolean. On a fresh
        // cursor, false means the query returned no rows.
        return ((Cursor) o).moveToNext();
    }

    @Override
    public final void b(Player.EventListener listener) {
        // The kind doubles as the repeat mode passed to the listener. So an instance built with
        // kind 0 reports mode 0 and also takes the kind-0 branches in accept and onResult.
        listener.onRepeatModeChanged(e);
    }

    @Override
    public final boolean test(Object o) {
        return FlavorDelegateDefaults.isOnlineGameContentType((HashMap) o);
    }

    @Override
    public final void onResult(Object o) {
        switch (e) {
            case 0:
                RenderableDeveloperDetailsActivity.ignoreResult(o);
                break;

            default:
                RenderableHelpers.doNothingWithArg(o);
                break;
        }
    }
}
