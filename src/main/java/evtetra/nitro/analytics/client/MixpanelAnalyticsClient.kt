package evtetra.nitro.analytics.client

import android.os.Message
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import analytics.AnalyticsClient
import analytics.MixpanelIdentifyAction
import analytics.MixpanelUpdateAction
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.analytics.AnalyticsStateProvider
import com.quaravex.nitro.analytics.MixpanelConfigurator
import events.EventBuilder
import listener.AnalyticsEventListener
import listener.AnalyticsStateListener
import mb.r
import utils.ListFactory
import style.DrawerStyleable
import org.json.JSONArray
import org.json.JSONObject

class MixpanelAnalyticsClient(
    application: NitroApplication,
    config: MixpanelConfigurator,
    visitorIdProvider: AnalyticsStateProvider,
    converter: AnalyticsClient.EventConverter,
    filter: AnalyticsClient.EventFilter,
) : AnalyticsClient<r>(application, config, visitorIdProvider, converter, filter),
    LifecycleObserver,
    AnalyticsStateListener,
    AnalyticsEventListener {

    val config: Config = config
    val visitorIdProvider: Identity = visitorIdProvider

    val superPropertiesUpdater = MixpanelUpdateAction(this)
    val visitorIdUpdater = MixpanelIdentifyAction(this)

    /**
     * Returns null when config.token is null. The super-property reset and reapply below run only
     * when a client was created.
     */
    override fun createClient(): r? = config.token?.let { r.i(context, it) }.also {
        if (it == null) {
            DrawerStyleable.log(this, "Initialization Failed -> No token configured")
        }
        DrawerStyleable.log(this, "Initialized with instance -> $it")
        it?.apply {
            // g.f is replaced under the g.g lock before o() adds config.superProperties, so
            // nothing set earlier in g.f carries over.
            synchronized(g.g) {
                g.f = JSONObject()
                g.w()
            }
            config.superProperties?.let { properties -> o(ListFactory.toJSONObject(properties)) }
            // Runs after the config properties are added.
            superPropertiesUpdater(this)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun flushEvents() {
        client?.e()
    }

    override fun onVisitorIdChanged(id: String) {
        DrawerStyleable.log(this, "Updating State -> Updating visitor Id")
        // A non-null visitorId goes to visitorIdUpdater; a null one takes the reset branch. With
        // no client, both branches do nothing.
        visitorIdProvider.visitorId?.let { newId ->
            client?.apply {
                visitorIdUpdater(this, newId)
            }
        } ?: client?.apply {
            // No visitor id: drop the stored identity and pending data, then flush.
            g.b()
            val messages = g()
            val payload = mb.a_2.c_2(this.d)
            val message = Message.obtain()
            message.what = 7
            message.obj = payload
            messages.a.b(message)
            l(g.d(), false)
            // Clears i.c and zeroes i.d as part of the reset.
            i.c = null
            i.d = 0
            f.c(JSONArray())
            f.e()
            e()
        }
    }

    override fun onOptIn() {
        DrawerStyleable.log(this, "Updating State -> Opting in analytics")
        client?.let { superPropertiesUpdater(it) }
    }

    override fun onOptOut() {
        DrawerStyleable.log(this, "Updating State -> Opting out analytics")
        // Same as onOptIn: both only rerun superPropertiesUpdater on an existing client.
        client?.let { superPropertiesUpdater(it) }
    }

    override fun publishEvent(e: Any?) {
        // A null or non-MixpanelEvent argument throws here, before anything is logged.
        val event = e as MixpanelEvent
        DrawerStyleable.log(this, "Publishing event -> $event")
        client?.apply {
            // The same reset and reapply as createClient, repeated before every p().
            synchronized(g.g) {
                g.f = JSONObject()
                g.w()
            }
            config.superProperties?.let { properties -> o(ListFactory.toJSONObject(properties)) }

            p(event.name, event.properties)
        }
    }

    data class MixpanelEvent(val name: String, val properties: JSONObject)
    class EventFactory : AnalyticsClient.EventConverter {
        override fun createEvent(config: AnalyticsClient.AnalyticsConfig, event: EventBuilder): Any {
            // A non-null label wins over the name ListFactory derives.
            val name = event.label ?: ListFactory.eventName(config, event)
            // Any type other than "Event" is reported as "Screen View"; for example, "Page"
            // becomes "Screen View".
            val type = if (ListFactory.getType(event) != "Event") "Screen View" else "Event"
            // "Event Type" is put before conversion, so it is part of the sent properties.
            val properties = ListFactory.toJSONObject(event.properties.apply { ListFactory.putString(this, "Event Type", type) })
            return MixpanelEvent(name, properties)
        }
    }

    class EventFilter : AnalyticsClient.EventFilter {
        // Only event types carrying one of the two lowest flag bits are accepted.
        override fun filter(config: AnalyticsClient.AnalyticsConfig?, type: Int): Boolean =
            config != null && config.isClientEnabled && (type and 3) != 0
    }

    interface Identity : AnalyticsStateListener.Provider, AnalyticsEventListener.Provider
    interface Config : AnalyticsClient.AnalyticsConfig {
        val token: String?
        val preferenceKeyUUID: String
    }
}
