package app.analytics.listener

/** A client that follows the user's analytics opt-in. */
interface AnalyticsStateListener {
    fun optInAnalytics()

    fun optOutAnalytics()

    interface Provider {
        fun isOptedInAnalytics(): Boolean
    }
}
