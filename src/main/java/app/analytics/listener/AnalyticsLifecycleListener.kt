package app.analytics.listener

/** A client that follows the user's push-notification opt-in. */
interface AnalyticsLifecycleListener {
    fun optInNotifications()

    fun optOutNotifications()

    interface Provider {
        fun isOptedInNotifications(): Boolean
    }
}
