package events

/**
 * Anything published on the analytics event stream: an [EventBuilder], which each client converts
 * and sends, or an [ActionEvent], which runs once on each client.
 */
interface AnalyticsEvent2
