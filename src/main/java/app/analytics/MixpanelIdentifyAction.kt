package app.analytics

import android.os.Message
import mb.r
import evtetra.nitro.analytics.client.MixpanelAnalyticsClient

internal class MixpanelIdentifyAction(private val client: MixpanelAnalyticsClient):
    (r, String) -> Unit {

    override fun invoke(analytics: r, visitorId: String) {
        // run exposes client members such as config.
        this@MixpanelIdentifyAction.client.run {
            analytics.l(visitorId, true)
            // When e is null, only l is called.
            analytics.e?.also { people ->
                // pass the visitor id on to the people profile
                if (!analytics.k()) {
                    // Both updates happen under the lock on g, so u and c run together.
                    synchronized(analytics.g) {
                        analytics.g.u(visitorId)
                        analytics.j.c(visitorId)
                    }
                    // Built and sent only when k() returns false. Message.obtain takes a message
                    // from the pool.
                    val pushMessage = mb.a_2.f_2(visitorId, analytics.d)
                    val message = Message.obtain()
                    message.what = 4
                    message.obj = pushMessage
                    analytics.b.a.b(message)
                }
                // Skipped when preferenceKeyUUID is null.
                config.preferenceKeyUUID?.also { keyUUID ->
                    people.e(visitorId, keyUUID)
                }
            }
        }
    }

}
