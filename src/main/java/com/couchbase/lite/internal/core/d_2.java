/*
 * accept passes Long handles to C4Database.free for kind 0, to C4DocumentObserver.v for kind 1 and
 * to FLSliceResult.free otherwise. onResult does nothing for kind 0, calls
 * RenderableRecommendationDetailsActivity.discard for kind 1 and calls
 * RenderableSearchResultsActivity.ignoreRefreshResult otherwise. The other methods ignore the
 * kind: b reports a player-release timeout, apply wraps a Throwable in a database-open
 * GuardTimeoutException, createExtractors yields one FrameFormatExtractor, and toDisplayString
 * picks a pagination message.
 */
package com.couchbase.lite.internal.core;

import android.net.Uri;

import com.couchbase.lite.internal.fleece.FLSliceResult;
import com.google.android.exoplayer2.Player;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.templates.RenderableRecommendationDetailsActivity;
import com.quaravex.nitro.templates.RenderableSearchResultsActivity;

import java.util.Map;
import java.util.concurrent.TimeoutException;

import extraction.MediaExtractor;
import extraction.MediaExtractorFactory;
import frameformat.FrameFormatExtractor;
import labels.LabelProvider;
import paging.PaginationApiCallback;
import store.EventDatabase;
import sync.GuardTimeoutException;
import transport.PayloadEncoding;

public final class d_2 implements fn.Consumer, EventDatabase.Function,
    com.google.android.exoplayer2.f_2.b_2, MediaExtractorFactory, LabelProvider, Renderable.RenderCallback {
    public final int e;

    public d_2(int kind) {
        this.e = kind;
    }

    @Override
    public void b(Player.EventListener listener) {
        // timeout error for the release operation
        final TimeoutException cause = new TimeoutException("Player release timed out.");
        // Delivered as a player error with a TimeoutException cause; its constructor arguments
        // match the foreground-mode error in c_2 except the last one.
        listener.onPlayerError(new com.google.android.exoplayer2.n_2(5, cause, null, -1, null, 4, 1));
    }

    public MediaExtractor[] createExtractors() {
        return new MediaExtractor[]{new FrameFormatExtractor()};
    }

    @Override
    public void accept(Object o) {
        switch (e) {
            case 0:
                C4Database.free((Long) o);
                break;

            case 1:
                C4DocumentObserver.v((Long) o);
                break;

            default:
                FLSliceResult.free((Long) o);
                break;
        }
    }

    @Override
    public MediaExtractor[] createExtractors(Uri uri, Map map) {
        return createExtractors();
    }

    /**
     * apply never returns normally: it always throws, keeping the given Throwable as the cause.
     */
    @Override
    public Object apply(Object o) {
        final Throwable cause = (Throwable) o;
        PayloadEncoding encoding = EventDatabase.DEFAULT_ENCODING;
        throw new GuardTimeoutException("Timed out while trying to open db.", cause);
    }

    @Override
    public void onResult(Object o) {
        switch (e) {
            // Kind 0 drops the result without any call.
            case 0:
                break;

            case 1:
                RenderableRecommendationDetailsActivity.discard(o);
                break;

            default:
                RenderableSearchResultsActivity.ignoreRefreshResult(o);
                break;
        }

    }

    /**
     * Prefers the pagination message; when that is null it falls back to the error's toString,
     * which throws NullPointerException if the error is also null.
     */
    public String toDisplayString(PaginationApiCallback pagination) {
        String errorMessage = pagination.message;
        if (errorMessage == null) {
            errorMessage = pagination.error.toString();
        }
        return errorMessage;
    }
}
