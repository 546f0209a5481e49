/*
 * Tests the main screen's other pages: bookmarks on page 3, singers on page 1 with its detail
 * list, and search on page 2. The settings dialogs on the bookmarks page are tested as well. Each
 * test launches the activity, switches pages with showPage, waits for asynchronously filled lists
 * with waitUntil and reads rows through their view holders. Results are checked in SharedHelper's
 * stored bookmarks and notification setting, and in the current song and play list of the shared
 * mainViewModel.
 */
package best.hh.musicplayerapp

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import best.hh.musicplayerapp.bookmark.BookmarkViewHolder
import best.hh.musicplayerapp.bookmark.MusicCollectionViewHolder
import best.hh.musicplayerapp.bookmark.VideoBookmarkFragment
import best.hh.musicplayerapp.musiccollection.MusicCollectionDetailListFragment
import best.hh.musicplayerapp.musiccollection.MusicCollectionGridFragment
import best.hh.musicplayerapp.search.SearchFragment
import best.hh.musicplayerapp.song.SongFragment
import best.hh.musicplayerapp.song.YoutubeItemViewHolder
import best.hh.musicplayerapp.util.SharedHelper
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.checkbox.getCheckBoxPrompt
import com.afollestad.materialdialogs.list.getRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class TabsTest : AppTest() {

    @Test
    fun bookmarksAreKeptListedPlayedAndRemoved() {
        var activity = launch()
        val song = activity.page<SongFragment>().dataSource.toList()[1]
        // Bookmarks the second song from its row on the songs tab.
        activity.rows<SongFragment>().holder<YoutubeItemViewHolder>(1).videoBookmarkImageView.performClick()

        // A fresh launch shows that the bookmark outlives the activity it was made in.
        activity = launch()
        activity.showPage(3)
        val bookmarks = activity.page<VideoBookmarkFragment>().requireView()
        val list = bookmarks.findViewById<RecyclerView>(R.id.myBookmarkRecyclerView)
        waitUntil { list.childCount == 1 }
        // With a bookmark present, the empty-state layout is hidden.
        assertEquals(View.GONE, bookmarks.findViewById<View>(R.id.bookmarkEmptyLayout).visibility)
        val row = list.holder<BookmarkViewHolder>(0)
        assertEquals(song.videoName, row.titleTextView.text.toString())
        // Tapping the row plays only that song: the play list holds it alone.
        row.itemView.performClick()
        assertEquals(song.videoId, mainViewModel.currentPlayingMusic.value!!.videoId)
        assertEquals(listOf(song.videoId), mainViewModel.currentPlayingMusicList.value!!.map { it.videoId })

        // Tapping the row's bookmark icon removes the bookmark, empties the list and shows the
        // empty-state layout again.
        row.videoBookmarkImageView.performClick()
        idle()
        assertTrue(SharedHelper.getBookmarkDTO().isEmpty())
        assertEquals(View.VISIBLE, bookmarks.findViewById<View>(R.id.bookmarkEmptyLayout).visibility)
        assertEquals(0, list.childCount)
    }

    @Test
    fun singersTabListsEachSingerAndOpensTheirSongs() {
        val activity = launch()
        activity.showPage(1)
        val grid = activity.rows<MusicCollectionGridFragment>()
        // The 9 songs come from four singers.
        waitUntil { grid.childCount == 4 }
        val rows = (0 until 4).map { grid.holder<MusicCollectionViewHolder>(it) }
        // Song counts are shown as text: one singer has 5, one has 2 and two have 1 each, 9 in
        // all.
        assertEquals(
            mapOf("美空ひばり" to "5", "氷川きよし" to "2", "秋元順子" to "1", "島津亜矢" to "1"),
            rows.associate { it.titleTextView.text.toString() to it.songCount2.text.toString() })

        // Opening a singer adds one detail list titled with that singer's name.
        rows.first { it.titleTextView.text.toString() == "氷川きよし" }.itemView.performClick()
        idle()
        val detail = activity.supportFragmentManager.fragments.filterIsInstance<MusicCollectionDetailListFragment>().single()
        val view = detail.requireView()
        assertEquals("氷川きよし", view.findViewById<TextView>(R.id.toolbar_title).text)
        val songs = detail.dataSource.toList()
        // Compared as a set, so the order of the singer's two songs is not checked.
        assertEquals(setOf("sample00003", "sample00004"), songs.map { it.videoId }.toSet())

        val row = view.findViewById<RecyclerView>(R.id.recyclerView).holder<YoutubeItemViewHolder>(0)
        // Checking a row selects its song, and the bookmark icon stores that song in SharedHelper.
        row.checkBox.performClick()
        assertEquals(listOf(songs[0]), mainViewModel.videoSelectedList.value)
        row.videoBookmarkImageView.performClick()
        assertTrue(SharedHelper.getBookmarkDTO().containsKey(songs[0].videoId))
        // Tapping the row plays it with the singer's songs as the list.
        row.content_layout.performClick()
        assertEquals(songs[0], mainViewModel.currentPlayingMusic.value)
        assertEquals(songs, mainViewModel.currentPlayingMusicList.value)

        // Back removes the detail list.
        view.findViewById<View>(R.id.btnBack).performClick()
        idle()
        assertTrue(activity.supportFragmentManager.fragments.none { it is MusicCollectionDetailListFragment })

        // a second singer opened while one is shown replaces its songs
        rows.first { it.titleTextView.text.toString() == "氷川きよし" }.itemView.performClick()
        idle()
        rows.first { it.titleTextView.text.toString() == "美空ひばり" }.itemView.performClick()
        idle()
        val details = activity.supportFragmentManager.fragments.filterIsInstance<MusicCollectionDetailListFragment>()
        // After the singer with 2 songs and then the one with 5 are opened, there are two detail
        // lists, and both list 5.
        assertEquals(listOf(5, 5), details.map { it.dataSource.toList().size })
    }

    @Test
    fun searchFiltersTitlesIgnoringCase() {
        val activity = launch()
        activity.showPage(2)
        // the page's view is dropped and made anew: every song is listed once
        activity.showPage(0)
        activity.showPage(2)
        val search = activity.page<SearchFragment>()
        val field = search.requireView().findViewById<EditText>(R.id.etSearch)
        fun titles() = search.dataSource.toList().map { it.title }
        // Enters the text one character more at a time, as typing would: tokyo goes in as t, to,
        // tok, toky, tokyo.
        fun type(text: String) = text.indices.forEach { field.setText(text.substring(0, it + 1)) }
        // With an empty search, all 9 songs are listed.
        assertEquals(9, titles().size)

        // Lower-case input still finds Tokyo Kid.
        type("tokyo")
        waitUntil { titles() == listOf("Tokyo Kid") }
        // Clearing the field lists every song again.
        field.setText("")
        waitUntil { titles().size == 9 }
        type("xyz")
        // When nothing matches, the empty-result view shows and the list is empty.
        waitUntil { search.requireView().findViewById<View>(R.id.emptyResultView).visibility == View.VISIBLE }
        assertTrue(titles().isEmpty())
    }

    @Test
    fun notificationSettingIsSavedOnOkAndPolicyShows() {
        val activity = launch()
        activity.showPage(3)
        val setting = activity.page<VideoBookmarkFragment>().requireView().findViewById<View>(R.id.settingTextView)
        // Opens the settings list, taps the item at index and returns the dialog that opens.
        fun choose(index: Int): MaterialDialog {
            setting.performClick()
            idle()
            (ShadowDialog.getLatestDialog() as MaterialDialog).getRecyclerView().getChildAt(index).performClick()
            idle()
            return ShadowDialog.getLatestDialog() as MaterialDialog
        }
        // Item 0 is the notification setting, and its checkbox starts checked.
        var dialog = choose(0)
        assertTrue(dialog.getCheckBoxPrompt().isChecked)
        dialog.getCheckBoxPrompt().isChecked = false
        // OK saves the unchecked box, and reopening the dialog shows it unchecked.
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        assertFalse(SharedHelper.getNotificationEnabled())
        dialog = choose(0)
        assertFalse(dialog.getCheckBoxPrompt().isChecked)

        // Item 1 shows the policy text.
        dialog = choose(1)
        assertTrue(dialog.view.texts().contains(app.getString(R.string.policy_text)))
    }
}
