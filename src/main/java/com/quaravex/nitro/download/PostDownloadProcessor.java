package com.quaravex.nitro.download;

/**
 * Runs on a finished download (DownloadForegroundService.postProcessDownload), e.g. to unpack it.
 */
public interface PostDownloadProcessor {
    void process(DownloadRequest request);
}
