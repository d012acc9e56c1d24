/*
 * Reads the opt-in state from the analytics client's state provider and turns Firebase analytics
 * collection on or off to match.
 */
package app.analytics

import com.google.firebase.analytics.FirebaseAnalytics

internal class FirebaseOptInAction(private val analyticsClient: GtmAnalyticsClient):
    (FirebaseAnalytics) -> Unit {
    override fun invoke(client: FirebaseAnalytics) {
        val isAcceptingAnalytics: Boolean = analyticsClient.stateProvider.isOptedInAnalytics()
        client.setAnalyticsCollectionEnabled(isAcceptingAnalytics)
    }
}
