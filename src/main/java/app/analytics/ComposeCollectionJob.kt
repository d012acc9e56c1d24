package app.analytics

import app.analytics.event.ActionEvent
import app.analytics.event.EventBuilder
import app.analytics.event.EventEntry
import app.analytics.manager.EventsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Description: Launchable job that collects events sent by [EventsManager]
 *
 */
class ComposeCollectionJob<E>(private val source: EventsManager, private val client: AnalyticsClient<*, E>) {

    /**
     * Suspends for as long as the events flow stays open. Every entry goes through one collector
     * bound to this client.
     */
    suspend fun run() = source.events.collect(EventCollector(client))

    private class EventCollector<E>(private val client: AnalyticsClient<*, E>) : FlowCollector<EventEntry> {

        override suspend fun emit(value: EventEntry) {
            value.apply {
                // Filter
                if (client.eventFilter.filter(client.configurator, type)) {
                    when (event) {
                        // Post analytics event if opted in
                        is EventBuilder -> {
                            if (client.stateProvider.isOptedInAnalytics()) {
                                // Publishing runs on GlobalScope, so emit returns at once. The job
                                // keeps running if run is cancelled, and publish order across
                                // events is not kept.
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
