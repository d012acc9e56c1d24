package events

import app.analytics.AnalyticsClient

/** An event that is not sent anywhere: each client that lets it through runs [action] on itself. */
open class ActionEvent(val action: (AnalyticsClient<*, *>) -> Unit) : AnalyticsEvent2
