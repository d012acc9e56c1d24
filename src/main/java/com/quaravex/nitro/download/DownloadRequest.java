package com.quaravex.nitro.download;

import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.api.DownloadService;
import com.quaravex.nitro.tools.NotificationUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;

/**
 * One file download handled by APIManager and DownloadForegroundService: the article it belongs
 * to, the service call that fetches it (service type, method, parameters), where the file goes and
 * which notification shows the progress. The callback receives the download result.
 */
public class DownloadRequest implements Serializable {

    /** What the user asked for on a download. */
    public enum DownloadOperation {START, RESUME, PAUSE, CANCEL}

    /** Why a download could not start. */
    public enum DownloadError {NULL_WALLET_ARTICLE_ID, NULL_DEVICE_ID}

    /** Kind of the downloaded content; video gets the plain progress notification. */
    public enum ContentType {APP, VIDEO, AUDIO, OTHER}

    /** File name extension; toString gives the extension as written in file names ("apk"). */
    public enum FileExtension {
        APK, ZIP, MP4, MP3;

        @Override
        public String toString() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private final HashMap<String, Object> articleData;
    private final String articleId;
    private APIManager.ApiManagerCallback callback;
    private NotificationUtils.DownloadKind notification = NotificationUtils.DownloadKind.NORMAL_DOWNLOAD;
    private String notificationTitle;
    private ContentType contentType = ContentType.APP;
    private FileExtension fileExtension = FileExtension.APK;
    private String destinationFilePath;
    private String serviceType = DownloadService.DOWNLOAD_SERVICE;
    private String serviceName = DownloadService.DOWNLOAD_FILE_USING_DYNAMIC_URL;
    private Object[] params;
    private boolean resume;
    private boolean savedExternal;
    private PostDownloadProcessor postDownloadProcessor;

    public DownloadRequest(HashMap<String, Object> articleData, APIManager.ApiManagerCallback callback) {
        this.articleData = articleData;
        this.articleId = articleData == null ? null : String.valueOf(articleData.get("id"));
        this.callback = callback;
    }

    /**
     * The APK of an article, fetched from its "fullDeliveryUrl" through the download service. It is
     * saved in the external files dir, where ApplicationManager.installApp and the FileProvider
     * (external-files-path) look for it.
     */
    public static DownloadRequest createDownloadRequest(HashMap<String, Object> articleData, APIManager.ApiManagerCallback callback,
                                                        NotificationUtils.DownloadKind notification, String notificationTitle) {
        DownloadRequest request = new DownloadRequest(articleData, callback);
        request.notification = notification;
        request.notificationTitle = notificationTitle;
        Object url = articleData == null ? null : articleData.get("fullDeliveryUrl");
        request.params = new Object[]{url == null ? null : String.valueOf(url)};
        request.savedExternal = true;
        return request;
    }

    public HashMap<String, Object> getArticleData() {
        return articleData;
    }

    public String getArticleId() {
        return articleId;
    }

    public APIManager.ApiManagerCallback getCallback() {
        return callback;
    }

    public void setCallback(APIManager.ApiManagerCallback callback) {
        this.callback = callback;
    }

    public NotificationUtils.DownloadKind getNotification() {
        return notification;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public FileExtension getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(FileExtension fileExtension) {
        this.fileExtension = fileExtension;
    }

    public String getDestinationFilePath() {
        return destinationFilePath;
    }

    public void setDestinationFilePath(String destinationFilePath) {
        this.destinationFilePath = destinationFilePath;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setService(String serviceType, String serviceName, Object... params) {
        this.serviceType = serviceType;
        this.serviceName = serviceName;
        this.params = params;
    }

    public Object[] getParams() {
        return params;
    }

    public boolean isResume() {
        return resume;
    }

    public void setResume(boolean resume) {
        this.resume = resume;
    }

    public boolean isSavedExternal() {
        return savedExternal;
    }

    public void setSavedExternal(boolean savedExternal) {
        this.savedExternal = savedExternal;
    }

    public PostDownloadProcessor getPostDownloadProcessor() {
        return postDownloadProcessor;
    }

    public void setPostDownloadProcessor(PostDownloadProcessor postDownloadProcessor) {
        this.postDownloadProcessor = postDownloadProcessor;
    }
}
