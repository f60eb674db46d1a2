package vellavio.ru.relaxfm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

/**
 * Creates the notification channel "Autoradio" that PlayerService posts its playback notification
 * to. Channels exist from API 26 on; creating one that exists again changes nothing.
 */
class NotificationHelper {

    companion object {
        fun createNotificationChannel(context: Context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    "Autoradio",
                    context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW
                )
                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                manager.createNotificationChannel(channel)
            }
        }
    }
}
