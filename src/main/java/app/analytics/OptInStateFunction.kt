package app.analytics

import app.util.AdjustClient

class OptInStateFunction(private val client:AdjustAnalyticsClient) : (AdjustClient) -> Unit {
  override fun invoke(adjustClient: AdjustClient) {
    // Copies the current analytics opt-in state onto the shared client.
    adjustClient.setEnabled(client.analyticsStateProvider.isOptedInAnalytics())
  }
}
