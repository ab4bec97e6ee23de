/*
 * Builds and posts local notifications on one fixed channel, and holds small helpers used around
 * them: request codes, activity pending intents, a Play Services check, asset fonts and loan code
 * matching. showNotification creates the channel on Android O and later before building, so
 * callers need no earlier setup; createPendingActivity and randomRequestId supply its tap action
 * and default id.
 */
package app.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.media.RingtoneManager
import android.os.Build
import app.navigation.PageContent
import androidx.core.app.NotificationCompat
import com.fazzcard.android.R
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import java.util.Random

internal object NotificationHelper {

    /**
     * A fresh Random gives a value from 0 to 999 on each call; it serves as a PendingIntent
     * request code and as the default notification id.
     */
    fun randomRequestId(): Int {
        val r = Random()
        return r.nextInt(1000)
    }

    /**
     * With FLAG_UPDATE_CURRENT, if an equal intent with the same request code is already pending,
     * its extras are replaced instead of a new one being made.
     */
    fun createPendingActivity(context: Context, intent: Intent, flags: Int = PendingIntent.FLAG_UPDATE_CURRENT): PendingIntent {
        return PendingIntent.getActivity(context, randomRequestId(), intent, flags)
    }

    fun isPlayServicesAvailable(context: Context): Boolean {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    }

    /**
     * Each call reads the font file from the app's assets again; nothing is cached here.
     */
    fun loadBoldFont(context: Context): Typeface {
        return Typeface.createFromAsset(context.assets, "fonts/fazz_neue_bold.otf")
    }

    fun loadRegularFont(context: Context): Typeface {
        return Typeface.createFromAsset(context.assets, "fonts/fazz_neue_regular.otf")
    }

    /**
     * A notifId that is left out is drawn afresh on each call, so such notifications usually stack
     * instead of replacing each other; passing null posts nothing.
     */
    fun showNotification(context: Context, notif: PageContent, intent: PendingIntent? = null, notifId: Int? = randomRequestId()) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val channelId = "Fazz_id"

        // Channels exist only from Android O on; registering the same id again on later calls
        // keeps the channel's existing sound and importance settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName = "Fazzcard Notification"
            val importance = NotificationManager.IMPORTANCE_HIGH

            val notificationChannel = NotificationChannel(channelId, channelName, importance)

            notificationChannel.description = "Fazzcard notification CHANNEL"
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.BLUE
            notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null)
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager.createNotificationChannel(notificationChannel)
        }

        val builder = NotificationCompat.Builder(context, channelId)
        builder.setSmallIcon(R.mipmap.ic_launcher)
        builder.setContentTitle(notif.title)
        builder.setContentText(notif.body)
        // On O and later the channel's sound governs; this setting takes effect on older versions.
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        builder.setAutoCancel(true)


        // BigTextStyle lets the full body show when the notification is expanded, since the
        // content text alone is cut to one line.
        val style = NotificationCompat.BigTextStyle()
        style.bigText(notif.body)

        builder.setStyle(style)

        if (intent != null) {
            builder.setContentIntent(intent)
        }

        if (notifId != null) {
            notificationManager.notify(notifId, builder.build())
        }
    }

    /**
     * Exact, case-sensitive match against four codes; null yields false.
     */
    fun isLoanBillCode(str: String?): Boolean {
        return str == "loan-bill-h" || str == "loan-bill-late" || str == "loan-approve" || str == "loan-bill-h3"
    }

    fun isLoanAcceptOrRepay(str: String?): Boolean {
        return str == "loan-accept" || str == "loan-repay"
    }
}
