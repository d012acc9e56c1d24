package app.analytics

import android.os.Bundle
import events.EventBuilder

/**
 * Description: Converts passed [EventBuilder] to specified [AnalyticsClient]'s event and publishes
 *
 */
class PublishJob<E>(private val client: AnalyticsClient<*, E>, private val event: EventBuilder) {

    /**
     * The converter works on a copy with a cloned Bundle, so the event shared with other clients
     * is left as it was. A null conversion publishes nothing.
     */
    suspend fun run() = client.eventConverter.convert(client.configurator,
        event.copy(properties = event.properties.clone() as Bundle))?.let { client.publishEvent(it) }
}
