/*
 * Connects the app's analytics pipeline to the CleverTap SDK. createClient builds the SDK instance
 * only when both account id and token are set and the context is an Application, then applies the
 * current analytics opt-out and pushes the starting messaging and subscription profile. Event
 * publishing and every state change go through getClient(), so each one does nothing while no
 * instance exists. The nested filter picks which event types reach this client, and the nested
 * factory turns an EventBuilder into a name plus a map of non-null properties merged with any
 * super properties.
 */
package app.analytics

import android.app.Application
import app.analytics.AnalyticsClient.AnalyticsConfig
import app.analytics.AnalyticsClient.EventConverter
import app.analytics.AnalyticsClient.EventFilter
import app.analytics.listener.AnalyticsEventListener
import app.analytics.listener.AnalyticsLifecycleListener
import app.analytics.listener.AnalyticsPropertyListener
import app.analytics.listener.AnalyticsStateListener
import app.codec.CodecHelper.logDebug
import app.codec.CodecHelper.logInfo
import com.clevertap.android.sdk.ActivityLifecycleCallback
import com.clevertap.android.sdk.CleverTapAPI
import com.clevertap.android.sdk.CleverTapInstanceConfig
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.analytics.AnalyticsStateProvider
import com.quaravex.nitro.analytics.CleverTapConfigurator
import events.EventBuilder
import events.merge

/**
 * Description: CleverTap implementation of [AnalyticsClient]
 *
 */
