/*
 * A foreground download service for offline video built on ExoPlayer's DownloadService, using the
 * shared manager from DownloadComponents. It shows a progress notification and uses a platform job
 * scheduler to resume work. Its listener posts a completed or failed notification for each
 * finished download, with a new id each time. It also moves the matching article's DOWNLOADING
 * state to finished or failed through Library.stateManager.
 */
package com.quaravex.nitro;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.quaravex.nitro.managers.DataManager;

import de.o2.android.app.games.R;

import java.util.HashMap;

import java.util.List;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.PlatformScheduler;
import com.google.android.exoplayer2.scheduler.Scheduler;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import com.quaravex.nitro.tools.DownloadComponents;

public class VideoDownloadService extends DownloadService {

    /**
     * Id 1 belongs to the progress notification; per-download notifications start at 2 so they
     * never replace it.
     */
    private static final int FOREGROUND_NOTIFICATION_ID = 1;
    /**
     * The job id that identifies the scheduler's restart job with the platform JobScheduler.
     */
    private static final int JOB_ID = 1;

    public VideoDownloadService() {
        super(FOREGROUND_NOTIFICATION_ID, DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL);
    }

    /**
     * The shared download manager, which also reports finished and failed downloads through a
     * DownloadNotificationListener (ids from 2 on, after the foreground notification's 1).
     */
    @Override
    protected DownloadManager getDownloadManager() {
        DownloadComponents.initialize(this);
        DownloadManager downloadManager = DownloadComponents.downloadManager;
        downloadManager.addListener(new DownloadNotificationListener(this, DownloadComponents.getStateStorage(this)));
        return downloadManager;
    }

    @Override
    protected Scheduler getScheduler() {
        // Lets ExoPlayer restart the service through JobScheduler when the download requirements
        // are met again.
        return new PlatformScheduler(this, JOB_ID);
    }

    @Override
    protected Notification getForegroundNotification(List<Download> downloads) {
        // Builds the ongoing progress notification from the current download list, with no content
        // intent and no message.
        return DownloadComponents.getStateStorage(this).buildProgressNotification(this, R.drawable.ic_notification_small, null, null, downloads);
    }

    public static final class DownloadNotificationListener
            implements DownloadManager.Listener {

        public final DownloadNotificationHelper notificationBuilder;
        public final Context appContext;

        /**
         * Incremented once for each completed or failed download, so those notifications stack
         * instead of replacing each other.
         */
        public int nextNotificationId;

        public DownloadNotificationListener(Context context, DownloadNotificationHelper notificationBuilder) {
            appContext = context.getApplicationContext();
            this.notificationBuilder = notificationBuilder;
            nextNotificationId = 2;
        }

        @Override
        public void onDownloadChanged(DownloadManager downloadManager, Download download, Exception finalException) {
            DataManager dataManager = DataManager.getInstance();
            HashMap<String, Object> downloadedArticleData =
                    dataManager.getArticleById(String.valueOf(download.request.id));
            Notification notification = null;
            // 3: download completed, 4: download failed
            if (download.state == 3) {
                notification = notificationBuilder.buildDownloadCompletedNotification(appContext,
                        R.drawable.ic_notification_small, null,
                        (String) downloadedArticleData.get("title"));

                Library.stateManager.finishOperation(downloadedArticleData, ArticleState.DOWNLOADING);

            } else if (download.state == 4) {
                notification = notificationBuilder.buildDownloadFailedNotification(appContext,
                        R.drawable.ic_notification_small, null,
                        (String) downloadedArticleData.get("title"));
                Library.stateManager.failOperation(downloadedArticleData, ArticleState.DOWNLOADING);
            } else {
                return;
            }
            int notificationId = nextNotificationId++;
            NotificationManager notificationManager =
                    (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notification != null) {
                notificationManager.notify(notificationId, notification);
            } else {
                notificationManager.cancel(notificationId);
            }
        }

        @Override
        public void onDownloadRemoved(DownloadManager downloadManager, Download download) {

        }

        @Override
        public void onWaitingForRequirementsChanged(DownloadManager downloadManager, boolean waitingForRequirements) {

        }

        @Override
        public void onIdle(DownloadManager manager) {

        }
    }
}
