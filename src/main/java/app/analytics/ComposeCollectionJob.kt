/*
 * Feeds every event from an EventStream into one analytics client. The client's filter is checked
 * with the event's priority; EventBuilder events are then published on a background coroutine only
 * while analytics is opted in, and ActionEvent instances run their action against the client
 * directly, whatever the opt-in state.
 */
package app.analytics

import events.ActionEvent
import events.EventBuilder
import events.EventWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.launch
import streams.EventStream

/**
 * Description: Launchable job that collects events sent through an [EventStream]
 *
 */
class ComposeCollectionJob<E>(private val source: EventStream, private val client: AnalyticsClient<*, E>) {

    suspend fun run() = EventCollector(client).emitAll(source.events)

    private class EventCollector<E>(private val client: AnalyticsClient<*, E>) : FlowCollector<EventWrapper> {

        override suspend fun emit(value: EventWrapper) {
            value.apply {
                // Filter
                if (client.eventFilter.filter(client.configurator, priority)) {
                    when (event) {
                        // Post analytics event if opted in
                        is EventBuilder -> {
                            if (client.stateProvider.isOptedInAnalytics()) {
                                // Each publish is launched in GlobalScope on Dispatchers.IO, so
                                // emit returns without waiting. PublishJob converts a copy with
                                // cloned properties, so converter merges act on that copy.
                                GlobalScope.launch(Dispatchers.IO) { PublishJob(client, event).run() }
                            }
                        }
                        // Perform analytics action
                        is ActionEvent -> event.action(client)
                    }
                }
            }
        }
    }
}
