/*
 * apply returns C4Document.D of a handle for kind 0, throws a lock-acquisition
 * GuardTimeoutException for kind 5, and otherwise joins the first-column blobs of every cursor row
 * into one array. accept passes Long handles to C4Query.w for kind 1 and to FLDictIterator.v for
 * kind 2, and otherwise calls notifyRestored on a DRM dispatcher. test reads an Entry's selected
 * flag for kind 3, applies ItemFilter for kind 10, and otherwise checks a map for game content
 * types.
 */
package com.couchbase.lite.internal.core;

import android.database.Cursor;
import android.net.Uri;

import com.couchbase.lite.internal.fleece.FLDictIterator;
import com.quaravex.nitro.interfaces.FlavorDelegateDefaults;
import com.quaravex.nitro.tools.Predicate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import catalog.ItemFilter;
import drm.DrmEvents;
import entries.Entry;
import extraction.MediaExtractor;
import extraction.MediaExtractorFactory;
import packetformat.PacketStreamExtractor;
import store.EventDatabase;
import sync.GuardTimeoutException;
import transforms.Transform;
import transport.PayloadEncoding;

public final class g_2 implements fn.Function, fn.Consumer, EventDatabase.Function,
    Transform, MediaExtractorFactory, Predicate {
    public final int e;

    public g_2(int kind) {
        this.e = kind;
    }

    public final MediaExtractor[] createExtractors() {
        return new MediaExtractor[]{new PacketStreamExtractor(0)};
    }

    @Override
    public final Object apply(Object o) {
        switch (e) {
            case 0:
                return C4Document.D((Long) o);

            case 5:
                final Throwable cause = (Throwable) o;
                PayloadEncoding encoding = EventDatabase.DEFAULT_ENCODING;
                // Kind 5 never returns, and the Throwable passed in becomes the cause.
                throw new GuardTimeoutException("Timed out while trying to acquire the lock.", cause);

            default:
                final Cursor cursor = (Cursor) o;
                PayloadEncoding storeEncoding = EventDatabase.DEFAULT_ENCODING;
                // Works in two passes: first it collects the blobs and their total length, then it
                // allocates once and copies them in cursor order. For example, rows of 3 and 5
                // bytes give an 8-byte array with the second blob at offset 3.
                final ArrayList<byte[]> data = new ArrayList<>();
                int length = 0;
                while (cursor.moveToNext()) {
                    final byte[] blob = cursor.getBlob(0);
                    data.add(blob);
                    length += blob.length;
                }
                // An empty cursor gives a zero-length array, not null.
                final byte[] combinedData = new byte[length];
                int offset = 0;
                for (int i = 0; i < data.size(); i++) {
                    final byte[] arr = data.get(i);
                    System.arraycopy(arr, 0, combinedData, offset, arr.length);
                    offset += arr.length;
                }
                return combinedData;
        }
    }

    @Override
    public final void accept(Object o) {
        switch (e) {
            case 1:
                C4Query.w((Long) o);
                break;

            case 2:
                FLDictIterator.v((Long) o);
                break;

            default:
                ((DrmEvents.Dispatcher) o).notifyRestored();
                break;
        }
    }

    @Override
    public final MediaExtractor[] createExtractors(Uri uri, Map map) {
        return createExtractors();
    }

    @Override
    public final boolean test(Object o) {
        switch (e) {
            case 3:
                return ((Entry) o).selected;

            case 10:
                return ItemFilter.matches((HashMap) o);

            default:
                return FlavorDelegateDefaults.containsGameContentType((Map) o);
        }
    }
}
