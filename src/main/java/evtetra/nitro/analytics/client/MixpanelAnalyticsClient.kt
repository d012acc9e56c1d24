/*
 * Wraps a MixpanelAPI instance as an AnalyticsClient. createClient builds it from config.token,
 * clears and re-registers the configured super properties, then applies superPropertiesUpdater.
 * publishEvent repeats that reset before each track call. Visitor-id and opt-in/opt-out changes
 * reach the instance through MixpanelIdentifyAction and MixpanelUpdateAction. The nested
 * EventFactory turns an EventBuilder into a MixpanelEvent, and EventFilter decides which event
 * types are accepted.
 */
package evtetra.nitro.analytics.client

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.analytics.AnalyticsClient
import app.analytics.MixpanelIdentifyAction
import app.analytics.MixpanelUpdateAction
import app.analytics.listener.AnalyticsEventListener
import app.analytics.listener.AnalyticsStateListener
import app.codec.CodecHelper.log
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.analytics.AnalyticsStateProvider
import com.quaravex.nitro.analytics.MixpanelConfigurator
import events.EventBuilder
import events.putProperty
import events.toJSONObject
import org.json.JSONObject

class MixpanelAnalyticsClient(
    application: NitroApplication,
    config: MixpanelConfigurator,
    visitorIdProvider: AnalyticsStateProvider,
    converter: AnalyticsClient.EventConverter<MixpanelAnalyticsClient.MixpanelEvent>,
    filter: AnalyticsClient.EventFilter,
) : AnalyticsClient<MixpanelAPI, MixpanelAnalyticsClient.MixpanelEvent>(application, config, visitorIdProvider, converter, filter),
    LifecycleObserver,
    AnalyticsStateListener,
    AnalyticsEventListener {

    /**
     * Narrows the constructor argument to Config so token is reachable; the assignment only
     * compiles because MixpanelConfigurator is a Config.
     */
    val config: Config = config
    /**
     * Narrowed the same way to MixpanelIdentity, which supplies getVisitorId for updateVisitorId.
     */
    val visitorIdProvider: MixpanelIdentity = visitorIdProvider

    /**
     * Both actions hold this client and are later invoked with the MixpanelAPI instance.
     */
    internal val superPropertiesUpdater = MixpanelUpdateAction(this)
    internal val visitorIdUpdater = MixpanelIdentifyAction(this)

    /**
     * With a null token the result is null, and both the failure line and "Initialized with
     * instance -> null" are logged.
     */
    override fun createClient(): MixpanelAPI? = config.token?.let { MixpanelAPI.getInstance(context, it) }.also {
        if (it == null) {
            log("Initialization Failed -> No token configured")
        }
        log("Initialized with instance -> $it")
        it?.apply {
            // The super properties are cleared before config.superProperties are registered, so
            // nothing set earlier carries over.
            clearSuperProperties()
            config.superProperties?.let { properties -> registerSuperProperties(properties.toJSONObject()) }
            // Runs after the config properties are registered, so whatever it sets is applied on
            // top of them.
            superPropertiesUpdater(this)
        }
    }

    /**
     * Flushes queued events when the observed lifecycle stops; does nothing while no client
     * exists.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun flushEvents() {
        getClient()?.flush()
    }

    /**
     * Reads the id from visitorIdProvider. A non-null id goes to visitorIdUpdater, a null one
     * leads to reset(), and without a client nothing happens.
     */
    override fun updateVisitorId(id: String?) {
        log("Updating State -> Updating visitor Id")
        visitorIdProvider.getVisitorId()?.let { newId ->
            getClient()?.apply {
                visitorIdUpdater(this, newId)
            }
        } ?: getClient()?.apply {
            // No visitor id: reset drops the stored identity and pending data, then flushes.
            reset()
        }
    }

    override fun optInAnalytics() {
        log("Updating State -> Opting in analytics")
        getClient()?.let { superPropertiesUpdater(it) }
    }

    override fun optOutAnalytics() {
        log("Updating State -> Opting out analytics")
        // Same as optInAnalytics: both only rerun superPropertiesUpdater on an existing client.
        getClient()?.let { superPropertiesUpdater(it) }
    }

    override fun publishEvent(e: MixpanelEvent) {
        val event = e
        log("Publishing event -> $event")
        // Without a client the event is only logged and then dropped.
        getClient()?.apply {
            // The same reset and reapply as createClient, repeated before every track().
            clearSuperProperties()
            config.superProperties?.let { properties -> registerSuperProperties(properties.toJSONObject()) }

            // Name and properties come from EventFactory.convert, including its "Event Type"
            // entry.
            track(event.name, event.properties)
        }
    }

    data class MixpanelEvent(val name: String, val properties: JSONObject)
    class EventFactory : AnalyticsClient.EventConverter<MixpanelEvent> {
        override fun convert(config: AnalyticsClient.AnalyticsConfig?, event: EventBuilder): MixpanelEvent {
            // A non-null label wins over the name the event derives.
            val name = event.label ?: event.eventName()
            // Example: eventType "Event" gives "Event"; any other value, such as "Screen", gives
            // "Screen View".
            val type = if (event.eventType != "Event") "Screen View" else "Event"
            val properties = event.properties.apply { putProperty("Event Type", type) }.toJSONObject()
            return MixpanelEvent(name, properties)
        }
    }

    /**
     * Example: type 2 gives 2 and 3 = 2, so it is accepted when the config is non-null and
     * enabled; type 4 gives 0 and is rejected.
     */
    class EventFilter : AnalyticsClient.EventFilter {
        // Only event types carrying one of the two lowest flag bits are accepted.
        override fun filter(config: AnalyticsClient.AnalyticsConfig?, type: Int): Boolean =
            config != null && config.isClientEnabled && (type and 3) != 0
    }

    interface MixpanelIdentity : AnalyticsStateListener.Provider, AnalyticsEventListener.Provider
    /**
     * A null token makes createClient return null, so no events are tracked.
     */
    interface Config : AnalyticsClient.AnalyticsConfig {
        val token: String?
        val preferenceKeyUUID: String
    }
}
