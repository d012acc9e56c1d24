/*
 * Holds the process-wide ExoPlayer download stack in static fields; each part is built on first
 * request and then reused. initialize builds a download index over the shared database, upgrades
 * two action files into it, then creates the DownloadManager from the database, cache and HTTP
 * factory, and a VideoDownloadTracker on top of the manager. Later calls do nothing once the
 * manager exists. The cache sits in a "downloads" folder under the download directory and never
 * evicts entries. Every accessor locks on the class, so concurrent first calls still produce a
 * single instance.
 */
package com.quaravex.nitro.tools;

import android.content.Context;

import com.quaravex.nitro.VideoDownloadTracker;

import app.codec.CodecHelper;

import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.ActionFileUpgradeUtil;
import com.google.android.exoplayer2.offline.DefaultDownloadIndex;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;

public final class DownloadComponents {
    /**
     * Notification channel id handed to the DownloadNotificationHelper.
     */
    public static final String DOWNLOAD_NOTIFICATION_CHANNEL_ID = "download_channel";
    public static CacheDataSource.Factory cacheSourceFactory;
    public static ExoDatabaseProvider databaseProvider;
    public static DownloadManager downloadManager;
    public static HttpDataSource.Factory dataSourceFactory;
    public static File downloadDirectory;
    public static SimpleCache downloadCache;
    public static VideoDownloadTracker videoDownloadTracker;
    /**
     * Holds the DownloadNotificationHelper for the download channel; built by getStateStorage.
     */
    public static DownloadNotificationHelper stateStorage;

    public static synchronized void initialize(Context context) {
        synchronized (DownloadComponents.class) {
            // The manager acts as the done flag. Parts that earlier getter calls already built are
            // reused, not rebuilt.
            if (downloadManager == null) {
                DefaultDownloadIndex actionStore = new DefaultDownloadIndex(getDatabaseProvider(context));
                // Runs before the manager is built and writes into the same database provider that
                // the manager then reads.
                upgradeActionFile(context, "actions", actionStore, false);
                // Actions from "tracked_actions" are added as completed downloads (last argument
                // true); those from "actions" are not.
                upgradeActionFile(context, "tracked_actions", actionStore, true);
                // A fixed pool of six threads is handed to the manager as its executor.
                downloadManager = new DownloadManager(context, getDatabaseProvider(context), getDownloadCache(context), getDataSourceFactory(context), Executors.newFixedThreadPool(6));
                getDataSourceFactory(context);
                videoDownloadTracker = new VideoDownloadTracker(context, downloadManager);
            }
        }
    }

    public static synchronized DatabaseProvider getDatabaseProvider(Context context) {
        DatabaseProvider provider;
        synchronized (DownloadComponents.class) {
            if (databaseProvider == null) {
                databaseProvider = new ExoDatabaseProvider(context);
            }
            provider = databaseProvider;
        }
        return provider;
    }

    public static synchronized Cache getDownloadCache(Context context) {
        Cache cache;
        synchronized (DownloadComponents.class) {
            if (downloadCache == null) {
                // SimpleCache claims its folder, so this single cached instance must be the only
                // one for that path.
                downloadCache = new SimpleCache(new File(getDownloadDirectory(context), "downloads"), new NoOpCacheEvictor(), getDatabaseProvider(context));
            }
            cache = downloadCache;
        }
        return cache;
    }

    public static synchronized File getDownloadDirectory(Context context) {
        File file;
        synchronized (DownloadComponents.class) {
            if (downloadDirectory == null) {
                // Prefers app-specific external storage. getExternalFilesDir returns null when
                // that storage is unavailable, so internal files are the fallback. The choice is
                // cached and not checked again.
                downloadDirectory = context.getExternalFilesDir(null);
                if (downloadDirectory == null) {
                    downloadDirectory = context.getFilesDir();
                }
            }
            file = downloadDirectory;
        }
        return file;
    }

    public static synchronized DownloadNotificationHelper getStateStorage(Context context) {
        DownloadNotificationHelper storage;
        synchronized (DownloadComponents.class) {
            if (stateStorage == null) {
                stateStorage = new DownloadNotificationHelper(context, DOWNLOAD_NOTIFICATION_CHANNEL_ID);
            }
            storage = stateStorage;
        }
        return storage;
    }

    public static synchronized HttpDataSource.Factory getDataSourceFactory(Context context) {
        HttpDataSource.Factory factory;
        synchronized (DownloadComponents.class) {
            if (dataSourceFactory == null) {
                // The Cronet engine of the original is not available; the platform HTTP stack is
                // used instead.
                dataSourceFactory = new DefaultHttpDataSource.Factory();
            }
            factory = dataSourceFactory;
        }
        return factory;
    }

    /**
     * upgradeAndDelete reads the named file under the download directory and copies its actions
     * into the index, with true also deleting the file if the upgrade fails. An IOException is
     * logged and not rethrown, so initialize continues.
     */
    public static synchronized void upgradeActionFile(Context context, String fileName, DefaultDownloadIndex actionStore, boolean addNewDownloadsAsCompleted) {
        synchronized (DownloadComponents.class) {
            try {
                ActionFileUpgradeUtil.upgradeAndDelete(new File(getDownloadDirectory(context), fileName), null, actionStore, true, addNewDownloadsAsCompleted);
            } catch (IOException e) {
                CodecHelper.logErrorWithThrowable("Failed to upgrade action file: ".concat(fileName), e);
            }
        }
    }
}
