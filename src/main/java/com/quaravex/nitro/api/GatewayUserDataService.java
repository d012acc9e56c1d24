package com.quaravex.nitro.api;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Paths here are mixed. Device registration, user data, settings and passcode verification use
 * host-root paths. Search history, the other passcode calls and authorization are appended to the
 * base URL's path. getSearchHistory and getAllSearchHistory hit the same path and differ only by
 * the searchQuery parameter, which is dropped when null. getAuthorizationCode fixes
 * response_type=code in the path, and its three query values are appended after it. Null values
 * among them are omitted.
 */
@SuppressWarnings("WeakerAccess")
public interface GatewayUserDataService {

    String NAME = "gatewayUserData";

    //region Register Device
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @PUT("/device-limitation-api-v1/api/deviceregistration/{uuid}")
    Call<ResponseBody> registerDevice(
            @Path("uuid") String uuid,
            @Body HashMap<String, Object> payload
    );
    //endregion


    //region Get the device information
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @GET("/device-limitation-api-v1/api/deviceregistration")
    Call<ResponseBody> getDevicesInfo();
    //endregion


    //region Remove a registered device by UUID
    @DELETE("/device-limitation-api-v1/api/deviceregistration/{uuid}")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> deleteDeviceInfo(@Path("uuid") String uuid);
    //endregion


    //region Save Last Search History
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("api/search/history")
    Call<ResponseBody> saveSearchQuery(@Body HashMap<String, Object> searchQuery);
    //endregion


    //region Get Search History
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @GET("api/search/history")
    Call<ResponseBody> getSearchHistory(@Query("searchQuery") String searchQuery);
    //endregion


    //region Get All Search History
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @GET("api/search/history")
    Call<ResponseBody> getAllSearchHistory();
    //endregion


    //region Set Passcode
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("api/passcode")
    Call<ResponseBody> setPasscode(@Body HashMap<String, Object> passcode);
    //endregion


    //region Returns Passcode is set or not
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @GET("api/passcode")
    Call<ResponseBody> passcodeIsSet();
    //endregion


    //region Change Passcode
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @PUT("api/passcode")
    Call<ResponseBody> changePasscode(@Body HashMap<String, Object> passcode);
    //endregion


    //region Delete Passcode
    @DELETE("api/passcode")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> deletePasscode();
    //endregion


    //region Verify Passcode
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @GET("/api/passcode/{code}")
    Call<ResponseBody> verifyPasscode(@Path("code") String code);
    //endregion


    //region Forget Passcode
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("api/passcode/remind")
    Call<ResponseBody> forgetPasscode();
    //endregion


    //region Update User Data By Key
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @PUT("/api/userdata/{key}")
    Call<ResponseBody> putUserDataByKey(@Path("key") String key, @Body HashMap<String, Object> stringObjectHashMap);
    //endregion


    //region Get User Data By Key
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @GET("/api/userdata/{key}")
    Call<ResponseBody> getUserDataByKey(@Path("key") String key);
    //endregion


    //region Update Setting By Key
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @PUT("/api/settings/{settingName}")
    Call<ResponseBody> putSettingsByName(@Path("settingName") String settingName, @Body HashMap<String, Object> stringObjectHashMap);
    //endregion


    //region Get Setting By Key
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @GET("/api/settings/{settingName}")
    Call<ResponseBody> getSettingsByName(@Path("settingName") String settingName);
    //endregion


    //region Delete Setting By Key
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @DELETE("/api/settings/{settingName}")
    Call<ResponseBody> deleteSettingsByName(@Path("settingName") String settingName);
    //endregion


    //region Get Authorization Code
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @GET("v2/rest/authorize?response_type=code")
    Call<ResponseBody> getAuthorizationCode(
            @Query("client_id") String clientId,
            @Query("identity_value") String identityValue,
            @Query("identity_type") String identityType
    );
    //endregion

    String SETTINGS_NAME_AGE_GROUP = "ageGroup";

    /**
     * The SETTINGS_NAME_* values are the settingName path segment for putSettingsByName,
     * getSettingsByName and deleteSettingsByName. The server matches them exactly, so they must
     * not be renamed.
     */
    String SETTINGS_NAME_RESTRICT_TO_MY_LIBRARY = "restrictToMyLibrary";

    /**
     * The streaming setting names are kept together so that all of them are read and written
     * through the same settings endpoints.
     */
    String SETTINGS_NAME_STREAMING_CONSUMED = "streamingConsumed";
    String SETTINGS_NAME_STREAMING_LIMIT = "streamingLimit";
    String SETTINGS_NAME_STREAMING_START_TIME = "streamingStartTime";
    String SETTINGS_NAME_STREAMING_END_TIME = "streamingEndTime";
    String SETTINGS_NAME_EXTRA_HOUR_GRANTED = "extraHourGranted";

}
