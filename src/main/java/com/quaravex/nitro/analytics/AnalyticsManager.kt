/*
 * Contract for the component that starts analytics and publishes raw events, with a priority, or
 * wrappers.
 */
package com.quaravex.nitro.analytics

import events.AnalyticsEvent2
import events.EventWrapper

interface AnalyticsManager {

	fun initialize()

	fun publishEvent(event: AnalyticsEvent2, priority: Int = 1)

	fun publishWrapper(eventWrapper: EventWrapper)
}
