/*
 * Downloads one file on a worker thread while a foreground notification shows its progress, so the
 * system keeps the service alive. onStartCommand dispatches on the intent action. The download
 * action copies the response code and starting byte offset from the extras and runs downloadFile
 * on a new thread. The plain pause and cancel actions only set volatile flags that the copy loop
 * checks, while the service-level pause and cancel actions go through APIManager. downloadFile
 * checks storage, streams the APIManager response body into the target file, and posts progress
 * about once per second; its ways out end in onDownloadFinished, which clears state, tells
 * APIManager and stops the service. onCreate builds the notification from APIManager's current
 * download and calls startForeground before any command is handled.
 */
package com.quaravex.nitro.download;

import app.codec.CodecHelper;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;


import com.quaravex.nitro.ArticleState;

import androidx.core.app.NotificationCompat;

import androidx.core.content.ContextCompat;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.analytics.AnalyticPublicationsProvider;
import com.quaravex.nitro.analytics.AnalyticsExtensionsKt;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.rendering.DynamicRenderer;
import com.quaravex.nitro.tools.DownloadFiles;
import com.quaravex.nitro.tools.NotificationUtils;

import de.o2.android.app.games.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

/**
 * Service used to download a file in background, a foreground service notification is shown and updated with the
 * current download percentage so the operating system does not kill the service.
 */
public class DownloadForegroundService extends Service {

    /**
     * Download action code
     */
    public static String DOWNLOAD_ACTION = "download";
    /**
     * cancel action code
     */
    public static String CANCEL_ACTION = "cancel";
    /**
     * pause service action code
     */
    public static String PAUSE_SERVICE_ACTION = "pause_service";
    /**
     * cancel service action code
     */
    public static String CANCEL_SERVICE_ACTION = "cancel_service";
    /**
     * pause action code
     */
    public static String PAUSE_ACTION = "pause";

    private static final String LOG_TAG = "DownloadForegroundService";
    /**
     * Notification id to use with the foreground notification
     */
    public static int NOTIFICATION_FOREGROUND_SERVICE = 101;

    /**
     * The network stream is buffered in 32 KiB blocks, but the copy loop moves at most 2 KiB per
     * pass and the file side flushes in 8 KiB blocks, so progress is rechecked every 2 KiB.
     */
    private static final int BUFFER_SIZE_IN = 32 * 1024;
    private static final int BUFFER_SIZE_INTERMEDIATE = 2 * 1024;
    private static final int BUFFER_SIZE_OUT = 8 * 1024;

    /**
     * Tag used to get the responseCode value from the intent
     */
    public static String RESPONSE_CODE_KEY = "responseCode";
    /**
     * Tag used to get the initialBytes value from the intent
     */
    public static String INITIAL_BYTES_KEY = "initial_bytes";

    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;

    private APIManager.DownloadOperation mCurrentDownload;
    /**
     * Both flags are written by onStartCommand and read by the download thread's loop, so they are
     * volatile to make a change visible to that thread on its next pass.
     */
    private volatile boolean mShouldCancel;
    private volatile boolean mShouldPause;
    /**
     * Filled from the download intent's extras and handed to the worker thread; a missing key
     * reads as 0 through Bundle's defaults.
     */
    private int mResponseCode = -1;
    private long mInitialBytes = 0;
    private int mPreviousPercentDownloaded = 0;

    /**
     * stopForeground(true) also removes the progress notification before the service stops itself.
     */
    private void closeService() {
        stopForeground(true);
        stopSelf();
    }

