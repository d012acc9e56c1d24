package com.quaravex.nitro;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.codec.CodecHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import r4.c_2;
import r4.e;
import r4.h_2;
import r4.w_2;

/**
 * Keeps the current downloads keyed by Uri and tells listeners whenever one is added, replaced or
 * removed.
 */
public final class VideoDownloadTracker {

    public final HashMap<Uri, e> downloads;
    /**
     * A copy-on-write set lets listeners be added or removed while a notification loop runs, and
     * ignores duplicates.
     */
    public final CopyOnWriteArraySet<Listener> listeners;

    public VideoDownloadTracker(Context context, h_2 downloadManager) {
        context.getApplicationContext();
        listeners = new CopyOnWriteArraySet<>();
        downloads = new HashMap<>();
        w_2 downloadIndex = downloadManager.b;
        DownloadChangeListener listener = new DownloadChangeListener();
        downloadManager.e.add(listener);
        // Try-with-resources closes the cursor; on IOException the map keeps whatever rows were
        // read.
        try (c_2.a_2 downloadCursor = ((c_2) downloadIndex).f(new int[0])) {
            while (true) {
                Cursor cursor = downloadCursor.d;
                // A fresh cursor sits before the first row, so stepping one position at a time
                // visits every row; false after the last row ends the loop.
                if (!cursor.moveToPosition(cursor.getPosition() + 1)) {
                    break;
                }
                e download = c_2.d(downloadCursor.d);
                downloads.put(download.a.e, download);
            }
        } catch (IOException e) {
            CodecHelper.logWarningWithException("Failed to query downloads", e);
        }
    }

    public final class DownloadChangeListener
            implements h_2.c_2 {

        @Override
        public void f() {

        }

        @Override
        public void d() {

        }

        @Override
        public void c(e download) {
            // Replaces any earlier entry for the same Uri.
            VideoDownloadTracker.this.downloads.put(download.a.e, download);
            for (Listener listener : listeners) {
                listener.onDownloadsChanged();
            }
        }

        @Override
        public void b(e download) {
            VideoDownloadTracker.this.downloads.remove(download.a.e);
            // Listeners get no detail and must re-read the map.
            for (Listener listener : listeners) {
                listener.onDownloadsChanged();
            }
        }

        @Override
        public void e() {
        }

        @Override
        public void a(h_2 downloadManager, boolean waitingForRequirements) {

        }

        @Override
        public void g(h_2 downloadManager) {

        }

    }

    public interface Listener {
        void onDownloadsChanged();
    }

}
