package com.quaravex.nitro.tools;

import android.content.Context;

import com.quaravex.nitro.VideoDownloadTracker;

import app.codec.CodecHelper;

import cache.CacheEvictionPolicy;
import cache.CachingSource;
import cache.FileMediaCache;
import cache.MediaCache;

import database.DbProvider;
import database.LocalDbProvider;

import download.ActionFileUpgrader;
import download.ActionStore;
import download.DownloadCoordinator;

import http.EngineSourceFactory;
import http.HttpEngine;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;

import source.HttpSource;

import storage.StateStorage;

/**
 * Shared download objects. Each getter creates its object on the first call under the class lock
 * and returns the same instance afterwards.
 */
public final class DownloadComponents {
    public static CachingSource.Factory cacheSourceFactory;
    public static LocalDbProvider databaseProvider;
    public static DownloadCoordinator downloadManager;
    public static EngineSourceFactory dataSourceFactory;
    public static File downloadDirectory;
    public static FileMediaCache downloadCache;
    public static VideoDownloadTracker videoDownloadTracker;
    public static StateStorage stateStorage;

    /**
     * Runs once, since later calls see downloadManager set. Old action files are migrated into the
     * database before the coordinator is built. Entries from "tracked_actions" are added as
     * completed.
     */
    public static synchronized void initialize(Context context) {
        synchronized (DownloadComponents.class) {
            if (downloadManager == null) {
                ActionStore actionStore = new ActionStore(getDatabaseProvider(context));
                upgradeActionFile(context, "actions", actionStore, false);
                upgradeActionFile(context, "tracked_actions", actionStore, true);
                // Downloads run on a pool of 6 threads.
                downloadManager = new DownloadCoordinator(context, getDatabaseProvider(context), getDownloadCache(context), getDataSourceFactory(context), Executors.newFixedThreadPool(6));
                getDataSourceFactory(context);
                videoDownloadTracker = new VideoDownloadTracker(context, downloadManager);
            }
        }
    }

    public static synchronized DbProvider getDatabaseProvider(Context context) {
        DbProvider provider;
        synchronized (DownloadComponents.class) {
            if (databaseProvider == null) {
                databaseProvider = new LocalDbProvider(context);
            }
            provider = databaseProvider;
        }
        return provider;
    }

    public static synchronized MediaCache getDownloadCache(Context context) {
        MediaCache cache;
        synchronized (DownloadComponents.class) {
            if (downloadCache == null) {
                // The cache lives in "downloads" under the download directory and shares the
                // database provider.
                downloadCache = new FileMediaCache(new File(getDownloadDirectory(context), "downloads"), new CacheEvictionPolicy(), getDatabaseProvider(context));
            }
            cache = downloadCache;
        }
        return cache;
    }

    /**
     * Prefers the external app files directory and falls back to internal storage when it is
     * unavailable. The first result is kept, even if external storage appears later.
     */
    public static synchronized File getDownloadDirectory(Context context) {
        File file;
        synchronized (DownloadComponents.class) {
            if (downloadDirectory == null) {
                downloadDirectory = context.getExternalFilesDir(null);
                if (downloadDirectory == null) {
                    downloadDirectory = context.getFilesDir();
                }
            }
            file = downloadDirectory;
        }
        return file;
    }

    public static synchronized StateStorage getStateStorage(Context context) {
        StateStorage storage;
        synchronized (DownloadComponents.class) {
            if (stateStorage == null) {
                stateStorage = new StateStorage(context);
            }
            storage = stateStorage;
        }
        return storage;
    }

    public static synchronized HttpSource.Factory getDataSourceFactory(Context context) {
        HttpSource.Factory factory;
        synchronized (DownloadComponents.class) {
            if (dataSourceFactory == null) {
                // Built from the application context so the engine keeps no Activity alive.
                Context applicationContext = context.getApplicationContext();
                HttpEngine engine = new HttpEngine(applicationContext);
                dataSourceFactory = new EngineSourceFactory(engine, Executors.newSingleThreadExecutor());
            }
            factory = dataSourceFactory;
        }
        return factory;
    }

    /**
     * An IOException is logged, not rethrown, so initialization carries on without that file.
     */
    public static synchronized void upgradeActionFile(Context context, String fileName, ActionStore actionStore, boolean addNewDownloadsAsCompleted) {
        synchronized (DownloadComponents.class) {
            try {
                ActionFileUpgrader.upgrade(new File(getDownloadDirectory(context), fileName), actionStore, addNewDownloadsAsCompleted);
            } catch (IOException e) {
                CodecHelper.logErrorWithThrowable("Failed to upgrade action file: ".concat(fileName), e);
            }
        }
    }
}
