/*
 * Builds one client for each of five analytics services at construction and connects every client
 * to a shared initialization stream and a shared event stream. Events reach the clients through
 * publishEvent or publishWrapper. Until initialize is called, the event stream accepts everything.
 * initialize switches it to the app's analytics-enabled setting and starts collecting the
 * initialization stream on GlobalScope. Mixpanel reads attribution from the Adjust client through
 * a lambda, so it sees Adjust only once that client exists and is initialized.
 */
package com.quaravex.nitro.analytics

import androidx.lifecycle.ProcessLifecycleOwner
import com.quaravex.nitro.NitroApplication
import events.AnalyticsEvent2
import events.EventWrapper
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import evtetra.nitro.analytics.client.MixpanelAnalyticsClient
import streams.EventStream
import streams.InitializationStream
import streams.collectInitialization
import app.analytics.AdjustAnalyticsClient
import app.analytics.AnalyticsClient
import app.analytics.CleverTapClient
import app.analytics.FacebookClient
import app.analytics.GtmAnalyticsClient
import app.analytics.toBundle

class NitroAnalyticsManager(
    private val application: NitroApplication,
    private val superPropertiesComposer: SuperPropertiesComposer = SuperPropertiesComposer(application),
    private val debugModePredicate: () -> Boolean
) : AnalyticsManager {

    /**
     * Lazy, so the stream is created on first use during client setup. The predicate accepts every
     * event until initialize replaces it.
     */
    private val eventStream: EventStream? by lazy { EventStream().apply { enabledPredicate = { true } } }
    private val initializationStream: InitializationStream? by lazy { InitializationStream() }
    /**
     * Kept in a field, unlike the other clients, so that Mixpanel's attribution lambda can reach
     * it later.
     */
    private var adjustTracker: AdjustAnalyticsClient? = null

    init {
        initializeTrackers()
    }

    private fun initializeAdjustAnalytics() {
        adjustTracker = AdjustAnalyticsClient(
            application,
            AdjustConfigurator(application, superPropertiesComposer, debugModePredicate),
            AnalyticsStateProvider(application),
            AdjustAnalyticsClient.AdjustEventFactory(),
            AnalyticsClient.EventFilter { config, _ -> config?.isClientEnabled ?: false }
        ).apply {
            initializationStream?.let { subscribeToInitializer(it) }
            eventStream?.let { processEvent(it) }
        }
    }

    private fun initializeCleverTapAnalytics() {
        CleverTapClient(
            application,
            CleverTapConfigurator(application, superPropertiesComposer),
            AnalyticsStateProvider(application),
            CleverTapClient.CleverTapEventFactory(),
            CleverTapClient.CleverTapEventFilter()
        ).apply {
            initializationStream?.let { subscribeToInitializer(it) }
            eventStream?.let { processEvent(it) }
        }
    }

    private fun initializeFacebookAnalytics() {
        FacebookClient(
            application,
            FacebookConfigurator(application, superPropertiesComposer, debugModePredicate),
            AnalyticsStateProvider(application),
            FacebookClient.FacebookEventFactory(),
            FacebookClient.FacebookEventFilter()
        ).apply {
            initializationStream?.let { subscribeToInitializer(it) }
            eventStream?.let { processEvent(it) }
        }
    }

    private fun initializeGtmAnalytics() {
        GtmAnalyticsClient(
            application,
            GtmConfigurator(application, superPropertiesComposer),
            AnalyticsStateProvider(application),
            GtmAnalyticsClient.GtmEventBuilder(getSpecialGtmKeys()),
            GtmAnalyticsClient.GtmEventFilter()
        ).apply {
            initializationStream?.let { subscribeToInitializer(it) }
            eventStream?.let { processEvent(it) }
        }
    }

    private fun initializeMixpanelTracker() {
        MixpanelAnalyticsClient(
            application,
            MixpanelConfigurator(application, superPropertiesComposer) {
                // Attribution properties are only read from an active, enabled Adjust client
                adjustTracker
                    ?.takeIf { it.initialized && it.configurator.isClientEnabled }
                    ?.getClient()?.attribution
                    ?.toBundle()
            },
            AnalyticsStateProvider(application),
            MixpanelAnalyticsClient.EventFactory(),
            MixpanelAnalyticsClient.EventFilter()
        ).apply {
            initializationStream?.let { subscribeToInitializer(it) }

            // Registers the Mixpanel client with the process-wide lifecycle, so the client must be
            // a lifecycle observer.
            ProcessLifecycleOwner.get().lifecycle.addObserver(this)
            eventStream?.let { processEvent(it) }
        }
    }

    /**
     * Key names GTM gets in place of the generated abbreviations, from the "specialKeys" object of
     * the GTM analytics configuration; empty when none is configured. Read at each lookup: the
     * manager is built while the application is constructed, before its settings can be read.
     */
    private fun getSpecialGtmKeys(): HashMap<String, String> = object : HashMap<String, String>() {
        // Only get is overridden, so every other HashMap method sees an empty map. A non-primitive
        // value, such as a nested object, gives null.
        override fun get(key: String): String? =
            application.settingsManager.getJsonValueFromAnalyticsClient("GTM", "specialKeys")
                ?.get(key)?.takeIf { it.isJsonPrimitive }?.asString
    }

    /**
     * Mixpanel is built before Adjust, so adjustTracker is still null when Mixpanel's configurator
     * is created. Its lambda reads the field on each call, so it picks up Adjust once the field is
     * set.
     */
    private fun initializeTrackers() {
        initializeMixpanelTracker()
        initializeGtmAnalytics()
        initializeFacebookAnalytics()
        initializeAdjustAnalytics()
        initializeCleverTapAnalytics()
    }

    override fun initialize() {
        // From here on, events are dropped at publish time whenever analytics is disabled in
        // settings.
        eventStream?.enabledPredicate = { application.settingsManager.isAnalyticsEnabled }

        initializationStream?.let {
            // The collection runs in GlobalScope, so it is not tied to or cancelled by any
            // component's lifecycle.
            GlobalScope.launch {
                collectInitialization(it)
            }
        }
    }

    /**
     * The predicate is checked at publish time, so while analytics is disabled the event is simply
     * discarded. The priority travels inside the wrapper.
     */
    override fun publishEvent(event: AnalyticsEvent2, priority: Int) {
        eventStream?.run {
            val eventWrapper = EventWrapper(event, priority)
            if (enabledPredicate()) {
                publisher.publish(eventWrapper)
            }
        }
    }

    /**
     * Applies the same gate as publishEvent to a wrapper the caller has already built.
     */
    override fun publishWrapper(wrapper: EventWrapper) {
        eventStream?.run {
            if (enabledPredicate()) {
                publisher.publish(wrapper)
            }
        }
    }
}
