package com.quaravex.nitro.api;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import com.google.gson.JsonObject;
import com.quaravex.nitro.NitroApplication;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * All paths here are relative and are appended to the base URL's path. Null query values are
 * omitted from the request.
 */
@SuppressWarnings("SpellCheckingInspection")
public interface LcmService {

    /**
     * Because name comes from a method call, it is not a compile-time constant. It can't be used
     * inside annotations. Reading it initializes LcmService, which also evaluates
     * serviceTrackerConfig.
     */
    String name = createName();
    String REQUEST_CHANNEL = "requestChannel";
    String DEFAULT_TRACK_REASON = "SERVICE_USAGE";

    static String createName() {
        return "lcm";
    }

    /**
     * Interface fields are implicitly static final, so this runs once, when LcmService is first
     * initialized. NitroApplication.instance and its settings manager must already exist by then.
     * The field keeps the object returned at that moment.
     */
    JsonObject serviceTrackerConfig = NitroApplication.instance.getSettingsManager().getServiceTrackerConfig();

    /**
     * Login by generic token.
     *
     * @return {@link ResponseBody} response json.
     */
    @GET("user/autologin/{accessToken}")
    Call<ResponseBody> autologin(
            @Path("accessToken") String genericToken,
            @Query("distributionChannel") String distributionChannel
    );

    /**
     * Delete subscription (cancel recurring subscription).
     *
     * @return {@link ResponseBody} response json.
     */
    @DELETE("subscription/{subscriptionId}")
    Call<ResponseBody> deleteSubscription(
            @Path("subscriptionId") String id,
            @Query("immediately") Boolean immediately,
            @Query(LcmService.REQUEST_CHANNEL) String requestChannel
    );

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("subscription/consumption")
    Call<ResponseBody> consumeSubscription(
            @Body HashMap<String, Object> params
    );

    /**
     * Purchase subscription and consume it.
     *
     * @return {@link ResponseBody} response json.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("payment/subscription/consumption")
    Call<ResponseBody> purchaseAndConsumeSubscription(
            @Body HashMap<String, Object> params
    );

    /**
     * Purchase subscription.
     *
     * @return {@link ResponseBody} response json.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("payment/subscription")
    Call<ResponseBody> purchaseSubscription(@Body HashMap<String, Object> payload);


    /**
     * Verify validity of InApp subscription if it's still valid or not.
     *
     * @return {@link ResponseBody} response json.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("subscription/verify")
    Call<ResponseBody> verifyInAppSubscription(
            @Body HashMap<String, Object> payload
    );


    //region Endpoint for new Purchase Article
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("payment/article")
    Call<ResponseBody> purchaseArticle(@Body HashMap<String, Object> params);
    //endregion

    //region Endpoint for new Refund Subscription
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("payment/subscription/refund/{subscriptionId}")
    Call<ResponseBody> refundSubscription(
            @Path("subscriptionId") String subscriptionId,
            @Query("cancelSubscription") Boolean cancelSubscription,
            @Query("inclAllTransactions") Boolean inclAllTransactions
    );
    //endregion


    //region Get Subscription Types

    /**
     * Get available subscription types.
     *
     * @return {@link ResponseBody} response json.
     */
    @GET("subscription/type")
    Call<ResponseBody> subscriptionType(
            @Query("purchasableOnly") boolean purchasableOnly,
            @Query("isTrialAllowed") Boolean isTrialAllowed
    );

    /**
     * Fixed query values make this equal to subscriptionType(true, true), so the same request is
     * sent without arguments.
     */
    @GET("subscription/type?purchasableOnly=true&isTrialAllowed=true")
    Call<ResponseBody> subscriptionType();

    /**
     * Each inclContTypes element becomes its own parameter, e.g. inclContTypes=a&inclContTypes=b.
     * A null list or lang is omitted.
     */
    @GET("subscription/type/purchasable")
    Call<ResponseBody> purchasableSubscriptionType(
            @Query("inclContTypes") ArrayList<String> inclContTypes,
            @Query("lang") String lang
    );

    //endregion

    //region Get Purchased Subscriptions

    /**
     * Get user's purchased subscription list.
     *
     * @return {@link ResponseBody} response json.
     */
    @GET("subscription?inclSubscriptionType=true")
    Call<ResponseBody> subscription(
            @Query("inclContTypes") ArrayList<String> inclContTypes,
            @Query("lang") String lang
    );

    /**
     * Overload that adds inclCancelled. A null value drops it, making the request the same as the
     * two-argument form. The fixed inclSubscriptionType=true stays ahead of the added parameters.
     */
    @GET("subscription?inclSubscriptionType=true")
    Call<ResponseBody> subscription(
            @Query("inclContTypes") ArrayList<String> inclContTypes,
            @Query("inclCancelled") Boolean inclCancelled,
            @Query("lang") String lang
    );

    //endregion

    //region Revert Subscription Cancellation
    @PUT("subscription/{subscriptionId}/revert/cancellation")
    Call<ResponseBody> revertCancellation(
        @Path("subscriptionId") String subscriptionId,
        @Query(LcmService.REQUEST_CHANNEL) String requestChannel
    );
    //endregion

    //region Update User Data
    @PUT("user/data")
    Call<ResponseBody> putUserData(
        @Body HashMap<String, Object> params
    );
    //endregion

    //region Get User Data
    @GET("user/data")
    Call<ResponseBody> getUserData();
    //endregion

    //region Get User Info
    @GET("user/info")
    Call<ResponseBody> userInfo();
    //endregion

    //region Verify Pin
    @GET("user/validatePin/{pin}/token/{genericToken}")
    Call<ResponseBody> verifyPin(
        @Path("pin") String pin,
        @Path("genericToken") String genericToken
    );
    //endregion

    //region Send Pin to Users

    /**
     * Sends a pin to the given MSISDN.
     *
     * @return {@link ResponseBody} response json.
     */
    @POST("user/sendPin/{msisdn}")
    Call<ResponseBody> sendPin(
        @Path("msisdn") String msisdn
    );
    //endregion

    //region Upgrade Subscription
    @POST("subscription/{subscriptionId}/upgrade")
    Call<ResponseBody> upgradeSubscription(
        @Path("subscriptionId") String subscriptionId,
        @Body HashMap<String, Object> params
    );
    //endregion
}
