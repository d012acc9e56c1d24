package app.analytics

import com.mixpanel.android.mpmetrics.MixpanelAPI
import evtetra.nitro.analytics.client.MixpanelAnalyticsClient

internal class MixpanelUpdateAction(private val client: MixpanelAnalyticsClient): (MixpanelAPI) -> Unit {

    override fun invoke(analytics: MixpanelAPI) {
        val isAcceptingAnalytics: Boolean = client.visitorIdProvider.isOptedInAnalytics()
        val visitorId: String? = client.visitorIdProvider.getVisitorId()
        // The branch follows whatever isOptedInAnalytics reports at call time.
        if (isAcceptingAnalytics) {
            // opt back in and track the opt-in event
            analytics.optInTracking()
        } else {
            // opt out of tracking
            analytics.optOutTracking()
        }

        // store the current choice under "analyticsEnabled"
        analytics.people.set("analyticsEnabled", isAcceptingAnalytics)
        // Runs after the choice is stored. A null visitor id skips this step.
        visitorId?.also {
            client.visitorIdUpdater.invoke(analytics, it)
        }
    }
}
