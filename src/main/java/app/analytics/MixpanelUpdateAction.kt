package app.analytics

import mb.r
import evtetra.nitro.analytics.client.MixpanelAnalyticsClient

internal class MixpanelUpdateAction(private val client: MixpanelAnalyticsClient): (r) -> Unit {

    override fun invoke(analytics: r) {
        val isAcceptingAnalytics: Boolean = client.visitorIdProvider.isOptedInAnalytics
        val visitorId: String? = client.visitorIdProvider.visitorId
        // The branch follows whatever isOptedInAnalytics reports at call time.
        if (isAcceptingAnalytics) {
            // opt back in and track the opt-in event
            val token = analytics.d
            analytics.g.t(token, false)
            // The escaped dollar keeps "$opt_in" a literal string, not a template.
            analytics.p("\$opt_in", null)
        } else {
            // opt out of tracking
            analytics.m()
        }

        // store the current choice under "analyticsEnabled"
        analytics.e.e(isAcceptingAnalytics, "analyticsEnabled")
        // Runs after the choice is stored. A null visitor id skips this step.
        visitorId?.also {
            client.visitorIdUpdater.invoke(analytics, it)
        }
    }
}
