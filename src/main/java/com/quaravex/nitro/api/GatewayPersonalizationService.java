/*
 * Reads, toggles and removes the user's personalisation setting through one shared v2 path, with
 * every call declaring JSON for both request and response.
 */
package com.quaravex.nitro.api;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Query;

import okhttp3.ResponseBody;

import retrofit2.Call;

@SuppressWarnings("WeakerAccess")
public interface GatewayPersonalizationService {

    /**
     * A null activate omits the query parameter, so the PUT then carries no value at all.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @PUT("v2/rest/user/personalisation")
    Call<ResponseBody> putPersonalisation(@Query("activate") Boolean activate);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @GET("v2/rest/user/personalisation")
    Call<ResponseBody> getPersonalisation();

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @DELETE("v2/rest/user/personalisation")
    Call<ResponseBody> deletePersonalization();

}