class CleverTapClient(
    application: NitroApplication,
    configurator: CleverTapConfigurator,
    stateProvider: AnalyticsStateProvider,
    eventFactory: EventConverter<CleverTapClient.CleverTapEvent> = CleverTapEventFactory(),
    eventFilter: EventFilter = CleverTapEventFilter()
) : AnalyticsClient<CleverTapAPI, CleverTapClient.CleverTapEvent>(application, configurator, stateProvider, eventFactory, eventFilter),
    AnalyticsLifecycleListener,
    AnalyticsStateListener,
    AnalyticsEventListener,
    AnalyticsPropertyListener {

    /**
     * The configurator and state provider handed to the base class are kept again under narrower
     * types, so this only compiles while CleverTapConfigurator implements CleverTapSettings and
     * AnalyticsStateProvider implements CleverTapStateListener.
     */
    private val settings: CleverTapSettings = configurator
    private val analyticsState: CleverTapStateListener = stateProvider

    /**
     * Both accountId and token must be non-null for createClient to build an instance;
     * isPushNotificationsOptedIn only feeds the push flag of the first profile push.
     */
    interface CleverTapSettings : AnalyticsConfig {
        val accountId: String?
        val token: String?
        val isPushNotificationsOptedIn: Boolean
    }

    /**
     * Combines the four listener Provider interfaces into one type, so a single analyticsState
     * reference can answer the opt-in and subscription queries used below.
     */
    interface CleverTapStateListener : AnalyticsEventListener.Provider, AnalyticsStateListener.Provider,
        AnalyticsLifecycleListener.Provider, AnalyticsPropertyListener.Provider

    /**
     * Returns null in two cases: a missing account id or token, or a context that is not an
     * Application. The lifecycle callback is registered before the instance is created, and
     * setOptOut runs before the first profile push.
     */
    override fun createClient(): CleverTapAPI? {
        val accountId = settings.accountId
        val token = settings.token
        return if (accountId != null && token != null) {
            val application = context as? Application
            if (application == null) {
                logDebug("Couldn't attach CleverTap lifecycle because $context is not a subclass of Application")
                null
            } else {
                ActivityLifecycleCallback.register(application)
                val config = CleverTapInstanceConfig.createInstance(context, accountId, token).apply {
                    setDebugLevel(-1)
                }
                // instanceWithConfig may give null; the apply block is then skipped, null is
                // returned, and the log line below prints a null id.
                CleverTapAPI.instanceWithConfig(context, config, null)?.apply {
                    // Opt out of tracking unless analytics is opted in
                    setOptOut(!analyticsState.isOptedInAnalytics())
                    // SMS, email and WhatsApp flags are always pushed as false. Push comes from
                    // settings here but from analyticsState in updateVisitorId.
                    pushProfile(
                        mapOf(
                            "MSG-sms" to false,
                            "MSG-email" to false,
                            "MSG-whatsapp" to false,
                            "MSG-push" to settings.isPushNotificationsOptedIn,
                            "Subscription State" to if (analyticsState.isSubscribed()) "Subscribed" else "Unsubscribed"
                        )
                    )
                }.also {
                    logDebug("Initialized with CleverTapID: ${it?.cleverTapID}")
                }
            }
        } else {
            // A present token is printed only as *** so its value never reaches the log; a missing
            // one prints as null.
            logDebug("Couldn't initialize CleverTap client with id: $accountId and token: ${if (token != null) "***" else null}")
            null
        }
    }

    /**
     * Pushes the already converted name and property map; the log line runs even when getClient()
     * gives null and nothing was sent.
     */
    override fun publishEvent(event: CleverTapEvent) {
        // Publish event
        getClient()?.pushEvent(event.name, event.properties)
        logInfo("Published event -> $event")
    }

    /**
     * A null identity only logs. Otherwise onUserLogin gets the identity together with the fixed
     * messaging flags and the subscription label, all read at call time.
     */
    override fun updateVisitorId(identity: String?) {
        // Identify
        logInfo("Updating State -> Updating visitor id")

        // Inside apply, this is the identity string, and the return on a missing client leaves
        // updateVisitorId itself.
        identity?.apply {

            // Get CleverTap instance
            val client = getClient() ?: return

            // Identify user
            val identityProperties = mapOf(
                "identity" to this,
                "MSG-sms" to false,
                "MSG-email" to false,
                "MSG-whatsapp" to false,
                "MSG-push" to analyticsState.isOptedInNotifications(),
                "Subscription State" to if (analyticsState.isSubscribed()) "Subscribed" else "Unsubscribed"
            )
            client.onUserLogin(identityProperties)
        }
    }

    /**
     * Pushes a map holding only the MSG-push key; the other profile keys are not sent again here.
     */
    override fun optInNotifications() {
        // Set push notification preference
        logInfo("Updating State -> Opting in notifications")
        getClient()
            ?.pushProfile(mapOf(
            "MSG-push" to true)
        )
    }

    override fun optOutNotifications() {
        // Set push notification preference
        logInfo("Updating State -> Opting out notifications")
        getClient()
            ?.pushProfile(mapOf(
            "MSG-push" to false)
        )
    }

    override fun optOutAnalytics() {
        // Set analytics preference
        logInfo("Updating State -> Opting out analytics")
        getClient()?.setOptOut(true)
    }

    override fun optInAnalytics() {
        // Set analytics preference
        logInfo("Updating State -> Opting in analytics")
        getClient()?.setOptOut(false)
    }

    override fun updateSubscriptionState(isSubscribed: Boolean) {
        // Update user's profile
        logInfo("Updating State -> Updating subscription state")
        getClient()?.apply {
            // Uses the same Subscribed/Unsubscribed labels as createClient and updateVisitorId, so
            // all three pushes write one consistent set of values for this key.
            val state = if (isSubscribed) "Subscribed" else "Unsubscribed"
            pushProfile(mapOf("Subscription State" to state))
        }
    }

    /**
                                                                 *                  ---------------------
                                                                 *                  |                   |
                                                                 *                  |  CleverTap Models  |
                                                                 *                  |                   |
                                                                 *                  ---------------------
     */

    data class CleverTapEvent(
        val name: String,
        val properties: HashMap<String, Any?>
    )

    /**
                                                                 *                  ----------------------
                                                                 *                  |                    |
                                                                 *                  |  CleverTap Factories  |
                                                                 *                  |                    |
                                                                 *                  ----------------------
     */

    class CleverTapEventFilter : EventFilter {

        // Accepts event types matching the CleverTap type mask
        override fun filter(config: AnalyticsConfig?, type: Int): Boolean = config?.isClientEnabled == true
                && type.let { (it and 0x21) != 0 }
    }

    /**
     * The converted properties come from the super-properties bundle after merge is called on it
     * with the event's properties, or from the event's own bundle when config or its super
     * properties are null.
     */
    class CleverTapEventFactory : EventConverter<CleverTapEvent> {
        /**
         * Never returns null. The name comes from event.eventName(), and null-valued
         * properties are dropped.
         */
        override fun convert(config: AnalyticsConfig?, event: EventBuilder): CleverTapEvent? {

            // Init [CleverTap] properties
            val superProps = config?.superProperties

            // Add custom properties
            event.apply { event.properties.run {
                superProps?.let {
                    it.merge(this)
                }
            }}

            // Parse properties to [Map]
            val props = (superProps ?: event.properties).let { bundle ->
                linkedMapOf<String, Any?>().apply {
                    // Keys are copied in keySet order into a LinkedHashMap. For example, a bundle
                    // holding screen="Home" and ref=null ends with only screen, and the final
                    // HashMap does not keep that order.
                    bundle.keySet().forEach { key ->
                        put(key, bundle.get(key))
                    }
                }
            }

            // Clean null params
            val cleanProps = props.entries.mapNotNull { entry ->
                entry.value?.let { entry.key to it }
            }.toMap()

            // Create clevertap stream event
            return CleverTapEvent(event.eventName(), HashMap<String, Any?>(cleanProps))
        }
    }
}
