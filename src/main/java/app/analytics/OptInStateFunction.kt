/*
 * Enables or disables an Adjust instance to match the state provider's current analytics opt-in.
 */
package app.analytics

import com.adjust.sdk.AdjustInstance

class OptInStateFunction(private val client:AdjustAnalyticsClient) : (AdjustInstance) -> Unit {
  override fun invoke(adjustClient: AdjustInstance) {
    adjustClient.setEnabled(client.analyticsStateProvider.isOptedInAnalytics())
  }
}
