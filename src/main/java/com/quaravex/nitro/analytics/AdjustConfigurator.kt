package com.quaravex.nitro.analytics

import app.analytics.AdjustAnalyticsClient
import com.google.gson.o_2
import com.quaravex.nitro.NitroApplication

/**
 * Supplies Adjust settings, all read from the "Adjust" analytics client entry in settings.
 */
class AdjustConfigurator(
		application: NitroApplication,
		superPropertiesComposer: SuperPropertiesComposer = SuperPropertiesComposer(application),
		private val debugModePredicate: () -> Boolean,
) : Configurator(application, superPropertiesComposer), AdjustAnalyticsClient.AdjustConfiguration {

	override fun getClientConfigurationsKey(): String = "Adjust"

	override fun getToken(): String = application.settingsManager.getAnalyticsClientToken("Adjust")

	override fun getPushToken(): String = application.settingsManager.getStringValueFromAnalyticsClient("Adjust", "pushToken")

	override fun getEventMapper(): o_2? = application.settingsManager.getJsonValueFromAnalyticsClient("Adjust", "eventMapper")

	/**
	 * The predicate is evaluated on every call, so later changes to debug mode are picked up.
	 */
	override fun isDebugModeEnabled(): Boolean = debugModePredicate.invoke()
}
