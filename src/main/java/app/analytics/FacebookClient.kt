/*
 * Connects the analytics pipeline to the Facebook SDK's AppEventsLogger. createClient refuses to
 * run unless the client is enabled, then sets static SDK flags before creating the logger. Later
 * opt-in changes toggle the SDK's automatic event logging directly instead of going through the
 * logger. Events that pass the nested filter are named by the nested factory after their page or
 * event category.
 */
package app.analytics

import android.os.Bundle
import app.analytics.AnalyticsClient.AnalyticsConfig
import app.analytics.AnalyticsClient.EventConverter
import app.analytics.AnalyticsClient.EventFilter
import app.analytics.listener.AnalyticsStateListener
import app.codec.CodecHelper.logInfo
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.facebook.appevents.AppEventsLogger
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.analytics.AnalyticsStateProvider
import com.quaravex.nitro.analytics.FacebookConfigurator
import events.EventBuilder
import events.merge

/**
 * Description: Facebook implementation of [AnalyticsClient]
 *
 */
class FacebookClient(
    application: NitroApplication,
    configurator: FacebookConfigurator,
    stateProvider: AnalyticsStateProvider,
    eventConverter: EventConverter<FacebookClient.FacebookEvent> = FacebookEventFactory(),
    eventFilter: EventFilter = FacebookEventFilter()
) : AnalyticsClient<AppEventsLogger, FacebookClient.FacebookEvent>(application, configurator, stateProvider, eventConverter, eventFilter),
    AnalyticsStateListener {

    /**
     * Same objects as the base-class configurator and state provider, typed so their Facebook
     * settings and opt-in query can be reached.
     */
    private val settings: FacebookSettings = configurator
    private val analyticsState: AnalyticsStateListener.Provider = stateProvider

    interface FacebookSettings : AnalyticsConfig {
        val isDebugModeEnabled: Boolean
    }

    override fun createClient(): AppEventsLogger? {
        return settings.let {

            // Returning null leaves no logger, so publishEvent sends nothing. On every enabled
            // call, auto-init and advertiser-id collection are switched on regardless of opt-in.
            if (!it.isClientEnabled) {
                logInfo("Initialization Failed -> Client is not enabled/configured")
                return null
            }

            // Start facebook SDK
            // Setup facebook configuration
            FacebookSdk.setAutoInitEnabled(true)
            FacebookSdk.setAdvertiserIDCollectionEnabled(true)
            // Automatic event logging follows the analytics opt-in at creation time;
            // optInAnalytics and optOutAnalytics change it afterwards.
            FacebookSdk.setAutoLogAppEventsEnabled(analyticsState.isOptedInAnalytics())
            if (it.isDebugModeEnabled) {
                FacebookSdk.setIsDebugEnabled(true)
                FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
            }

            // Create instance for events logging
            AppEventsLogger.newLogger(context).also { logger ->
                logInfo("Initialized with instance -> $logger")
            }
        }
    }

    data class FacebookEvent(
        val name: String,
        val properties: Bundle
    )

    override fun publishEvent(event: FacebookEvent) {
        // Publish event
        logInfo("Publishing event -> $event")
        getClient()?.logEvent(event.name, event.properties)
    }

    /**
     * Changes the static SDK flag without getClient(), so it takes effect even when no logger was
     * created.
     */
    override fun optInAnalytics() {
        // Set analytics preference
        logInfo("Updating State -> Opting in analytics")
        FacebookSdk.setAutoLogAppEventsEnabled(true)
    }

    override fun optOutAnalytics() {
        // Set analytics preference
        logInfo("Updating State -> Opting out analytics")
        FacebookSdk.setAutoLogAppEventsEnabled(false)
    }

    class FacebookEventFactory : EventConverter<FacebookEvent> {
        /**
         * The event name is the category property chosen by eventType: a View whose Page Category
         * is "Home" becomes an event named "Home".
         */
        override fun convert(config: AnalyticsConfig?, event: EventBuilder): FacebookEvent? {

            // Get event category
            var category: String?
            when (event.eventType) {
                "View" -> {
                    // Getting page category for page events only
                    category = event.getProperty("Page Category")
                }
                "Event" -> {
                    // Getting event category for custom events only
                    category = event.getProperty("Event Category")
                }
                else -> {
                    // Send nothing
                    category = null
                }
            }

            // Prepare properties
            var bundle = config?.superProperties

            // Add custom properties
            event.properties.run {
                // merge is called on the super-properties bundle with the event's properties; when
                // there are no super properties, the event's own bundle is sent unchanged.
                bundle?.apply {
                    // Merge properties
                    this@apply.merge(this@run)
                }
            }

            // Create facebook stream event
            bundle = (bundle ?: event.properties)
            // Any eventType other than View or Event, or a missing category property, gives an
            // empty name.
            return FacebookEvent(category ?: "", bundle)
        }
    }

    /**
     * Needs bit 8 of the type and an enabled client. With the client enabled, 0x09 passes here and
     * also passes the CleverTap mask through its 0x01 bit, while 0x01 alone fails here.
     */
    class FacebookEventFilter : EventFilter {

        // Accepts event types matching the Facebook type mask
        override fun filter(config: AnalyticsConfig?, type: Int): Boolean = type.let {
            (type and 8) != 0 && config?.isClientEnabled == true
        }
    }
}
