/*
 * Declares the Retrofit endpoints of the games gateway for artwork, wallet, purchase options,
 * flags, likes, delivery, ratings, library, user data, tokens and device lookup. Every method
 * returns an unexecuted Call<ResponseBody>, so callers pick synchronous or asynchronous execution
 * and parse the raw body themselves. Paths starting with a slash resolve from the host root, while
 * paths without one are appended to the base URL's own path, so the two forms reach different
 * locations whenever that base URL has a path.
 */
package com.quaravex.nitro.api;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;

@SuppressWarnings("WeakerAccess")
public interface GatewayGamesService {

    String NAME = "gatewayGames";
    /**
     * Query key for the artwork types list; Retrofit repeats it once per entry, so ["a", "b"]
     * becomes awCl=a&awCl=b, and a null list sends no such parameter.
     */
    String ARTWORK_TYPES = "awCl";

    @GET("/v1/api/content/article/{articleId}/artwork")
    Call<ResponseBody> getArticleArtworks(
        @Path("articleId") String articleId,
        @Query(ARTWORK_TYPES) ArrayList<String> artworkTypes
    );


    //region Wallet
    @GET("v1/api/wallet")
    Call<ResponseBody> wallet(
            @Query("devId") String uuid
    );
    //endregion

    //region Wallet article ID
    @GET("v1/api/wallet/walletarticle/article/{articleId}")
    Call<ResponseBody> walletArticleId(
            @Path("articleId") String articleId
    );
    //endregion

    //region Purchase
    @GET("v1/api/purchase/option/{articleId}")
    Call<ResponseBody> purchase(
            @Path("articleId") String articleId,
            @Query("inclWalletCheck") Boolean inclWalletCheck
    );

    //endregion

    //region Article Flag

    @GET("/v1/api/flag/{flagType}/{entityType}/{articleId}")
    Call<ResponseBody> getArticleFlag(
        @Path("flagType") String flagType,
        @Path("entityType") String entityType,
        @Path("articleId") String articleId
    );

    /**
     * Uses the same three path segments as the flag GET, so a flag is read and removed at an
     * identical address.
     */
    @DELETE("/v1/api/flag/{flagType}/{entityType}/{articleId}")
    Call<ResponseBody> deleteArticleFlag(
            @Path("flagType") String flagType,
            @Path("entityType") String entityType,
            @Path("articleId") String articleId
    );

    //endregion

    //region Like article
    @PUT("/v1/api/like/{entityType}/{articleId}")
    Call<ResponseBody> putLikeArticle(
        @Path("entityType") String entityType,
        @Path("articleId") String articleId
    );
    //endregion

    //region Sending Newsletter
    @POST
    Call<ResponseBody> sendNewsletter(
        @Body HashMap<String, Object> body,
        @Url String url
    );

    //endregion

    //region Authorizing Client ID to get Token
    @FormUrlEncoded
    @POST("/v0/api/gateway/token/client")
    Call<ResponseBody> postTokenClient(
            @Header("X-MM-GATEWAY-KEY") String xMmGatewayKey,
            @FieldMap HashMap<String, String> params
    );
    //endregion

    //region Redeeming a Voucher to Generate Subscriptions
    @POST("/v1/api/voucher/consumption/subscription")
    Call<ResponseBody> redeemVoucher(@Body HashMap<String, Object> body);
    //endregion

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("v1/api/delivery/article")
    Call<ResponseBody> delivery(@Body HashMap<String, Object> params);

    /**
     * Differs from delivery only in the extra online segment of the path; both post the map as a
     * JSON body.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("v1/api/delivery/online/article")
    Call<ResponseBody> onlineDelivery(@Body HashMap<String, Object> params);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @PUT("v1/api/rating")
    Call<ResponseBody> rating(@Body HashMap<String, Object> params);

    /**
     * Rooted at the host, unlike the relative paths above; a null requestChannel drops that query
     * parameter from the URL.
     */
    @PUT("/v1/api/subscription/{subscriptionId}/revert/cancellation")
    Call<ResponseBody> revertCancellation(
            @Path("subscriptionId") String subscriptionId,
            @Query("requestChannel") String requestChannel
    );

    @GET("/v2/rest/token")
    Call<ResponseBody> getTokenDetails();

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @PUT("/api/mylibrary")
    Call<ResponseBody> addToMyLibrary(@Body HashMap<String, Object> params);

    /**
     * Remove and check address the article by a path segment, whereas add carries everything in
     * its JSON body; all three share the /api/mylibrary root.
     */
    @DELETE("/api/mylibrary/{articleId}")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> removeFromMyLibrary(@Path("articleId") String articleId);

    @GET("/api/mylibrary/{articleId}")
    Call<ResponseBody> isAddedToMyLibrary(@Path("articleId") String articleId);

    /**
     * Read and write the same /api/userdata resource, the PUT sending the given map as its body.
     */
    @GET("/api/userdata")
    Call<ResponseBody> getUserData();

    @PUT("/api/userdata")
    Call<ResponseBody> putUserData(@Body HashMap<String, Object> params);

    @GET("v1/api/evtetra/get-article")
    Call<ResponseBody> getArticle(@Query("id") String id);

    /**
     * Passes the user agent as the ua query parameter, which Retrofit percent-encodes.
     */
    @GET("v1/api/device")
    Call<ResponseBody> device(@Query("ua") String userAgent);

    /**
     * Same endpoint and ua query as the overload above, with the X-MM-GATEWAY-KEY header added;
     * the endpoint argument is what fills ua.
     */
    @GET("v1/api/device")
    Call<ResponseBody> device(@Header("X-MM-GATEWAY-KEY") String gatewayKey, @Query("ua") String endpoint);

}
