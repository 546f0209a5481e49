/*
 * Builds and posts a custom-layout notification for the item being played, using one RemoteViews
 * for both the collapsed and the expanded form. The notification body and its prev, play and next
 * buttons all open MainActivity with the item attached, while the close button sends a
 * HIDE_NOTI_ACTION broadcast to NotificationButtonListener. Before each notify the channel is
 * created, under the same app-name-plus-"ID" id that the builder uses. notificationManager is
 * looked up again on every show or cancel call.
 */
package best.hh.musicplayerapp.noti

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.text.HtmlCompat

import best.hh.musicplayerapp.R
import best.hh.musicplayerapp.data.ContentData
import best.hh.musicplayerapp.main.MainActivity

import com.bumptech.glide.Glide

import java.io.Serializable

/**
 * Holds the single media-style notification, always posted under id 0, so each call to
 * showNotification replaces the previous one instead of stacking.
 */
object NotificationUtils {
    /**
     * Holds whichever manager the last show or cancel call looked up; it stays null until one of
     * them runs.
     */
    var notificationManager: NotificationManager? = null
    var HIDE_NOTI_ACTION = "com.helloe.action.hide.noti"
        /**
         * The private setter keeps the action readable from outside but lets only this object
         * change it.
         */
        private set

    fun showNotification(context: Context, item: ContentData.Item, appName: String) {
        val remoteViews = RemoteViews(context.packageName, R.layout.status_bar_expanded)

        val intent = Intent(context, MainActivity::class.java)
        // The cast throws ClassCastException if the item does not implement Serializable.
        intent.putExtra("video", item as Serializable)
        intent.action = context.packageName + ".action.main"
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
        // replaces its extras, so the buttons always carry the newest item.
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        remoteViews.setImageViewResource(R.id.status_bar_play, R.drawable.apollo_holo_dark_play)
        remoteViews.setTextViewText(R.id.status_bar_artist_name, HtmlCompat.fromHtml(item.title, HtmlCompat.FROM_HTML_MODE_LEGACY))


        val hideIntent = Intent(context, NotificationButtonListener::class.java)
        hideIntent.action = HIDE_NOTI_ACTION
        val pendingHide = PendingIntent.getBroadcast(context, 0, hideIntent, 0)
        remoteViews.setOnClickPendingIntent(R.id.bigViewCloseButton, pendingHide)
        // Prev, play and next share the same intent, so each of them simply reopens MainActivity
        // with the item.
        remoteViews.setOnClickPendingIntent(R.id.status_bar_prev, pendingIntent)
        remoteViews.setOnClickPendingIntent(R.id.status_bar_play, pendingIntent)
        remoteViews.setOnClickPendingIntent(R.id.status_bar_next, pendingIntent)


        var albumArt: Bitmap?

        // Blocking load; falls back to the error drawable when the thumbnail can't be fetched
        try {
            albumArt = Glide.with(context)
                .asBitmap()
                .load(item.thumbnails)
                .submit()
                .get()
        } catch (e: Exception) {
            albumArt = Glide.with(context)
                .asBitmap()
                .load(R.drawable.error)
                .submit()
                .get()
        }

        remoteViews.setImageViewBitmap(R.id.status_bar_album_art, albumArt)

        // This channel id has to match the one built in createOreoChannel, or the notification has
        // no channel on API 26 and up.
        val builder = NotificationCompat.Builder(
            context, context.getString(R.string.appname) + "ID"
        )
            .setSmallIcon(R.drawable.notification)
            .setCustomContentView(remoteViews)
            .setCustomBigContentView(remoteViews)
            .setContentIntent(pendingIntent)
            .setOngoing(true)

        createOreoChannel(context)

        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager!!.notify(0, builder.build())
    }

    fun cancelNotification(context: Context) {
        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // cancelAll removes every notification this app has posted, not just id 0.
        notificationManager!!.cancelAll()
    }

    private fun createOreoChannel(context: Context) {
        // Below API 26 there are no channels, so nothing is done. Creating a channel that already
        // exists is harmless, which is why this can run before every notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = context.getSystemService(
                NotificationManager::class.java
            )

            if (notificationManager != null) {
                val channel = NotificationChannel(
                    context.getString(R.string.appname) + "ID", "Default",
                    NotificationManager.IMPORTANCE_LOW
                )
                channel.enableVibration(false)
                notificationManager.createNotificationChannel(channel)
            }
        }
    }
}
