/*
 * Declares Retrofit calls to purchase, consume, revert cancellation of and delete subscriptions,
 * each returning the raw ResponseBody. The companion builds login and subscription dialog URLs
 * from the "evtetraPayNg" service config's baseURL and from values held in settingsManager. Both
 * dialog URLs go through buildUrl, which percent-decodes the result and strips the leading "//".
 */
package com.quaravex.nitro.api

import android.net.Uri

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

import com.quaravex.nitro.NitroApplication

import app.codec.CodecHelper.logDebugFormatted
import app.codec.CodecHelper.logErrorFormatted

import okhttp3.ResponseBody

import retrofit2.Call

import java.io.UnsupportedEncodingException
import java.net.URLDecoder

interface EvtetraPayNgService {
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("subscription/oneClick")
    fun purchaseSubscription(@Body params: HashMap<String, Any>): Call<ResponseBody>

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("subscription/consume")
    fun consumeSubscription(@Body params: HashMap<String, Any>): Call<ResponseBody>

    @PUT("subscription/{subscriptionId}/revert/cancellation")
    fun revertCancellation(
        @Path("subscriptionId") subscriptionId: String,
        @Query("requestChannel") platform: String
    ): Call<ResponseBody>

    @DELETE("subscription/{subscriptionId}")
    fun deleteSubscription(
        @Path("subscriptionId") subscriptionId: String,
        @Query("immediately") immediately: Boolean?
    ): Call<ResponseBody>

    companion object {
        // Gives "<baseURL>/<path…>?<params>" without a scheme, or null if decoding fails. A
        // missing "evtetraPayNg" config throws.
        private fun buildUrl(paramsMap: Map<String, String?>, vararg path: String): String? {
            val serviceConfig = APIManager.getServiceConfig("evtetraPayNg")!!
            val baseUrl = serviceConfig["baseURL"].asString
            // Only the authority is set, with no scheme, which is why the built string starts with
            // "//".
            val url = Uri.Builder()
            url.authority(baseUrl)
            for (segment in path) {
                url.appendPath(segment)
            }
            for (param in paramsMap) {
                url.appendQueryParameter(param.key, param.value)
            }
            val loadingUrl: String
            loadingUrl = try {
                // Decoding undoes the encoding that appendQueryParameter applied, so values come
                // back raw. For example, "a%20b" becomes "a b", and a "+" also turns into a space.
                URLDecoder.decode(url.build().toString(), "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                logErrorFormatted("Failed at decoding the paygate NG url: %s", e)
                return null
            }
            // the built URL has no scheme and starts with "//"
            return loadingUrl.substring(2).also { loggedUrl ->
                logDebugFormatted("Loading paygate NG url: %s", loggedUrl)
            }
        }

        // The redirect URL is encoded before it is added. After buildUrl's decoding, it therefore
        // appears in the result in that encoded form.
        fun getLoginDialogUrl(): String? {
            val application = NitroApplication.getInstance()
            val params = mapOf(
                "clientId" to application.settingsManager.clientId.value,
                "redirectUrl" to LcmUrlBuilder.getEncodedRedirectUrl()
            )
            return buildUrl(params, "web", "auth", "dialog")
        }

        // The user's access token is carried in the query string of the returned URL.
        fun getSubscriptionDialogUrl(subscriptionID: String): String? {
            val application = NitroApplication.getInstance()
            val params = mapOf(
                "userToken" to application.settingsManager.accessToken.value,
                "subscriptionTypeId" to subscriptionID,
                "redirect" to "https://app.example/return"
            )
            return buildUrl(params, "subscription", "createSubscription")
        }
    }
}
