/*
 * Cancels the app's notification through NotificationUtils when HIDE_NOTI_ACTION arrives; any
 * other action is ignored.
 */
package best.hh.musicplayerapp.noti

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Hears the notification's close button.
 */
class NotificationButtonListener : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == NotificationUtils.HIDE_NOTI_ACTION) {
            NotificationUtils.cancelNotification(context)
        }
    }
}
