package app.analytics.listener

/** A client that keeps the user's subscription state as a profile property. */
interface AnalyticsPropertyListener {
    fun updateSubscriptionState(isSubscribed: Boolean)

    interface Provider {
        fun isSubscribed(): Boolean
    }
}
