package events

/**
 * An event on its way through the stream, with its priority: a bit mask that each client's filter
 * tests (for example 1 reaches Mixpanel and GTM, 8 Facebook, 0x20 CleverTap).
 */
data class EventWrapper(val event: AnalyticsEvent2, val priority: Int)
