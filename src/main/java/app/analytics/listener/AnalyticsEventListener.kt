package app.analytics.listener

/** A client that ties its events to the user's visitor id. */
interface AnalyticsEventListener {
    fun updateVisitorId(visitorId: String?)

    interface Provider {
        fun getVisitorId(): String?
    }
}
