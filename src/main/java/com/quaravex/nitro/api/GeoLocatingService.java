/*
 * Fetches the caller's location from an endpoint resolved relative to the base URL.
 */
package com.quaravex.nitro.api;

import retrofit2.http.GET;

import okhttp3.ResponseBody;

import retrofit2.Call;

@SuppressWarnings("WeakerAccess")
public interface GeoLocatingService {

    @GET("maxmind/location")
    Call<ResponseBody> getLocation();

}
