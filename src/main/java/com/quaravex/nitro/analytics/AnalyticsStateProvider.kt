/*
 * Answers analytics clients' questions about the current user by reading the settings manager on
 * every call. It serves CleverTap, GTM and Mixpanel through their listener and identity
 * interfaces.
 */
package com.quaravex.nitro.analytics

import app.analytics.CleverTapClient
import app.analytics.GtmAnalyticsClient
import com.quaravex.nitro.NitroApplication
import evtetra.nitro.analytics.client.MixpanelAnalyticsClient

class AnalyticsStateProvider(private val application: NitroApplication) :
		CleverTapClient.CleverTapStateListener,
		GtmAnalyticsClient.GtmListener,
		MixpanelAnalyticsClient.MixpanelIdentity {

	override fun getVisitorId(): String? = application.settingsManager.userUuid.value

	override fun isOptedInAnalytics(): Boolean = application.settingsManager.isAnalyticsOptedIn

	/**
	 * Unset push-notification and subscription values count as false here instead of null.
	 */
	override fun isOptedInNotifications(): Boolean = application.settingsManager.pushNotificationOption.value ?: false

	override fun isSubscribed(): Boolean = application.settingsManager.subscribed.value ?: false

}
