package com.quaravex.nitro.analytics

/**
 * EventBus event for a tracking config that still needs parameters: the screen that owns them
 * completes the config and publishes it.
 */
class AnalyticsEvent(val trackingConfig: HashMap<String, Any>)
