package com.quaravex.nitro.download;

/**
 * EventBus event with the progress (percent) of the running download of one article; the sender
 * reuses one event per download and updates progress and currentSize before each post.
 */
public class FileDownloadingProgressEvent {
    private int progress;
    private final String articleId;
    private final long totalSize;
    private long currentSize;

    public FileDownloadingProgressEvent(int progress, String articleId, long totalSize, long currentSize) {
        this.progress = progress;
        this.articleId = articleId;
        this.totalSize = totalSize;
        this.currentSize = currentSize;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getArticleId() {
        return articleId;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }
}
