/*
 * Fetches the app structure by name, optionally with its data and extra query pairs.
 */
package com.quaravex.nitro.api;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;

@SuppressWarnings("WeakerAccess")
public interface StructureService {

    /**
     * Returns nitro app structure.
     *
     * @return {@link ResponseBody} response json.
     */
    @GET("structure/{name}")
    Call<ResponseBody> structure(
            @Path("name") String nitroVersion,
            @Query("includeData") Boolean includeData
    );

    /**
     * With encoded = true, the name and map entries go out without percent-encoding, so callers
     * must pass them already encoded; the map pairs are appended after includeData.
     */
    @GET("structure/{name}")
    Call<ResponseBody> structure(
            @Path(value = "name", encoded = true) String nitroVersion,
            @Query("includeData") Boolean includeData,
            @QueryMap(encoded = true) HashMap<String, String> queryParams
    );

}
