/*
 * Configures the Mixpanel client under the "mixpanel" section. It takes its token from the
 * client-specific token lookup and adds attribution properties from the supplied retriever to the
 * shared super properties.
 */
package com.quaravex.nitro.analytics

import android.os.Bundle
import com.quaravex.nitro.NitroApplication
import events.merge
import evtetra.nitro.analytics.client.MixpanelAnalyticsClient

class MixpanelConfigurator(
    application: NitroApplication,
    superPropertiesComposer: SuperPropertiesComposer = SuperPropertiesComposer(application),
    private val attributionPropertiesRetriever: () -> Bundle?
) : Configurator(application, superPropertiesComposer), MixpanelAnalyticsClient.Config {

    override val preferenceKeyUUID: String
        get() = "uuid"

    /**
     * When the base bundle is null, the attribution properties are dropped and null is returned.
     * Otherwise they are merged into the composed bundle, and that bundle is returned.
     */
    override val superProperties: Bundle?
        get() = super.superProperties?.also {
        it.merge(attributionPropertiesRetriever())
    }

    override val clientConfigurationsKey: String
        get() = "mixpanel"

    override val token: String?
        get() = application.settingsManager.getAnalyticsClientToken(clientConfigurationsKey)
}
