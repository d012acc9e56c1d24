/*
 * Forwards each incoming Firebase push message and each refreshed registration token to every
 * PushMessageClient the application exposes, but only when the application implements
 * ApplicationClientProvider.
 */
package evtetra.nitro.analytics.notification

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.quaravex.nitro.ApplicationClientProvider
import com.quaravex.nitro.PushMessageClient

internal class MultiClientMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        val application = getApplication()
        // The as? cast gives null when the application is not an ApplicationClientProvider, so
        // nothing is forwarded; a null client list is also skipped.
        val provider = application as? ApplicationClientProvider
        provider?.pushMessageClients?.forEach { client: PushMessageClient ->
            client.onMessageReceived(applicationContext, message)
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        val application = getApplication()
        val provider = application as? ApplicationClientProvider
        // Clients receive the token with the application context rather than the service instance.
        provider?.pushMessageClients?.forEach { client: PushMessageClient ->
            client.onNewToken(applicationContext, token)
        }
    }

}
