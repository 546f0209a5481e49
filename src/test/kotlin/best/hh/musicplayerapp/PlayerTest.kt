/*
 * Tests MusicPlayerActivity without a real YouTube page. openPlayer taps the first song on the
 * main screen and builds the player from the intent that tap started. It then sends a connectivity
 * broadcast so the page loads. bridge plays the page's part by calling, through reflection, a
 * method of the JavaScript interface registered on the WebView as YouTubePlayerBridge. lastUrl
 * reads the last URL the player loaded into that WebView, which is where its commands to the page
 * appear. The tests cover row highlighting, next and previous wrapping, song end and repeat, play
 * and pause, full screen, the back dialog and the notification.
 */
package best.hh.musicplayerapp

import android.app.NotificationManager
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import best.hh.musicplayerapp.ad.BackDialogSharing
import best.hh.musicplayerapp.main.MainActivity
import best.hh.musicplayerapp.musicplayer.MusicPlayerActivity
import best.hh.musicplayerapp.noti.NotificationButtonListener
import best.hh.musicplayerapp.noti.NotificationUtils
import best.hh.musicplayerapp.song.PlayerItemViewHolder
import best.hh.musicplayerapp.song.SongFragment
import best.hh.musicplayerapp.song.YoutubeItemViewHolder
import best.hh.musicplayerapp.util.SharedHelper
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

class PlayerTest : AppTest() {

    /** Plays the first song of the songs tab and opens the player it starts. */
    private fun openPlayer(): ActivityController<MusicPlayerActivity> {
        val activity = launch()
        activity.rows<SongFragment>().holder<YoutubeItemViewHolder>(0).item_layout.performClick()
        // The player is opened with exactly the intent the tap started.
        val started = shadowOf(activity).nextStartedActivity
        // setup() runs the player through create, start and resume.
        val player = Robolectric.buildActivity(MusicPlayerActivity::class.java, started).setup()
        // the connectivity broadcast a device sends at once starts the player page
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
        return player
    }

