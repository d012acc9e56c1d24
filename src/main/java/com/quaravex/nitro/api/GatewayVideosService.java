/*
 * Retrofit calls that request a video stream and then report or delete a streaming ticket, with
 * the ticket string placed in the path.
 */
package com.quaravex.nitro.api;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;

@SuppressWarnings("WeakerAccess")
public interface GatewayVideosService {

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/v2/api/video/streaming")
    Call<ResponseBody> downloadVideo(@Body HashMap<String, Object> params);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/v2/api/streaming/report/{ticket}")
    Call<ResponseBody> reportStreaming(@Path("ticket") String ticket, @Body HashMap params);

    /**
     * Without a leading slash this path resolves against the base URL's path, whereas
     * reportStreaming's rooted path starts from the host.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @DELETE("streaming/report/{ticket}")
    Call<ResponseBody> deleteReportTicket(@Path("ticket") String ticket);

}
