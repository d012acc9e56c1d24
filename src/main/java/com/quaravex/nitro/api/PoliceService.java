/*
 * Retrofit calls for an app-version check and a token request.
 */
package com.quaravex.nitro.api;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;

@SuppressWarnings("SpellCheckingInspection")
public interface PoliceService {

    String name = "police";

    /**
     * Checks the app version with the given parameters.
     *
     * @return {@link ResponseBody} response json.
     */
    @GET("appVersionCheck")
    Call<ResponseBody> checkAppVersion(
            @Query("identifier") String clientKey,
            @Query("version") Integer appVersion,
            @Query("osVersion") Integer apiVersion
    );

    /**
     * The raw HashMap body is serialized by whichever converter the Retrofit instance was built
     * with.
     */
    @POST("auth/token")
    Call<ResponseBody> postAuthToken(
            @Body HashMap params
    );
}