    /**
     * Runs on the thread started by onStartCommand. It reads the response body APIManager already
     * holds for the current operation, so that operation must be set before the thread starts.
     */
    private void downloadFile(int responseCode, long initialBytes) {
        InputStream is = null;
        OutputStream output = null;
        try {
            byte[] buffer = new byte[BUFFER_SIZE_INTERMEDIATE];

            ResponseBody responseBody = APIManager.getInstance().getDownloadResponseBody();

            // Length of the remaining content, the total size adds the bytes already downloaded
            final long length = responseBody.contentLength();
            // The body only carries the bytes not yet on disk, so the total adds them back: with
            // 4,000,000 bytes already saved and 10,000,000 remaining, bytesSize is 14,000,000.
            final long bytesSize = length + initialBytes;

            boolean saveOnExternalStorage =
                    mCurrentDownload.getDownloadRequest().isSavedExternal();

            // Read-only external storage is reported as failure -20 before the stream or file is
            // opened.
            if (saveOnExternalStorage
                    && Environment.MEDIA_MOUNTED_READ_ONLY.equals(
                            Environment.getExternalStorageState())) {
                proceedDownloadFailure(-20);
                return;
            }

            // When mounted external storage is removable, both the target directory and the
            // external storage root must have room; otherwise only the target directory is
            // checked.
            boolean removable =
                    Environment.getExternalStorageState()
                                    .equals(Environment.MEDIA_MOUNTED)
                            && Environment.isExternalStorageRemovable();

            // If there's not enough space, set error
            if (removable) {
                // The removable branch fails when free space equals the required bytes, while the
                // other branch fails only when it is strictly less. Both report failure -10.
                if (DownloadFiles.getStorageDirectory(saveOnExternalStorage).getFreeSpace()
                                <= DownloadFiles.getRequiredStorageBytes(
                                        bytesSize, saveOnExternalStorage)
                        || Environment.getExternalStorageDirectory().getFreeSpace() <= bytesSize) {
                    proceedDownloadFailure(-10);
                    return;
                }
            } else {
                if (DownloadFiles.getStorageDirectory(saveOnExternalStorage).getFreeSpace()
                        < DownloadFiles.getRequiredStorageBytes(
                                bytesSize, saveOnExternalStorage)) {
                    proceedDownloadFailure(-10);
                    return;
                }
            }

            is = new BufferedInputStream(responseBody.source().inputStream(), BUFFER_SIZE_IN);
            // A non-zero initialBytes makes the FileOutputStream below append to this file instead
            // of truncating it.
            File file = DownloadFiles.getDownloadFile(mCurrentDownload.getDownloadRequest());

            CodecHelper.logDebugFormatted("Download to file : %s", file.getAbsolutePath());

            // Append when resuming a download, otherwise overwrite the file

            output = new BufferedOutputStream(new FileOutputStream(file, initialBytes != 0),BUFFER_SIZE_OUT);

            // Progress is integer percent of the full size: 4,000,000 of 14,000,000 gives
            // 400,000,000 / 14,000,000 = 28.
            long previousBroadcastTime = System.currentTimeMillis();
            int broadcastCounter = 1;
            long totalRead = initialBytes;
            int progress = (int) ((totalRead * 100) / bytesSize);

            // Prepare Broadcast event
            EventBus eventBus = EventBus.getDefault();
            // One event object is built here and then mutated and reposted on each broadcast, so
            // receivers always get the same instance.
            FileDownloadingProgressEvent downloadProgressEvent =
                    new FileDownloadingProgressEvent(
                            progress,
                            mCurrentDownload.getDownloadRequest().getArticleId(),
                            bytesSize,
                            initialBytes);

            final String notificationInProgressTitle =
                    LocalizationManager.getInstance().getTranslatedStringById(R.string.downloadService_notification_install_download_inProgress);

            int bytesRead;
            // The read runs before the flags are tested, so when pause or cancel is seen, the
            // chunk read in that pass is not written to the file.
            while ((bytesRead = is.read(buffer)) != -1 && !mShouldCancel && !mShouldPause) {
                totalRead += bytesRead;

                // Broadcast every second with updated progress info
                if (((System.currentTimeMillis() - previousBroadcastTime)
                        > (broadcastCounter * 1000))) {
                    int progressBroadcast = (int) ((totalRead * 100) / bytesSize);

                    CodecHelper.logDebugFormatted(
                            "Download article id %s with progress %s",
                            mCurrentDownload.getDownloadRequest().getArticleId(), progressBroadcast);

                    downloadProgressEvent.setProgress(progressBroadcast);

                    downloadProgressEvent.setCurrentSize(totalRead);

                    // Update the foreground service notification with the current progress
                    NotificationCompat.Builder builder = mBuilder;
                    builder.setContentText(notificationInProgressTitle);
                    builder.setProgress(100, progressBroadcast, false);

                    mNotificationManager.notify(
                            NOTIFICATION_FOREGROUND_SERVICE, mBuilder.build());

                    eventBus.post(downloadProgressEvent);
                    broadcastCounter++;
                }

                output.write(buffer, 0, bytesRead);
            }

            // Streams are closed here after a normal end, a pause or a cancel; when an exception
            // is thrown, the catch block closes them instead.
            output.flush();
            output.close();

            // Close inputStream
            is.close();

            // Delete incomplete download file or set it to downloaded state if it's complete
            if (mShouldCancel) {
                // Delete file
                file.delete();

                // Broadcast reset download progress to 0
                downloadProgressEvent.setProgress(0);
                eventBus.post(downloadProgressEvent);
            } else {
                // Set required read/write permission to file
                file.setExecutable(true, false);
                // The file becomes readable and executable by all users but stays writable only by
                // its owner.
                file.setReadable(true, false);
                file.setWritable(true, true);
            }
        } catch (Throwable tr) {
            // Either stream may still be null if the failure came before it was opened;
            // closeQuietly handles null and ignores close errors.
            closeQuietly(output);
            closeQuietly(is);
            // Timeouts and socket errors are treated as network interruptions. The download is
            // paused, the service is finished, and after one second the same request is resumed
            // through APIManager. The return skips onDownloadHalted.
            if (APIManager.isTimeOutException(tr) || tr instanceof SocketException) {

                //Download interrupted due to network error, retry it after a pause
                DownloadRequest downloadRequest = mCurrentDownload.getDownloadRequest();

                // This still reads mCurrentDownload because onDownloadFinished, called next, sets
                // it to null. That is also why the request is captured above for the later resume.
                APIManager.getInstance().pauseDownload(mCurrentDownload.getDownloadRequest());

                onDownloadFinished();

                try {
                    // The one-second wait blocks the download thread, not the main thread.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                APIManager.getInstance().resumeDownload(downloadRequest);

                return;
            }

            // Notify download failure
            if (mCurrentDownload != null) {
                // Any other error is reported with its Throwable and the response code this
                // download started with.
                APIManager.getInstance().onDownloadFailed(
                        null,
                        tr,
                        mCurrentDownload.getDownloadRequest(),
                        responseCode);
            }
            onDownloadFinished();
        }
        // After the loop ends, this decides between a completed and a halted download. After the
        // failure path above, mCurrentDownload is already null, so it only calls
        // onDownloadFinished.
        onDownloadHalted(responseCode);
    }

    /**
     * Get the service intent to be called with the download operation initialized
     * @param context Context to generate the intent
     * @param responseCode Download request response code
     * @param initialBytes Bytes to start reading the download response
     * @param action Action to perform on the service
     * @return the intent to start the service with
     */
    public static Intent getDownloadServiceIntent(
            Context context, int responseCode, long initialBytes, String action) {
        // The action selects the branch in onStartCommand, and the two extras are read back only
        // for the download action.
        Intent startIntent = new Intent(context, DownloadForegroundService.class);
        startIntent.setAction(action);
        startIntent.putExtra(RESPONSE_CODE_KEY, responseCode);
        startIntent.putExtra(INITIAL_BYTES_KEY, initialBytes);
        return startIntent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The NotificationManager is cached in a static field of NotificationUtils and shared with
        // anything else that uses it.
        if (NotificationUtils.notificationManager == null) {
            NotificationUtils.notificationManager = (NotificationManager) NitroApplication.instance
                    .getSystemService(NOTIFICATION_SERVICE);
        }

        mNotificationManager = NotificationUtils.notificationManager;

        // When there is no current operation or it has no request, nothing is built and
        // startForeground is not called from here.
        this.mCurrentDownload = APIManager.getInstance().getCurrentDownload();
        mBuilder = NotificationUtils.createNotificationBuilder();

        if (mCurrentDownload != null && mCurrentDownload.getDownloadRequest() != null) {
            NotificationCompat.Builder builder = mBuilder;
            NotificationUtils.DownloadKind notification =
                    mCurrentDownload.getDownloadRequest().getNotification();
            String notificationTitle = mCurrentDownload.getDownloadRequest().getNotificationTitle();
            DownloadRequest.ContentType contentType = mCurrentDownload.getDownloadRequest().getContentType();

            // Every DownloadKind except the one at ordinal 1 gets only the configured progress
            // notification. Ordinal 1 also gets an open intent and pause and cancel buttons.
            if (notification.ordinal() != 1) {
                NotificationUtils.configureProgressNotification(builder, notificationTitle, contentType);
            } else {
                // Notification that opens the wallet and offers pause and cancel actions
                Intent openIntent = new Intent();
                DownloadRequest.ContentType videoType = DownloadRequest.ContentType.VIDEO;
                if (!videoType.equals(contentType)) {
                    Context context = NitroApplication.instance;
                    openIntent = DynamicRenderer.getIntentToRenderURL(context,
                            String.format("structureref://%s", context.getString(R.string.structure_my_wallet_id)),
                            null);
                    if (openIntent != null) {
                        openIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    } else {
                        openIntent = new Intent();
                    }
                }

                PendingIntent contentIntent = PendingIntent.getActivity(NitroApplication.instance, 0, openIntent,
                        NotificationUtils.adjustPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));

                PendingIntent pauseIntent;
                PendingIntent cancelIntent;
                // From Android O onward the buttons use getForegroundService, matching
                // startDownloadService, which uses startForegroundService there. Both use request
                // code 0 but carry different actions, so they stay distinct PendingIntents.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NitroApplication application = NitroApplication.instance;
                    pauseIntent = PendingIntent.getForegroundService(application, 0,
                            getDownloadServiceIntent(application, -1, 0L, PAUSE_SERVICE_ACTION),
                            NotificationUtils.adjustPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
                    NitroApplication cancelApplication = NitroApplication.instance;
                    cancelIntent = PendingIntent.getForegroundService(cancelApplication, 0,
                            getDownloadServiceIntent(cancelApplication, -1, 0L, CANCEL_SERVICE_ACTION),
                            NotificationUtils.adjustPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
                } else {
                    NitroApplication application = NitroApplication.instance;
                    pauseIntent = PendingIntent.getService(application, 0,
                            getDownloadServiceIntent(application, -1, 0L, PAUSE_SERVICE_ACTION),
                            NotificationUtils.adjustPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
                    NitroApplication cancelApplication = NitroApplication.instance;
                    cancelIntent = PendingIntent.getService(cancelApplication, 0,
                            getDownloadServiceIntent(cancelApplication, -1, 0L, CANCEL_SERVICE_ACTION),
                            NotificationUtils.adjustPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
                }

                // Videos can't be paused
                if (contentType != videoType) {
                    // Only content that is not a video gets a pause button; every kind handled in
                    // this branch gets a cancel button.
                    String pauseTitle = LocalizationManager.getInstance()
                            .getTranslatedStringById(R.string.downloadService_notification_pause);
                    builder.addAction(0, pauseTitle, pauseIntent);
                }
                String cancelTitle = LocalizationManager.getInstance()
                        .getTranslatedStringById(R.string.downloadService_notification_cancel);
                builder.addAction(0, cancelTitle, cancelIntent);

                NotificationUtils.configureProgressNotification(builder, notificationTitle, contentType);
                builder.setContentIntent(contentIntent);
            }

            // 101 equals NOTIFICATION_FOREGROUND_SERVICE, so the progress updates in downloadFile
            // replace this same notification.
            startForeground(101, builder.build());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CodecHelper.logInfo("%s: %s", LOG_TAG, "In onDestroy");
    }

    /**
     * Resets the download state, notifies the {@link APIManager} and stops the service
     */
    public void onDownloadFinished() {
        // Called from the download thread on each way out of downloadFile. Clearing both flags
        // lets the next download's loop run.
        mCurrentDownload = null;
        mShouldPause = false;
        mShouldCancel = false;
        APIManager.getInstance().onDownloadFinished();
        closeService();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // A null intent comes from the system restarting the sticky service; no download is
        // started from it.
        if (intent == null) {
            //Service started directly by the system, ignore this call
            return START_STICKY;
        }
        // Pick the right download operation, supposedly just one is supported at a time
        mCurrentDownload = APIManager.getInstance().getCurrentDownload();
        if (DOWNLOAD_ACTION.equals(intent.getAction())) {
            if (intent.getExtras() == null) {
                //No parameters specified, ignore this call
                return START_STICKY;
            }
            // Copied into fields and read by the new thread's lambda. Each download action starts
            // a separate thread.
            mResponseCode = intent.getExtras().getInt(RESPONSE_CODE_KEY);
            mInitialBytes = intent.getExtras().getLong(INITIAL_BYTES_KEY);

            new Thread(() -> downloadFile(mResponseCode, mInitialBytes)).start();


            CodecHelper.logInfo("%s: %s", LOG_TAG, "Received Start Foreground Intent ");
        } else if (PAUSE_ACTION.equals(intent.getAction())) {
            // Only stops the copy loop. onDownloadHalted then reports code 200 and leaves the
            // article state unchanged.
            mShouldPause = true;
            CodecHelper.logInfo("%s: %s", LOG_TAG, "Pause");
        } else if (PAUSE_SERVICE_ACTION.equals(intent.getAction())) {
            CodecHelper.logInfo("%s: %s", LOG_TAG, "Pause service");
            // Unlike PAUSE_ACTION, this goes through APIManager.pauseDownload and publishes a
            // paused analytics event for the article.
            APIManager.DownloadOperation pausedDownload = mCurrentDownload;
            if (pausedDownload != null) {
                APIManager.getInstance().pauseDownload(pausedDownload.getDownloadRequest());
                AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider()
                        .getDownloadOperationEvent(
                                AnalyticPublicationsProvider.DownloadOperation.DownloadPaused.INSTANCE,
                                pausedDownload.getDownloadRequest().getArticleData()));
            }
        } else if (CANCEL_ACTION.equals(intent.getAction())) {
            mShouldCancel = true;
            CodecHelper.logInfo("%s: %s", LOG_TAG, "Cancel");
        } else if (CANCEL_SERVICE_ACTION.equals(intent.getAction())) {
            // The operation is captured first so the cancelled analytics event can use its article
            // data after the cancel request has been sent.
            APIManager.DownloadOperation cancelledDownload = mCurrentDownload;
            proccesCancelServiceAction();
            if (cancelledDownload != null) {
                AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider()
                        .getDownloadOperationEvent(
                                AnalyticPublicationsProvider.DownloadOperation.DownloadCancelled.INSTANCE,
                                cancelledDownload.getDownloadRequest().getArticleData()));
            }
        }

        return START_STICKY;
    }

    /**
     * A paused or cancelled download is reported with code 200 and no state change. Otherwise the
     * article's download operation is finished in the state manager and any post-download
     * processor runs before the callback gets the original response code.
     */
    private void onDownloadHalted(int responseCode) {
        if (mCurrentDownload != null) {
            if (mShouldCancel || mShouldPause) {
                //Notify that nothing was really happened
                responseCode = 200;
            } else {
                // The download operation finishes: its state moves on to DOWNLOADED (finishOperation
                // takes the operation, as APIManager.onDownloadHalted does).
                Library.stateManager.finishOperation(
                        mCurrentDownload.getDownloadRequest().getArticleData(), ArticleState.DOWNLOAD);

                postProcessDownload();
            }
            // Notify to callback that file was downloaded, or download failed
            APIManager.getInstance().notifyCallback(
                    mCurrentDownload.getDownloadRequest(),
                    mCurrentDownload.getCall(),
                    null,
                    null,
                    responseCode);
        }
        onDownloadFinished();
    }

    /**
     * Close errors are ignored so that a failing close cannot replace the error being handled.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * A request may have no processor, in which case nothing happens after the file is written.
     */
    private void postProcessDownload() {
        DownloadRequest request = mCurrentDownload.getDownloadRequest();
        PostDownloadProcessor processor = request.getPostDownloadProcessor();
        if (processor != null) {
            processor.process(request);
        }
    }

    /**
     * With no current operation, nothing is cancelled and no event is posted. Otherwise APIManager
     * cancels the request and a "download_cancel" NitroEvent goes onto the default EventBus.
     */
    private void proccesCancelServiceAction() {
        if (mCurrentDownload == null) {
            return;
        }
        CodecHelper.logInfo("%s: %s", LOG_TAG, "cancel service");
        APIManager.getInstance().cancelDownload(mCurrentDownload.getDownloadRequest());
        EventBus.getDefault().post(new NitroEvent("download_cancel"));
    }

    /**
     * Reports a storage failure code (-20 for read-only storage, -10 for lack of space) with a
     * message and then finishes the service.
     */
    private void proceedDownloadFailure(int failureReason) {
        if (mCurrentDownload != null) {
            APIManager.getInstance().onDownloadFailed(
                    null,
                    "Download failed with failure code: " + failureReason,
                    mCurrentDownload.getDownloadRequest(),
                    failureReason);
        }
        onDownloadFinished();
    }

    public static void startDownloadService(
            Context context, int responseCode, long initialBytes, String action) {
        Intent downloadIntent =
                DownloadForegroundService.getDownloadServiceIntent(
                        context, responseCode, initialBytes, action);

        // From Android O onward a background start must use startForegroundService, and onCreate
        // then calls startForeground for the current download.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(context, downloadIntent);
        } else {
            context.startService(downloadIntent);
        }
    }
}
