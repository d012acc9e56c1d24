package com.quaravex.nitro;

import android.content.Context;
import android.net.Uri;

import app.codec.CodecHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadIndex;
import com.google.android.exoplayer2.offline.DownloadManager;

public final class VideoDownloadTracker {

    /**
     * The latest Download for each content URI, filled from the download index and kept current by
     * DownloadChangeListener.
     */
    public final HashMap<Uri, Download> downloads;
    /**
     * A copy-on-write set, so listeners can be added or removed while a notification loop
     * iterates.
     */
    public final CopyOnWriteArraySet<Listener> listeners;

    /**
     * Registers the change listener, then loads every stored download into the map; if the index
     * cannot be read, a warning is logged and the map keeps whatever was loaded.
     */
    public VideoDownloadTracker(Context context, DownloadManager downloadManager) {
        context.getApplicationContext();
        listeners = new CopyOnWriteArraySet<>();
        downloads = new HashMap<>();
        DownloadIndex downloadIndex = downloadManager.getDownloadIndex();
        DownloadChangeListener listener = new DownloadChangeListener();
        downloadManager.addListener(listener);
        try (DownloadCursor downloadCursor = downloadIndex.getDownloads()) {
            // A fresh cursor sits before the first row, so moveToNext visits every row; false
            // after the last row ends the loop.
            while (downloadCursor.moveToNext()) {
                Download download = downloadCursor.getDownload();
                downloads.put(download.request.uri, download);
            }
        } catch (IOException e) {
            CodecHelper.logWarningWithException("Failed to query downloads", e);
        }
    }

    /**
     * Puts each changed download into the map and removes deleted ones, then tells every listener.
     * Listeners get no details and must read downloads again.
     */
    public final class DownloadChangeListener
            implements DownloadManager.Listener {

        @Override
        public void onDownloadChanged(DownloadManager downloadManager, Download download, Exception finalException) {
            VideoDownloadTracker.this.downloads.put(download.request.uri, download);
            for (Listener listener : listeners) {
                listener.onDownloadsChanged();
            }
        }

        @Override
        public void onDownloadRemoved(DownloadManager downloadManager, Download download) {
            VideoDownloadTracker.this.downloads.remove(download.request.uri);
            for (Listener listener : listeners) {
                listener.onDownloadsChanged();
            }
        }

        @Override
        public void onWaitingForRequirementsChanged(DownloadManager downloadManager, boolean waitingForRequirements) {

        }

        @Override
        public void onIdle(DownloadManager downloadManager) {

        }

    }

    /**
     * Notified after each change to downloads, once per change event.
     */
    public interface Listener {
        void onDownloadsChanged();
    }

}
