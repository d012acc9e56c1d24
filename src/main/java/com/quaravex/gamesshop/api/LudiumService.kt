package com.quaravex.gamesshop.api

import be.a_2
import be.i_2
import be.o_2

import java.util.HashMap

import jd.d0_2

import zd.b_2

/**
 * @exclude
 */

interface LudiumService {

    /**
     * The API key goes in the X-Api-Key header of each call.
     */
    @o_2("game-instances/")
    fun getGameInstance(@i_2("X-Api-Key") apiKey: String, @a_2 body: HashMap<String, Any>): b_2<d0_2>

    companion object {
        // Matches the "ludium" entry that getLudiumAPIKey reads under "services".
        const val SERVICE_NAME = "ludium"
    }
}
