/*
 * Receives Firebase Cloud Messaging pushes and turns them into local notifications and in-app
 * navigation events. A push with a notification payload is shown directly and its data is not
 * looked at; otherwise handleDataMessage routes on the data's code entry, using the application's
 * state to choose between posting an EventBus event and starting MainActivity. Refreshed tokens
 * are stored in LocalStore under the key token.
 */
package ixrozo.fazzcard.fcm

import android.content.Context
import android.util.Log
import app.navigation.AppState
import app.navigation.PageContent
import app.navigation.event.EventBus
import app.navigation.event.OpenDialogEvent
import app.navigation.event.OpenPageEvent
import app.notification.LocalStore
import app.notification.NotificationHelper
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import ixrozo.fazzcard.Application
import ixrozo.fazzcard.feature.MainActivity

class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        remoteMessage.notification?.let {
            showRemoteNotification(this, it)
            // This return leaves onMessageReceived, so handleDataMessage runs only for pushes
            // without a notification payload.
            return
        }

        handleDataMessage(this, remoteMessage)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        LocalStore.getInstance().save("token", token)
        Log.d(TAG, "Refreshed token")
    }

    private fun showRemoteNotification(context: Context, notification: RemoteMessage.Notification) {
        // Nothing is shown unless both title and body are present; the tap opens MainActivity with
        // no code.
        notification.title?.let { title ->
            notification.body?.let { body ->
                val notif = PageContent(title, body)
                val homeIntent = MainActivity.newIntent(context)
                val pendingIntent = NotificationHelper.createPendingActivity(context, homeIntent)
                NotificationHelper.showNotification(context, notif, pendingIntent)
            }
        }
    }

    private fun handleDataMessage(context: Context, msg: RemoteMessage) {
        val data = msg.data
        Log.d(TAG, data.toString())

        // Order matters here: accept or repay codes are handled and return first, while bill codes
        // may post a dialog event and then fall through. For example, code loan-bill-late with a
        // notification entry while the app is ACTIVE posts OpenDialogEvent and then shows a
        // notification whose tap opens MainActivity with that code.
        data["code"]?.let { code ->

            if (NotificationHelper.isLoanAcceptOrRepay(code)) {
                handleDeepLink(context, code)

                data["notification"]?.let {
                    val parser = Gson()
                    // The notification entry is a JSON string that Gson maps onto PageContent.
                    val notif = parser.fromJson(it, PageContent::class.java)
                    // No content intent is passed, so this notification opens nothing when tapped.
                    NotificationHelper.showNotification(context, notif)
                }

                return
            }

            if (NotificationHelper.isLoanBillCode(code)) {
                val application = application
                if (application is Application) {
                    if (application.state == AppState.ACTIVE) {
                        val event = OpenDialogEvent(code)
                        EventBus.INSTANCE.post(event)
                    }
                }
            }

            data["notification"]?.let {
                val parser = Gson()
                val notif = parser.fromJson(it, PageContent::class.java)
                val homeIntent = MainActivity.newIntent(context, code)
                val pendingIntent = NotificationHelper.createPendingActivity(context, homeIntent)
                NotificationHelper.showNotification(context, notif, pendingIntent)
                return
            }
        }

        // Reached when there is no code, or when a code came without a notification entry, in
        // which case this lookup also finds nothing.
        data["notification"]?.let {
            val parser = Gson()
            val notif = parser.fromJson(it, PageContent::class.java)
            NotificationHelper.showNotification(context, notif)
        }
    }

    private fun handleDeepLink(context: Context, code: String) {
        val application = application
        if (application is Application) {
            // ACTIVE only posts OpenPageEvent; STOP starts MainActivity and then posts the event;
            // DESTROYED starts MainActivity with the code in its intent; other states do nothing.
            when (application.state) {
                AppState.ACTIVE -> {
                    val event = OpenPageEvent(code)
                    EventBus.INSTANCE.post(event)
                }
                AppState.STOP -> {
                    startActivity(MainActivity.newIntent(context))

                    val event = OpenPageEvent(code)
                    EventBus.INSTANCE.post(event)
                }
                AppState.DESTROYED -> {
                    val intent = MainActivity.newIntent(context, code)
                    startActivity(intent)
                }
                else -> {}
            }
        } else {
            Log.w(TAG, "The application is not Fazzcard custom application object")
        }
    }

    companion object {

        private const val TAG = "FCMService"
    }
}
