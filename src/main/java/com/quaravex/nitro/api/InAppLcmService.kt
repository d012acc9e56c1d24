/*
 * Declares Retrofit calls for login, registration, password reset and listing a user's
 * subscriptions, each returning the raw ResponseBody. NAME holds the key "inAppLcm".
 */
package com.quaravex.nitro.api

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

import okhttp3.ResponseBody

import retrofit2.Call

interface InAppLcmService {
    /**
     * inclSubscriptionType=true is fixed in the path. Retrofit appends one inclContTypes parameter
     * per list element and omits lang when it is null.
     */
    @GET("subscription?inclSubscriptionType=true")
    fun getUserSubscriptions(
        @Query("inclContTypes") inclContTypes: ArrayList<String>,
        @Query("lang") lang: String?
    ): Call<ResponseBody>

    @POST("login")
    fun loginWithCredentials(@Body params: HashMap<String, Any>): Call<ResponseBody>

    @POST("register")
    fun verifyUser(@Body params: HashMap<String, Any>): Call<ResponseBody>

    @POST("register/confirmation")
    fun registerUser(@Body params: HashMap<String, Any>): Call<ResponseBody>

    @POST("resetPassword/confirmation")
    fun submitEmailForReset(@Body params: HashMap<String, Any>): Call<ResponseBody>

    @POST("resetPassword")
    fun changePassword(@Body params: HashMap<String, Any>): Call<ResponseBody>

    companion object {
        const val NAME = "inAppLcm"
    }
}
