/*
 * Tests app rules without any screen: the SharedHelper counters and bookmarks, how MainViewModel
 * moves between songs, which list each play event carries, and how it groups songs by singer. The
 * JSON parsers and the song DAO on an in-memory Room database are covered too. Each test builds
 * its own MainViewModel or database where it needs one.
 */
package best.hh.musicplayerapp

import androidx.room.Room
import best.hh.musicplayerapp.data.BookmarkDTO
import best.hh.musicplayerapp.data.ContentData
import best.hh.musicplayerapp.db.AppDatabase
import best.hh.musicplayerapp.db.ContentDataEntity
import best.hh.musicplayerapp.extensions.parseContentDataList
import best.hh.musicplayerapp.extensions.parseSongList
import best.hh.musicplayerapp.main.MainViewModel
import best.hh.musicplayerapp.util.SharedHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RulesTest : AppTest() {

    /**
     * Builds a song whose singer and title default to empty strings.
     */
    private fun song(videoId: String, singer: String = "", title: String = "") =
        ContentData.Item().apply { this.videoId = videoId; this.singer = singer; this.title = title }

    @Test
    fun countersAllowOnFirstUseThenOnceTheCountPassesTheLimit() {
        // The first call returns true. After that, a limit of 2 next allows the fifth call and a
        // limit of 1 the fourth, so true comes back every limit + 2 calls.
        assertEquals(listOf(true, false, false, false, true, false), List(6) { SharedHelper.canShowSharingDialog(2) })
        assertEquals(listOf(true, false, false, true), List(4) { SharedHelper.canShowAd(1) })

        // A saved board_list entry shows what happens past 10 calls: the eleventh resets the count
        // to 0 and removes that key.
        prefs.edit().putString("board_list", "saved").commit()
        repeat(10) { SharedHelper.plusCallCount() }
        assertEquals(10, SharedHelper.getPlusCallCount())
        assertTrue(prefs.contains("board_list"))
        SharedHelper.plusCallCount()
        assertEquals(0, SharedHelper.getPlusCallCount())
        assertFalse(prefs.contains("board_list"))
    }

    @Test
    fun bookmarksAreKeptByVideoId() {
        SharedHelper.bookmarkSongDTO(song("a", title = "first"))
        SharedHelper.bookmarkSongDTO(song("b"))
        // Bookmarking a again replaces its entry but keeps its place before b.
        SharedHelper.bookmarkSongDTO(song("a", title = "again"))
        assertEquals(listOf("again", ""), SharedHelper.getBookmarkDTO().values.map { it.songvideo.title })
        // Removal matches by videoId alone: this DTO's song has no title, yet a is removed.
        SharedHelper.removeSongDTO(BookmarkDTO(songvideo = song("a")))
        assertEquals(setOf("b"), SharedHelper.getBookmarkDTO().keys)
    }

    @Test
    fun moveToNextMusicWrapsAtBothEndsAndStartsFromTheTopWithoutAMatch() {
        val model = MainViewModel()
        val songs = listOf(song("1"), song("2"), song("3"))
        model.currentPlayingMusicList.addAll(songs)
        model.cueMusic(songs[2])
        // From the last of 3 songs, Next wraps to the first, and Previous from there wraps back to
        // the last.
        model.moveToNextMusic(true)
        assertEquals(songs[0], model.currentPlayingMusic.value)
        model.moveToNextMusic(false)
        assertEquals(songs[2], model.currentPlayingMusic.value)
        // When the current song is not in the list, Next gives the second song, as if the first
        // were current.
        model.cueMusic(song("other"))
        model.moveToNextMusic(true)
        assertEquals(songs[1], model.currentPlayingMusic.value)
        // With the list emptied, Next leaves the current song as it was.
        model.currentPlayingMusicList.clear(false)
        model.moveToNextMusic(true)
        assertEquals(songs[1], model.currentPlayingMusic.value)
    }

    @Test
    fun playEventsFireWithTheNewPlayingList() {
        val model = MainViewModel()
        val songs = listOf(song("1"), song("2"))
        model.allSongsFromDb.addAll(songs)
        model.selectedMusicCollection.addAll(songs.take(1))
        SharedHelper.bookmarkSongDTO(songs[1])
        model.loadBookmark()
        val seen = mutableListOf<List<String>>()
        // Records the play list each time the event fires.
        model.playMusicEvent.observeForever { seen += model.currentPlayingMusicList.value!!.map { it.videoId } }
        // playMusic with one song uses all songs, 1 and 2. playCollectionMusic uses the selected
        // collection, 1. playBookmarkMusic uses the bookmarks, 2. playMusic with a list uses that
        // list in its order, 2 then 1.
        model.playMusic(songs[0])
        model.playCollectionMusic(songs[0])
        model.playBookmarkMusic(songs[1])
        model.playMusic(songs[1], songs.reversed())
        assertEquals(listOf(listOf("1", "2"), listOf("1"), listOf("2"), listOf("2", "1")), seen)
    }

    @Test
    fun loadMusiciansGivesOneRowPerSingerWithItsSongCount() {
        val model = MainViewModel()
        model.allSongsFromDb.addAll(listOf(song("1", "a"), song("2", "b"), song("3", "a"), song("4", "a")))
        // Songs 1, 3 and 4 share singer a, so a counts 3 and b counts 1, as Long values.
        model.loadMusicians()
        assertEquals(mapOf("a" to 3L, "b" to 1L), model.collectionGridListPreview.value!!.associate { it.singer to it.sameSingerSize })
    }

    @Test
    fun parsersDropSongsWithoutVideoId() {
        // One song has an id, one an empty id and one none; both parsers keep only the first.
        val json = """{"contentList":[{"videoId":"v1","title":"kept"},{"videoId":"","title":"dropped"},{"title":"no id"}]}"""
        val model = MainViewModel()
        assertEquals(listOf("kept"), model.parseSongList(json).map { it.title })
        assertEquals(listOf("kept"), model.parseContentDataList(json).map { it.title })
    }

    @Test
    fun daoStoresFindsUpdatesAndDeletesThroughAppDatabaseImpl() {
        val dao = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).allowMainThreadQueries().build().getContentDataDAO()
        fun entity(videoId: String, singer: String) = ContentDataEntity().apply { this.videoId = videoId; this.singer = singer }
        assertNull(dao.getAnyItem())
        // insertAndGet takes groups of rows and returns the stored rows flattened in order.
        val stored = dao.insertAndGet(listOf(listOf(entity("v1", "a")), listOf(entity("v2", "b"), entity("v3", "a"))))
        assertEquals(listOf("v1", "v2", "v3"), stored.map { it.videoId })
        // Rows for singer a come back in insertion order, v1 then v3.
        assertEquals(listOf("v1", "v3"), dao.getItemsBySinger("a").map { it.videoId })

        // Stored rows carry the pkId the database gave them, which the check after the update
        // looks up.
        val first = stored[0].apply { title = "renamed" }
        dao.update(first)
        assertEquals("renamed", dao.getItems().first { it.pkId == first.pkId }.title)
        dao.delete(first)
        assertEquals(listOf("v2", "v3"), dao.getItems().map { it.videoId })
    }
}
