/*
 * Declares a Retrofit POST to game-instances/ that passes the API key in the X-Api-Key header and
 * a map as body, returning the unparsed response.
 */
package com.quaravex.gamesshop.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

import java.util.HashMap

/**
 * @exclude
 */

interface LudiumService {

    @POST("game-instances/")
    fun getGameInstance(@Header("X-Api-Key") apiKey: String, @Body body: HashMap<String, Any>): Call<ResponseBody>

    companion object {
        const val SERVICE_NAME = "ludium"
    }
}
