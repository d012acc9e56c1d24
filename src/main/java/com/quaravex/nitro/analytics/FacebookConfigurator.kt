/*
 * Configures the Facebook client under the "Facebook" settings section. Debug mode comes from the
 * caller's predicate, which is evaluated on every read, so it can change at runtime.
 */
package com.quaravex.nitro.analytics

import com.quaravex.nitro.NitroApplication
import app.analytics.FacebookClient

class FacebookConfigurator(
    application: NitroApplication,
    superPropertiesComposer: SuperPropertiesComposer = SuperPropertiesComposer(application),
    private val debugModePredicate: () -> Boolean
) : Configurator(application, superPropertiesComposer), FacebookClient.FacebookSettings {

    override val clientConfigurationsKey: String
        get() = "Facebook"

    override val isDebugModeEnabled: Boolean
        get() = debugModePredicate.invoke()
}
