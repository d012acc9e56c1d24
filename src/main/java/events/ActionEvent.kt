package events

/**
 * An event that is not sent anywhere: each client that lets it through runs [action] on itself
 * (the argument is the app.analytics.AnalyticsClient).
 */
open class ActionEvent(val action: (Any) -> Unit) : AnalyticsEvent2
