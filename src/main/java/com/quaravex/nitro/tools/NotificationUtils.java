/*
 * Provides the parts that download notifications are built from. These are a NotificationCompat
 * builder tied to the app's notification channel, pending intent flags suited to the running API
 * level, and the look of an in-progress download notification. On Android O and newer the channel
 * is registered before each builder is made. The NotificationManager is fetched once and kept in a
 * shared static field.
 */
package com.quaravex.nitro.tools;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.download.DownloadRequest;
import com.quaravex.nitro.managers.LocalizationManager;

import androidx.core.content.ContextCompat;

import de.o2.android.app.games.R;

import androidx.core.app.NotificationCompat;

/**
 * Notification Utility helpers.
 */

public final class NotificationUtils {

    /**
     * Cached lazily by createNotificationBuilder the first time it runs on Android O or newer;
     * null until then.
     */
    public static NotificationManager notificationManager;

    /**
     * The download kind.
     */
    public enum DownloadKind {
        /**
         * A normal download.
         */
        NORMAL_DOWNLOAD,

        /**
         * An article download.
         */
        ARTICLE_DOWNLOAD
    }

    public static NotificationCompat.Builder createNotificationBuilder() {
        // Notification channels exist only from Android O on. On older versions the builder is
        // returned without registering one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    NitroApplication.instance.getString(R.string.notification_channel),
                    NitroApplication.instance.getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setLightColor(ContextCompat.getColor(NitroApplication.instance, R.color.notification_color));
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            // The system service is looked up only once and then reused on later calls.
            if (notificationManager == null) {
                notificationManager = (NotificationManager) NitroApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Context context = NitroApplication.instance;
        // The builder uses the same channel id string as the registered channel, so its
        // notifications go to that channel.
        return new NotificationCompat.Builder(context, context.getString(R.string.notification_channel));
    }


    /**
     * Maps a pending intent flag to the flag used on the running API level.
     */
    public static int adjustPendingIntentFlags(int notificationFlag) {
        // Android S and newer need pending intents to state explicitly whether they are mutable.
        boolean isSOrGreater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;

        // Flags other than UPDATE_CURRENT and CANCEL_CURRENT are replaced with FLAG_IMMUTABLE on
        // every API level. The input value is not kept.
        if (notificationFlag != PendingIntent.FLAG_UPDATE_CURRENT) {
            if (notificationFlag != PendingIntent.FLAG_CANCEL_CURRENT) {
                return PendingIntent.FLAG_IMMUTABLE;
            }
            // CANCEL_CURRENT becomes FLAG_IMMUTABLE on S and newer, and is passed through
            // unchanged below S.
            return isSOrGreater ? PendingIntent.FLAG_IMMUTABLE : notificationFlag;
        }
        // UPDATE_CURRENT becomes FLAG_MUTABLE on S and newer, and is passed through unchanged
        // below S.
        return isSOrGreater ? PendingIntent.FLAG_MUTABLE : notificationFlag;
    }

    /**
     * Configure progress notification builder.
     *
     * @param notificationBuilder - The notification builder.
     * @param fileName            - The file name.
     * @param contentType         - The content type of the download.
     */
    public static void configureProgressNotification(NotificationCompat.Builder notificationBuilder, String fileName, DownloadRequest.ContentType contentType) {
        String notificationText;
        // Video downloads get the "download in progress" text; every other content type gets the
        // "install in progress" text.
        if (contentType == DownloadRequest.ContentType.VIDEO) {
            notificationText = LocalizationManager.getInstance().getTranslatedStringById(R.string.downloadService_notification_install_download_inProgress);
        } else {
            notificationText = LocalizationManager.getInstance().getTranslatedStringById(R.string.downloadService_notification_install_inProgress);
        }
        notificationBuilder.setSmallIcon(R.drawable.ic_notification_small);
        notificationBuilder.setColor(ContextCompat.getColor(NitroApplication.instance, R.color.notification_color));
        notificationBuilder.setContentTitle(fileName);
        notificationBuilder.setContentText(notificationText);
        // A max and progress of zero with indeterminate set to true shows a moving bar with no
        // percentage.
        notificationBuilder.setProgress(0, 0, true);
    }
}
