/*
 * Gives the GTM client its settings section and stores its visitor ID under "gtmVisitorId" in
 * SettingsManager's static store, so savedVisitorID returns whatever saveVisitorId last wrote.
 */
package com.quaravex.nitro.analytics

import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.managers.SettingsManager
import app.analytics.GtmAnalyticsClient

class GtmConfigurator(
    application: NitroApplication,
    superPropertiesComposer: SuperPropertiesComposer = SuperPropertiesComposer(application)
) : Configurator(application, superPropertiesComposer), GtmAnalyticsClient.GtmVisitorStore {

    override val clientConfigurationsKey: String
        get() = "GTM"

    /**
     * A stored value that is not a String gives null instead of throwing.
     */
    override val savedVisitorID: String?
        get() = SettingsManager.fetchValue("gtmVisitorId") as? String

    fun isDataCollectionEnabled(): Boolean = application.settingsManager.isDataCollectionEnabled

    override fun saveVisitorId(visitorId: String?) {
        SettingsManager.storeValue("gtmVisitorId", visitorId)
    }
}
