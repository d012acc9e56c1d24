/*
 * Lazily builds and caches, in static fields, the shared objects for video playback and downloads:
 * an HTTP data source factory, a read-only cache data source over it, a download cache, a database
 * provider, a notification helper, and a download manager with its tracker. Every getter is static
 * synchronized on the class, so each object is created at most once and nested getter calls
 * reenter the same lock. The download manager and tracker are built together, after the "actions"
 * and "tracked_actions" files go through upgradeActionFile.
 */
package com.quaravex.nitro.tools;

import android.content.Context;

import com.quaravex.nitro.VideoDownloadTracker;

import e.d.j0.a;
import e.f.a.c.d2.p_2;
import e.f.a.c.d2.z;
import e.f.a.c.i2.k_2;
import e.f.a.c.j0;
import e.f.a.c.j2.i0.d_2;
import e.f.a.c.j2.i0.q;
import e.f.a.c.j2.i0.s;
import e.f.a.c.j2.m_2;
import e.f.a.c.j2.t;
import e.f.a.c.m1;
import e.f.a.c.v1.b_2;
import e.f.a.c.v1.c_2;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;

public final class VideoUtil {

  private static final String TAG = "VideoUtil";
  private static final String DOWNLOAD_CONTENT_DIRECTORY = "downloads";
  public static final String DOWNLOAD_NOTIFICATION_CHANNEL_ID = "download_channel";

  private static e.f.a.c.j2.z.b_2 httpDataSourceFactory;
  private static m_2.a dataSourceFactory;
  private static File downloadDirectory;
  private static b_2 databaseProvider;
  private static e.f.a.c.j2.i0.b_2 downloadCache;
  private static z downloadManager;
  private static k_2 downloadNotificationHelper;
  private static VideoDownloadTracker videoDownloadTracker;

  private static final String DOWNLOAD_ACTION_FILE = "actions";
  private static final String DOWNLOAD_TRACKER_ACTION_FILE = "tracked_actions";

  private VideoUtil() {}

  /** Returns whether extension renderers should be used. */
  public static boolean useExtensionRenderers() {
    return false;
  }

  public static m1 buildRenderersFactory(Context context, boolean preferExtensionRenderers) {
    // Extension renderer mode: 2 = prefer, 1 = on, 0 = off
    int extensionRendererMode =
        useExtensionRenderers()
            ? (preferExtensionRenderers ? 2 : 1)
            : 0;

    j0 renderersFactory = new j0(context.getApplicationContext());
    renderersFactory.b = extensionRendererMode;
    return renderersFactory;
  }

  private static synchronized void ensureDownloadManagerInitialized(Context context) {
    if (downloadManager == null) {
      // Both action files are upgraded into the same object built on the shared database provider
      // before the manager is created from that provider; the tracked file adds its new downloads
      // as completed.
      p_2 downloadActionFile = new p_2(getDatabaseProvider(context));
      upgradeActionFile(context, DOWNLOAD_ACTION_FILE, downloadActionFile, /* addNewDownloadsAsCompleted= */ false);
      upgradeActionFile(context, DOWNLOAD_TRACKER_ACTION_FILE, downloadActionFile, /* addNewDownloadsAsCompleted= */ true);

      // Six worker threads are passed to the manager, and the tracker reuses the same HTTP factory
      // and manager instance.
      downloadManager =
              new z(context,
              getDatabaseProvider(context),
              getDownloadCache(context),
              getHttpDataSourceFactory(context),
                      Executors.newFixedThreadPool(6));
      videoDownloadTracker = new VideoDownloadTracker(context, getHttpDataSourceFactory(context), downloadManager);
    }
  }

  public static synchronized m_2.a getDataSourceFactory(Context context) {
    if (dataSourceFactory == null) {
      // Only the application context is kept by the cached factory, so a caller's Activity is not
      // retained by static state.
      context = context.getApplicationContext();
      // The result reads downloaded media from getDownloadCache, with the HTTP-backed factory as
      // its upstream.
      dataSourceFactory = buildReadOnlyCacheDataSource(new t(context, getHttpDataSourceFactory(context)), getDownloadCache(context));
    }
    return dataSourceFactory;
  }

  public static synchronized e.f.a.c.j2.z.b_2 getHttpDataSourceFactory(Context context) {
    if (httpDataSourceFactory == null) {
      context = context.getApplicationContext();
      e.f.a.c.z1.a.d_2 baseDataSourceFactory = new e.f.a.c.z1.a.d_2(context);
      httpDataSourceFactory = new e.f.a.c.z1.a.c_2(baseDataSourceFactory, Executors.newSingleThreadExecutor());
    }
    return httpDataSourceFactory;
  }

  public static synchronized k_2 getDownloadNotificationHelper(Context context) {
    if (downloadNotificationHelper == null) {
      downloadNotificationHelper = new k_2(context, DOWNLOAD_NOTIFICATION_CHANNEL_ID);
    }
    return downloadNotificationHelper;
  }

  public static synchronized z getDownloadManager(Context context) {
    // Goes through ensureDownloadManagerInitialized, so the manager is never handed out before its
    // tracker exists, and vice versa.
    ensureDownloadManagerInitialized(context);
    return downloadManager;
  }

  public static synchronized VideoDownloadTracker getDownloadTracker(Context context) {
    ensureDownloadManagerInitialized(context);
    return videoDownloadTracker;
  }

  private static synchronized e.f.a.c.j2.i0.b_2 getDownloadCache(Context context) {
    if (downloadCache == null) {
      // Content is stored in a "downloads" subfolder and indexed through the same database
      // provider the download manager uses.
      File downloadContentDirectory = new File(getDownloadDirectory(context), DOWNLOAD_CONTENT_DIRECTORY);
      downloadCache = new s(downloadContentDirectory, new q(), getDatabaseProvider(context));
    }
    return downloadCache;
  }

  private static synchronized File getDownloadDirectory(Context context) {
    if (downloadDirectory == null) {
      // getExternalFilesDir returns null when external storage is unavailable, so internal storage
      // is used instead; the choice is fixed after the first call.
      downloadDirectory = context.getExternalFilesDir(null);
      if (downloadDirectory == null) {
        downloadDirectory = context.getFilesDir();
      }
    }
    return downloadDirectory;
  }

  private static synchronized b_2 getDatabaseProvider(Context context) {
    if (databaseProvider == null) {
      databaseProvider = new c_2(context);
    }
    return databaseProvider;
  }

  private static synchronized void upgradeActionFile(Context context, String fileName, p_2 downloadActionFile, boolean addNewDownloadsAsCompleted) {
    // An IOException is only logged, so setup of the download manager continues even if a file
    // cannot be upgraded.
    try {
      a.J0(new File(getDownloadDirectory(context), fileName), null, downloadActionFile, true, addNewDownloadsAsCompleted);
    } catch (IOException e) {
      LoggerManager.error("Failed to upgrade action file: " + fileName,  e);
    }
  }

  /**
   * Tries to read data specs from a READ ONLY downloaded copy of media, and does not update this
   * copy's contents.
   */
  private static d_2.c_2 buildReadOnlyCacheDataSource(m_2.a upstreamFactory, e.f.a.c.j2.i0.b_2 cache) {
    d_2.c_2 cacheDataSourceFactory = new d_2.c_2();
    cacheDataSourceFactory.a_4 = cache;
    cacheDataSourceFactory.f = upstreamFactory;
    cacheDataSourceFactory.c = null;
    cacheDataSourceFactory.e_4 = true;
    cacheDataSourceFactory.g = 2;
    return cacheDataSourceFactory;
  }
}