    /**
     * Searches the view tree depth-first for the first WebView in child order; gives null when
     * there is none.
     */
    private fun View.webView(): WebView? = this as? WebView
        ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).webView() } }

    /** Calls the player page's JavaScript bridge, as the YouTube page would. */
    private fun MusicPlayerActivity.bridge(method: String, vararg args: String) {
        val web = findViewById<View>(R.id.youtube_player_view).webView()!!
        // Robolectric's WebView shadow keeps each object added with addJavascriptInterface, so the
        // one the player registered can be called directly.
        val bridge = shadowOf(web).getJavascriptInterface("YouTubePlayerBridge")
        // Picks the first public method with that name, so overloads are not told apart; every
        // argument is passed as a string, as the page would send it.
        bridge.javaClass.methods.first { it.name == method }.invoke(bridge, *args)
        idle()
    }

    /** The last call the player sent to its page (posted to the main thread). */
    private fun MusicPlayerActivity.lastUrl(): String {
        // Posted work runs first; otherwise the URL of the newest call would not yet be loaded.
        idle()
        return shadowOf(findViewById<View>(R.id.youtube_player_view).webView()!!).lastLoadedUrl
    }

    @Test
    fun readyPlayerLoadsTheSongHighlightsItAndWrapsAround() {
        val player = openPlayer().get()
        val songs = mainViewModel.currentPlayingMusicList.value!!.toList()
        val first = mainViewModel.currentPlayingMusic.value!!
        // Once the page reports ready, the player loads the current song.
        player.bridge("sendReady")
        assertTrue(player.lastUrl().contains(first.videoId))

        val rows = player.findViewById<RecyclerView>(R.id.music_player_recyclerview)
        // Waits until a row is bound for every song in the play list.
        waitUntil { rows.childCount == songs.size }
        // A row with the eeeeee background counts as highlighted; exactly one is expected, the
        // current song's.
        val highlighted = songs.indices.filter {
            (rows.holder<PlayerItemViewHolder>(it).item_layout.background as ColorDrawable).color == ContextCompat.getColor(app, R.color.eeeeee)
        }
        assertEquals(listOf(songs.indexOfFirst { it.videoId == first.videoId }), highlighted)

        // Tapping the last row plays the last song. Next from there wraps to the first, and
        // Previous from the first wraps back to the last.
        rows.holder<PlayerItemViewHolder>(songs.size - 1).content_layout.performClick()
        assertTrue(player.lastUrl().contains(songs.last().videoId))
        player.findViewById<View>(R.id.btnNext).performClick()
        assertEquals(songs.first(), mainViewModel.currentPlayingMusic.value)
        player.findViewById<View>(R.id.btnPrevious).performClick()
        assertEquals(songs.last(), mainViewModel.currentPlayingMusic.value)
    }

    @Test
    fun playerControlsAndBackDialog() {
        val player = openPlayer().get()
        val songs = mainViewModel.currentPlayingMusicList.value!!.toList()
        player.bridge("sendReady")
        val status = player.findViewById<TextView>(R.id.btnStatus)
        // Repeat starts as All.
        assertEquals("All", status.text)

        // the end of the song moves to the next one, or starts it again on repeat
        val seekBar = player.findViewById<SeekBar>(R.id.playerSeekBar)
        // The page reports a duration of 200, so moving the seek bar to 200 marks the end of the
        // song.
        player.bridge("sendVideoDuration", "200")
        val current = songs.indexOfFirst { it.videoId == mainViewModel.currentPlayingMusic.value!!.videoId }
        seekBar.progress = 200
        // The modulo wraps the end of the list: with 9 songs and the current song at index 8, (8 +
        // 1) % 9 gives 0, the first song.
        assertEquals(songs[(current + 1) % songs.size], mainViewModel.currentPlayingMusic.value)
        // Repeat switches to the single song, shown as 1.
        player.findViewById<View>(R.id.btnRepeat).performClick()
        assertEquals("1", status.text)
        // Moving back to 0 first makes the next 200 a change. Setting a SeekBar to the value it
        // already has calls no listener.
        seekBar.progress = 0
        seekBar.progress = 200
        // On single repeat the end seeks to 0 instead of moving on.
        assertTrue(player.lastUrl().contains("seekTo(0"))
        player.findViewById<View>(R.id.btnRepeat).performClick()
        assertEquals("All", status.text)

        val playPause = player.findViewById<ImageView>(R.id.playPauseButton)
        // Before the page reports PLAYING, a tap shows play_pause; after it, a tap shows play_now.
        playPause.performClick()
        assertEquals(R.drawable.play_pause, shadowOf(playPause.drawable).createdFromResId)
        player.bridge("sendStateChange", "PLAYING")
        playPause.performClick()
        assertEquals(R.drawable.play_now, shadowOf(playPause.drawable).createdFromResId)

        val youTubePlayerView = player.findViewById<YouTubePlayerView>(R.id.youtube_player_view)
        // The fullscreen button enters full screen and shows the in-screen exit button.
        player.findViewById<View>(R.id.enterExitFullscreenButton).performClick()
        assertTrue(youTubePlayerView.isFullScreen())
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.enterExitFullscreenButtonInScreen).visibility)
        // In full screen, Back only leaves full screen. The next Back opens the BackDialogSharing
        // tagged back_dialog, whose finish ends the activity.
        player.onBackPressed()
        assertFalse(youTubePlayerView.isFullScreen())

        player.onBackPressed()
        idle()
        val dialog = player.supportFragmentManager.findFragmentByTag("back_dialog") as BackDialogSharing
        dialog.requireView().findViewById<View>(R.id.tv_finish).performClick()
        assertTrue(player.isFinishing)
    }

    @Test
    fun leavingThePlayerPostsTheNotificationThatLeadsBackToTheSong() {
        // Robolectric's NotificationManager shadow records each posted notification.
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val controller = openPlayer()
        val song = mainViewModel.currentPlayingMusic.value!!
        // With notifications turned off, stopping the player posts none.
        SharedHelper.setNotificationEnabled(false)
        controller.pause().stop()
        idle()
        assertTrue(notifications.allNotifications.isEmpty())

        SharedHelper.setNotificationEnabled(true)
        // restart and resume bring the stopped player back, so pause and stop run again, now with
        // notifications on.
        controller.restart().resume().pause().stop()
        waitUntil { notifications.allNotifications.size == 1 }
        // Keeps the notification's content intent so the main screen can be opened with it later.
        val intent = shadowOf(notifications.allNotifications[0].contentIntent).savedIntent
        // The hide action removes the notification.
        NotificationButtonListener().onReceive(app, Intent(NotificationUtils.HIDE_NOTI_ACTION))
        assertTrue(notifications.allNotifications.isEmpty())

        controller.restart().resume().pause().stop()
        waitUntil { notifications.allNotifications.size == 1 }
        // Opening the main screen with that intent must start the player and keep the song that
        // was playing.
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(MusicPlayerActivity::class.java.name, started.component!!.className)
        assertEquals(song.videoId, mainViewModel.currentPlayingMusic.value!!.videoId)
        // Opening the player clears the notification.
        Robolectric.buildActivity(MusicPlayerActivity::class.java, started).setup()
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
