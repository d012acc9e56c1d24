/*
 * Supplies the Adjust analytics client's configuration by reading the values from the settings
 * manager under the "Adjust" client key. Each getter reads again on every access, so changes to
 * the settings show up without rebuilding this object.
 */
package com.quaravex.nitro.analytics

import app.analytics.AdjustAnalyticsClient
import com.google.gson.JsonObject
import com.quaravex.nitro.NitroApplication

class AdjustConfigurator(
		application: NitroApplication,
		superPropertiesComposer: SuperPropertiesComposer = SuperPropertiesComposer(application),
		private val debugModePredicate: () -> Boolean,
) : Configurator(application, superPropertiesComposer), AdjustAnalyticsClient.AdjustConfiguration {

	override val clientConfigurationsKey: String
		get() = "Adjust"

	/**
	 * A missing token becomes an empty string, never null.
	 */
	override val token: String
		get() = application.settingsManager.getAnalyticsClientToken("Adjust").orEmpty()

	override val pushToken: String?
		get() = application.settingsManager.getStringValueFromAnalyticsClient("Adjust", "pushToken")

	override val eventMapper: JsonObject?
		get() = application.settingsManager.getJsonValueFromAnalyticsClient("Adjust", "eventMapper")

	/**
	 * The predicate runs on each read, so the caller decides debug mode at access time.
	 */
	override val isDebugModeEnabled: Boolean
		get() = debugModePredicate.invoke()
}
