/*
 * Robolectric tests of the main screen: seeding the songs on first launch and resetting the
 * notification count, the tabs, playing a tapped song, playing checked songs in check order and
 * unchecking them all, the two back-press dialogs, the share chooser and the hidden ad views. Each
 * test gets a MainActivity from launch() and taps its views. It then checks the shared
 * mainViewModel, SharedHelper, the activities Robolectric records as started, or the latest toast.
 * Lists fill asynchronously, so checks on them run after idle() or inside waitUntil.
 */
package best.hh.musicplayerapp

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.room.Room
import best.hh.musicplayerapp.ad.BackAdmobDialogFragment
import best.hh.musicplayerapp.ad.BackFirstDialogFragment
import best.hh.musicplayerapp.db.AppDatabase
import best.hh.musicplayerapp.main.MainActivity
import best.hh.musicplayerapp.musicplayer.MusicPlayerActivity
import best.hh.musicplayerapp.song.SongFragment
import best.hh.musicplayerapp.song.YoutubeItemViewHolder
import best.hh.musicplayerapp.util.SharedHelper
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class MainScreenTest : AppTest() {

    @Test
    fun launchSeedsTheDatabaseOnceAndShowsTheTabs() {
        // A nonzero count set before launch shows that launching resets it to 0.
        SharedHelper.setNotificationCount(2)
        val activity = launch()
        // The first launch fills the database with 9 songs.
        assertEquals(9, mainViewModel.allSongsFromDb.value!!.size)
        assertEquals(0, SharedHelper.getNotificationCount())
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(4, tabs.tabCount)
        (0 until 4).forEach { assertNotNull(tabs.getTabAt(it)!!.icon) }
        // The songs tab shows 5 rows although the database holds 9.
        assertEquals(5, activity.rows<SongFragment>().childCount)

        // a later launch reads the database instead of the assets: a deleted row stays gone
        val dao = Room.databaseBuilder(app, AppDatabase::class.java, "mydb").allowMainThreadQueries().build().getContentDataDAO()
        // One of the 9 rows is deleted from the database named mydb. A relaunch that seeded again
        // from the assets would count 9, not 8.
        dao.delete(dao.getItems().first { it.videoId == "sample00003" })
        launch()
        // Loading is asynchronous, so the count is polled until it reaches 8.
        waitUntil { mainViewModel.allSongsFromDb.value!!.size == 8 }
    }

    @Test
    fun tappingASongPlaysItWithEverySongAsList() {
        val activity = launch()
        // the tab's view is dropped and made anew: its songs are listed once
        activity.showPage(2)
        activity.showPage(0)
        waitUntil { activity.rows<SongFragment>().childCount > 0 }
        // Still 5 entries after the view was rebuilt; a doubled list would give 10.
        assertEquals(5, activity.page<SongFragment>().dataSource.toList().size)
        val song = activity.page<SongFragment>().dataSource.toList()[0]
        // Tapping the first row must start the player and make its song the current one.
        activity.rows<SongFragment>().holder<YoutubeItemViewHolder>(0).item_layout.performClick()
        assertEquals(MusicPlayerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(song, mainViewModel.currentPlayingMusic.value)
        // The play list is every song in the database, 9, not only the 5 shown in the tab.
        assertEquals(9, mainViewModel.currentPlayingMusicList.value!!.size)
    }

    @Test
    fun checkedSongsPlayInOrderAndCancelAllUnchecksThem() {
        val activity = launch()
        val play = activity.findViewById<View>(R.id.btnPlay)
        // With nothing checked, Play only shows the click_no_song toast.
        play.performClick()
        assertEquals(app.getString(R.string.click_no_song), ShadowToast.getTextOfLatestToast())

        val songs = activity.page<SongFragment>().dataSource.toList()
        val rows = activity.rows<SongFragment>()
        // Row 2 is checked before row 0, and the play list follows that order: songs[2] plays
        // first, then songs[0].
        rows.holder<YoutubeItemViewHolder>(2).checkBox.performClick()
        rows.holder<YoutubeItemViewHolder>(0).checkBox.performClick()
        assertEquals("2曲選択", activity.findViewById<TextView>(R.id.selectedTextView).text)
        play.performClick()
        assertEquals(listOf(songs[2], songs[0]), mainViewModel.currentPlayingMusicList.value)
        assertEquals(songs[2], mainViewModel.currentPlayingMusic.value)

        activity.findViewById<View>(R.id.btnCancelAll).performClick()
        // Lets posted UI work run before the label and checkboxes are read.
        idle()
        assertEquals("0曲選択", activity.findViewById<TextView>(R.id.selectedTextView).text)
        assertFalse(rows.holder<YoutubeItemViewHolder>(0).checkBox.isChecked)
        assertFalse(rows.holder<YoutubeItemViewHolder>(2).checkBox.isChecked)
    }

    @Test
    fun backShowsTheFirstDialogOnTheFirstLaunchThenTheExitDialog() {
        val activity = launch()
        // On this first launch, Back opens the dialog tagged back_share_dialog.
        activity.onBackPressed()
        idle()
        val first = activity.supportFragmentManager.findFragmentByTag("back_share_dialog") as BackFirstDialogFragment
        // Its review item must open the app's store page through the market scheme.
        first.requireView().findViewById<View>(R.id.reviewTextView).performClick()
        assertEquals("market://details?id=com.enk.misor", shadowOf(activity).nextStartedActivity.dataString)

        // Each later Back opens the exit dialog tagged back_dialog and returns its view.
        fun exitDialog(): View {
            activity.onBackPressed()
            idle()
            return (activity.supportFragmentManager.findFragmentByTag("back_dialog") as BackAdmobDialogFragment).requireView()
        }
        var exit = exitDialog()
        // The exit dialog shows its emptyTextView, since the ads stub never loads an ad.
        assertEquals(View.VISIBLE, exit.findViewById<View>(R.id.emptyTextView).visibility)
        // Cancel closes the dialog and keeps the activity running; finish ends it.
        exit.findViewById<View>(R.id.tv_cancel).performClick()
        idle()
        assertFalse(activity.isFinishing)
        exit = exitDialog()
        exit.findViewById<View>(R.id.tv_finish).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun shareButtonSharesTheAppTextAndStoreLink() {
        val activity = launch()
        activity.findViewById<View>(R.id.kaSharingFab).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The text starts with the app name, a space and feel_free_message, and ends with the
        // store link.
        assertTrue(text.startsWith(app.getString(R.string.appname) + " " + app.getString(R.string.feel_free_message)))
        assertTrue(text.endsWith("https://play.google.com/store/apps/details?id=com.enk.misor"))
    }

    @Test
    fun bannerAndSplashHideWhenNoAdIsServed() {
        // Built directly instead of through launch(). The ads stub fails every load, and the
        // activity must then hide both the banner container and the interstitial view.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ad_view_container).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.interstitialAdView).visibility)
    }
}
