package com.quaravex.nitro;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.quaravex.nitro.managers.DataManager;

import common.ArticleState;

import de.o2.android.app.games.R;

import java.util.HashMap;

import p5.c_2;

import r4.e;
import r4.h_2;
import r4.n_2;

public class VideoDownloadService extends n_2 {

    /**
     * Posts a notification when a download reaches state 3 or 4 and updates the matching article's
     * state; all other callbacks do nothing.
     */
    public static final class DownloadNotificationListener
            implements h_2.c_2 {

        public final c_2 notificationBuilder;
        public final Context appContext;

        public int nextNotificationId;

        public DownloadNotificationListener(Context context, c_2 notificationBuilder) {
            appContext = context.getApplicationContext();
            this.notificationBuilder = notificationBuilder;
            // Ids count up from 2, so each finished download keeps its own notification instead of
            // replacing the previous one.
            nextNotificationId = 2;
        }

        @Override
        public void f() {

        }

        @Override
        public void d() {

        }

        @Override
        public void c(e download) {
            // The article must be known to DataManager; a missing entry throws when its title is
            // read.
            DataManager dataManager = DataManager.getInstance();
            HashMap<String, Object> downloadedArticleData =
                    dataManager.getArticleById(String.valueOf(download.a.d));
            Notification notification = null;
            // 3: download completed, 4: download failed
            if (download.b == 3) {
                notification = notificationBuilder.a(appContext,
                        (String) downloadedArticleData.get("title"),
                        R.string.exo_download_completed,
                        0,
                        0,
                        false,
                        false,
                        true);

                Library.stateManager.finishOperation(downloadedArticleData, ArticleState.DOWNLOADING);

            } else if (download.b == 4) {
                notification = notificationBuilder.a(appContext,
                        (String) downloadedArticleData.get("title"),
                        R.string.exo_download_failed,
                        0,
                        0,
                        false,
                        false,
                        true);
                Library.stateManager.failOperation(downloadedArticleData, ArticleState.DOWNLOADING);
            } else {
                // Other states return before an id is taken, so ids are spent only on completed or
                // failed downloads.
                return;
            }
            int notificationId = nextNotificationId++;
            NotificationManager notificationManager =
                    (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Should the builder return null, the newly allocated id is cancelled instead.
            if (notification != null) {
                notificationManager.notify(notificationId, notification);
            } else {
                notificationManager.cancel(notificationId);
            }
        }

        @Override
        public void b(e download) {

        }

        @Override
        public void e() {

        }

        @Override
        public void a(h_2 downloadManager, boolean waitingForRequirements) {

        }

        @Override
        public void g(h_2 manager) {

        }
    }
}
