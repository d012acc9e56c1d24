/*
 * Retrofit endpoint that streams a file from an absolute URL, optionally resuming partway through
 * via a Range header.
 */
package com.quaravex.nitro.api;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import okhttp3.ResponseBody;

import retrofit2.Call;

public interface DownloadService {

    String DOWNLOAD_SERVICE = "download";
    String DOWNLOAD_FILE_USING_DYNAMIC_URL = "downloadFileUsingDynamicURL";
    String RANGE = "Range";

    @GET
    @Streaming
    Call<ResponseBody> downloadFileUsingDynamicURL(@Url String fileUrl, @Header(RANGE) String range);
}
