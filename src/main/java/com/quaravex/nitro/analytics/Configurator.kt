/*
 * Base for each client configurator. Subclasses name their settings section through
 * clientConfigurationsKey, and the enabled flag and super properties are computed from that
 * section and the shared composer on each read.
 */
package com.quaravex.nitro.analytics

import android.os.Bundle
import com.quaravex.nitro.NitroApplication
import app.analytics.AnalyticsClient

abstract class Configurator constructor(
    val application: NitroApplication,
    val superPropertiesComposer: SuperPropertiesComposer
) : AnalyticsClient.AnalyticsConfig {

    abstract val clientConfigurationsKey: String

    /**
     * The lookup ignores clientConfigurationsKey, so a given key returns the same value for every
     * subclass.
     */
    override fun getConfigValue(key: String): String? = application.settingsManager.getAnalyticsValue(key)

    override val superProperties: Bundle?
        get() = superPropertiesComposer.invoke()

    override val isClientEnabled: Boolean
        get() = application.settingsManager.isAnalyticsClientEnabled(clientConfigurationsKey)
}
