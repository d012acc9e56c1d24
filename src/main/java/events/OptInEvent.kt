package events

import app.analytics.listener.AnalyticsStateListener

/** Tells every client that follows the analytics opt-in state that it changed to [optIn]. */
class OptInEvent(val optIn: Boolean) : ActionEvent({ client ->
    (client as? AnalyticsStateListener)?.let {
        if (optIn) it.optInAnalytics() else it.optOutAnalytics()
    }
})
