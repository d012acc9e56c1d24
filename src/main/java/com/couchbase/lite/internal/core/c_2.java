/*
 * Implements many unrelated callback interfaces in one class and picks the behaviour by the kind
 * given at construction. accept passes Long handles to core calls for kinds 0, 2 and 3, and
 * otherwise notifies a DRM dispatcher. apply returns C4Document.v for kind 1 and otherwise lists
 * the transport contexts that have events. b reports a foreground-mode timeout for kind 6 and a
 * processed seek otherwise. createExtractors always yields one StreamFormatExtractor, and
 * onVerified forwards a purchase signature to GamesApplicationManager.
 */
package com.couchbase.lite.internal.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.couchbase.lite.internal.fleece.FLEncoder;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.n_2;
import com.quaravex.gamesshop.managers.GamesApplicationManager;
import com.quaravex.nitro.billing.PurchaseListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import drm.DrmEvents;
import extraction.MediaExtractor;
import extraction.MediaExtractorFactory;
import app.couchbase.trusted.FallbackLauncher;
import store.EventDatabase;
import streamformat.StreamFormatExtractor;
import transforms.Transform;
import transport.PayloadEncoding;

public final class c_2 implements fn.Consumer, fn.Function, EventDatabase.Function,
    com.google.android.exoplayer2.f_2.b_2, Transform, MediaExtractorFactory, PurchaseListener.VerifyCallback {
    public final int e;

    /**
     * The kind selects the branch in b, accept and apply, and each method checks only its own
     * cases. For example, kind 6 reports a timeout in b, but in accept it takes the default branch
     * and casts its argument to DrmEvents.Dispatcher.
     */
    public c_2(int kind) {
        this.e = kind;
    }

    @Override
    public final void b(Player.EventListener listener) {
        switch (e) {
            case 6:
                // timeout error for the set-foreground-mode operation
                final TimeoutException cause = new TimeoutException("Setting foreground mode timed out.");
                listener.onPlayerError(new n_2(5, cause, null, -1, null, 4, 2));
                break;

            default:
                listener.onSeekProcessed();
                break;
        }
    }

    public final MediaExtractor[] createExtractors() {
        return new MediaExtractor[]{new StreamFormatExtractor()};
    }

    @Override
    public final void accept(Object o) {
        // checked exceptions of the calls below are rethrown without being declared
        try {
            switch (e) {
                case 0:
                    C4BlobWriteStream.v((Long) o);
                    break;

                case 2:
                    C4Database.rawFreeDocument((Long) o);
                    break;

                case 3:
                    FLEncoder.free((Long) o);
                    break;

                default:
                    ((DrmEvents.Dispatcher) o).notifyReleased();
                    break;
            }
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final MediaExtractor[] createExtractors(Uri uri, Map map) {
        // Ignores the URI and the map and returns the same one-element array as the no-argument
        // form.
        return createExtractors();
    }

    @Override
    public final Object apply(Object o) {
        switch (e) {
            case 1:
                return C4Document.v((Long) o);

            default:
                // The default branch treats the argument as an open SQLite database. The join
                // keeps only contexts that at least one event references, and DISTINCT merges a
                // context with several events into one row.
                SQLiteDatabase db = (SQLiteDatabase) o;
                PayloadEncoding encoding = EventDatabase.DEFAULT_ENCODING;
                Cursor query = db.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                    new String[0]);
                return (List) EventDatabase.withCursor(query, new FallbackLauncher(1));
        }
    }

    @Override
    public final void onVerified(String sign) {
        GamesApplicationManager.onPurchaseVerified(sign);
    }

    /**
     * The cast to T is unchecked because of erasure, so any Throwable, checked ones included,
     * leaves this method as it is. The RuntimeException return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
