package com.quaravex.nitro.analytics

import com.google.gson.JsonObject

/**
 * Reads the "analytics" client configuration: the top level holds the shared values ("enabled",
 * "isDataCollectionEnabled", ...) and one object per analytics client, keyed by the client's name.
 */
class AnalyticsConfigurationsProcessor {
    var config: JsonObject? = null

    /** The configuration object of one client, or null when it is absent or not an object. */
    fun getConfig(name: String): JsonObject? {
        val element = config?.get(name) ?: return null
        return if (element.isJsonObject) element.asJsonObject else null
    }
}
