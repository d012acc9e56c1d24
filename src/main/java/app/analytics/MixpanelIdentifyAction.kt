package app.analytics

import com.mixpanel.android.mpmetrics.MixpanelAPI
import evtetra.nitro.analytics.client.MixpanelAnalyticsClient

internal class MixpanelIdentifyAction(private val client: MixpanelAnalyticsClient):
    (MixpanelAPI, String) -> Unit {

    override fun invoke(analytics: MixpanelAPI, visitorId: String) {
        // run exposes client members such as config.
        this@MixpanelIdentifyAction.client.run {
            analytics.identify(visitorId)
            // When getPeople() is null, only identify is called.
            analytics.people?.also { people ->
                // pass the visitor id on to the people profile (skipped by Mixpanel while tracking
                // is opted out)
                people.identify(visitorId)
                // Skipped when preferenceKeyUUID is null.
                config.preferenceKeyUUID?.also { keyUUID ->
                    people.set(keyUUID, visitorId)
                }
            }
        }
    }

}
