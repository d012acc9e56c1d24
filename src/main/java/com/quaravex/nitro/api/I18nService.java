package com.quaravex.nitro.api;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * The gateway key travels as a header rather than a query value. A null key or lang is left out of
 * the request entirely.
 */
@SuppressWarnings("WeakerAccess")
public interface I18nService {

    String name = "i18n";

    /**
     * Exports the translations of the given project and platform, authorized by the gateway key header.
     *
     * @return {@link ResponseBody} response json.
     */
    @GET("i18next/export/{projectKey}/{platformKey}")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> fetchTranslation(
            @Path("projectKey") String projectKey,
            @Path("platformKey") String platformKey,
            @Query("lang") String lang,
            @Header("X-MM-GATEWAY-KEY") String xMmGatewayKey);

}
