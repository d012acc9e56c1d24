/*
 * Ties the shared analytics client base to Firebase. It creates the Firebase instance, keeps a
 * visitor id and turns generic events into Firebase event names with string parameters. A stored
 * visitor id is reused, or a new hashed one is saved, and the id is handed to the event builder so
 * converted events carry it. Opt-in and opt-out both run one updater, which applies the state
 * provider's current choice.
 */
package app.analytics

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.analytics.AnalyticsStateProvider
import com.quaravex.nitro.analytics.GtmConfigurator
import app.analytics.listener.AnalyticsEventListener
import app.analytics.listener.AnalyticsStateListener
import app.codec.CodecHelper.log
import events.EventBuilder
import events.merge
import events.putProperty
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.Date
import java.util.Locale

class GtmAnalyticsClient(
    application: NitroApplication,
    visitorStore: GtmConfigurator,
    stateProvider: AnalyticsStateProvider,
    eventBuilder: GtmEventBuilder,
    eventFilter: AnalyticsClient.EventFilter = GtmEventFilter()
) : AnalyticsClient<FirebaseAnalytics, GtmAnalyticsClient.GtmEvent>(application, visitorStore, stateProvider, eventBuilder, eventFilter),
    AnalyticsStateListener, AnalyticsEventListener {

    val visitorStore: GtmVisitorStore = visitorStore

    override val stateProvider: GtmListener = stateProvider

    /**
     * This is shared by creation, opt-in and opt-out, and it reads the opt-in state fresh at each
     * call.
     */
    private val optInUpdater: (FirebaseAnalytics) -> Unit = FirebaseOptInAction(this)

    /**
     * Nothing happens while no client exists. Otherwise this applies whatever state the provider
     * reports now, so opt-in and opt-out differ only in their log line.
     */
    override fun optOutAnalytics() {
        log("Updating State -> Opting out analytics")
        val client = getClient()
        if(client != null) optInUpdater.invoke(client)
    }

    /**
     * Saves the id reported by the state provider and, when the converter is a GtmEventBuilder,
     * sets the id there too.
     */
    override fun updateVisitorId(visitorId: String?) {
        log("Updating State -> Updating visitor id")
        val userId = stateProvider.getVisitorId()
        visitorStore.saveVisitorId(userId)
        (eventConverter as? GtmEventBuilder)?.let {
            it.visitorId = userId
        }
    }

    override fun optInAnalytics() {
        log("Updating State -> Opting in analytics")
        val client = getClient()
        if(client != null) optInUpdater.invoke(client)
    }

    override fun createClient(): FirebaseAnalytics {
        // With no saved id, a new one is built from the current time in milliseconds followed by a
        // random number from 1000 to 9999. It is then MD5-hashed and saved, so later calls reuse
        // it.
        val savedVisitorId = visitorStore.savedVisitorID ?:
        String.format(Locale.US, "%d%d", Date().time, (Math.random() * 9000 + 1000).toInt())
            .run {
                val instance = MessageDigest.getInstance("MD5")
                instance.reset()
                val byteData = instance.digest(this.toByteArray(StandardCharsets.UTF_8))
                val sb = StringBuilder()
                for (byteDatum in byteData) {
                    // Adding 0x100 forces three hex digits, and dropping the first leaves two with
                    // a leading zero. Byte -1 gives 1FF, so FF, and byte 10 gives 10A, so 0A.
                    sb.append(((byteDatum.toInt() and 0xff) + 0x100).toString(16).substring(1).uppercase())
                }
                sb.toString().also { visitorStore.saveVisitorId(it) }
            }
        (eventConverter as? GtmEventBuilder)?.let {
            it.visitorId = savedVisitorId
        }
        // The opt-in state is applied before the instance is returned, so collection matches the
        // provider from the start.
        return FirebaseAnalytics.getInstance(context).apply {
            optInUpdater.invoke(this)
            this@GtmAnalyticsClient.log("Initialized with instance -> $this")
        }
    }

    /**
     * An event published while no client exists is dropped.
     */
    override fun publishEvent(event: GtmEvent) {
        log("Publishing event -> $event")
        getClient()
            ?.logEvent(event.type, event.properties)
    }

    data class GtmEvent(
        val type: String,
        val properties: Bundle
    )

    interface GtmListener: AnalyticsStateListener.Provider, AnalyticsEventListener.Provider

    interface GtmVisitorStore: AnalyticsClient.AnalyticsConfig {
        fun saveVisitorId(visitorId: String?)
        val savedVisitorID: String?
    }

    class GtmEventFilter: AnalyticsClient.EventFilter {
        // accepts event types that have bit 0 or bit 2 set
        override fun filter(config: AnalyticsClient.AnalyticsConfig?, eventType: Int): Boolean {
            // A null config rejects every event. Otherwise the client must be enabled and the type
            // must share a bit with 5, so type 4 passes and type 2 does not.
            return config?.run { isClientEnabled } ?: false
                    && eventType and 5 != 0
        }

    }

    class GtmEventBuilder(
        private val specialKeys: HashMap<String, String> = hashMapOf()
    ): AnalyticsClient.EventConverter<GtmEvent> {

        var visitorId: String? = null

        override fun convert(
            config: AnalyticsClient.AnalyticsConfig?,
            event: EventBuilder
        ): GtmEvent {

            // Writes the visitor id into the incoming event itself, before its properties are
            // read.
            visitorId?.apply {
                event.putProperty("Visitor Id", this)
            }

            val builtAttributeSet = event.properties
            // When the config has super properties, the event's properties are merged into them
            // and they are used. Otherwise only the event's own properties are used.
            val attributeSet = config?.run {
                superProperties
            }?.apply {
                merge(builtAttributeSet)
            } ?: builtAttributeSet

            // A View event is sent as Screen, and a missing type is sent as an empty name.
            val screenName = if (event.eventType == "View") "Screen" else (event.eventType ?: "")

            return GtmEvent(
                type = screenName,
                properties = Bundle().apply {
                    // Only string values are kept, and values spelled null in any case are
                    // skipped. Spaces become underscores and values are cut to 36 characters, so
                    // Home Page becomes Home_Page.
                    attributeSet.keySet().forEach { key ->
                        attributeSet.getString(key)?.apply {
                            val lowerCase = this.lowercase()
                            if (lowerCase == "null") {
                                return@forEach
                            }
                            val capitalized = this.replace(" ", "_")
                                .run {
                                    if (length > 36) {
                                        substring(0, 36)
                                    } else {
                                        this
                                    }
                                }
                            // keys of several words without a special key become their upper-case initials
                            val formattedKey: String = specialKeys[key] ?: run {
                                val words = key.split(" ")
                                if (words.size >= 2) {
                                    // For example, Visitor Id becomes VI.
                                    words.joinToString("") { "${it[0]}" }
                                        .toUpperCase(Locale.US)
                                } else {
                                    key
                                }
                            }
                            putProperty(formattedKey, capitalized)
                        }
                    }
                }
            )
        }

    }
}
