/*
 * Supplies the CleverTap client with its account id, token and push opt-in. Each value is read
 * from the application's settings manager on every access, so settings changes take effect without
 * rebuilding the configurator.
 */
package com.quaravex.nitro.analytics

import com.quaravex.nitro.NitroApplication
import app.analytics.CleverTapClient

class CleverTapConfigurator(
    application: NitroApplication,
    superPropertiesComposer: SuperPropertiesComposer = SuperPropertiesComposer(application)
) : Configurator(application, superPropertiesComposer), CleverTapClient.CleverTapSettings {

    override val clientConfigurationsKey: String
        get() = "CleverTap"

    override val accountId: String?
        get() = application.settingsManager.getStringValueFromAnalyticsClient(clientConfigurationsKey, "accountId")

    override val token: String?
        get() = application.settingsManager.getStringValueFromAnalyticsClient(clientConfigurationsKey, "token")

    /**
     * A null opt-in value is treated as not opted in.
     */
    override val isPushNotificationsOptedIn: Boolean
        get() = application.settingsManager.pushNotificationOption.value ?: false
}
