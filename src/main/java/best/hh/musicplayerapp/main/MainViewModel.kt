package best.hh.musicplayerapp.main

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.room.Room
import best.hh.musicplayerapp.data.BookmarkDTO
import best.hh.musicplayerapp.data.ContentData
import best.hh.musicplayerapp.db.AppDatabase
import best.hh.musicplayerapp.db.ContentDataDAO
import best.hh.musicplayerapp.db.ContentDataEntity
import best.hh.musicplayerapp.extensions.parseContentDataList
import best.hh.musicplayerapp.extensions.parseSongList
import best.hh.musicplayerapp.extensions.setRandomViews
import best.hh.musicplayerapp.livedata.ListLiveData
import best.hh.musicplayerapp.livedata.SingleLiveEvent
import best.hh.musicplayerapp.musicplayer.MusicPlayerActivity.Companion.FROM
import best.hh.musicplayerapp.util.FileUtils
import best.hh.musicplayerapp.util.SharedHelper
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.random.Random
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainViewModel : ViewModel() {

    /**
     * All songs loaded from JSON data by [loadAllSongs]
     */
    var allSongsData: ListLiveData<ContentData.Item> = ListLiveData()
    var allSongsFromDb: ListLiveData<ContentData.Item> = ListLiveData()

    var collectionGridList: ListLiveData<ContentData.Item> = ListLiveData()
    var collectionGridListPreview: ListLiveData<ContentData.Item> = ListLiveData()

    /**
     * Display play media event, [FROM] refers to from where event is call (like from where music play will be done)
     */
    var playMusicEvent: SingleLiveEvent<FROM> = SingleLiveEvent()
    var currentPlayingMusic: SingleLiveEvent<ContentData.Item> = SingleLiveEvent()
    var currentPlayingMusicList: ListLiveData<ContentData.Item> = ListLiveData()

    /**
     * Control show/hide view visibility
     * 1.FabMainActivity
     * 2.MainPlayerLayout
     */
    var visibilityForMainActivityFabAndPlayerlayout: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Videos selected by checkbox, see [selectVideo]
     */
    var videoSelectedList: ListLiveData<ContentData.Item> = ListLiveData()

    /**
     * Bookmark data list, loaded by [loadBookmark]
     */
    var bookmarkData: ListLiveData<BookmarkDTO> = ListLiveData()

    /**
     * Control repeating the current music
     */
    var isRepeatMusic: MutableLiveData<Boolean> = MutableLiveData(false)

    /**
     * Songs of the selected music collection
     */
    var selectedMusicCollection: ListLiveData<ContentData.Item> = ListLiveData()

    /**
     * Event to show the selected music collection list
     */
    var showMusicCollectionList: SingleLiveEvent<ContentData.Item> = SingleLiveEvent()

    /**
     * Title of the selected music collection
     */
    var musicCollectionTitle: MutableLiveData<String> = MutableLiveData<String>()

    var notifyAllEvent: MutableLiveData<Boolean> = MutableLiveData()

    var toastEvent: SingleLiveEvent<String> = SingleLiveEvent()

    var isFromDeeplink: MutableLiveData<Boolean> = MutableLiveData()


    /**
     * Cue the music without firing the play event
     * @param item - Item to cue
     */
    fun cueMusic(item: ContentData.Item) {
        // Only updates the current item; no playMusicEvent fires and the playing list is
        // unchanged.
        currentPlayingMusic.value = item
    }


    /**
     * Play music with all songs from the database as playing list
     * @param item - Item to play
     */
    fun playMusic(item: ContentData.Item) {
        // The playing list is copied with toList, so later edits to allSongsFromDb leave it
        // unchanged.
        currentPlayingMusicList.clear(false)
        currentPlayingMusicList.addAll(allSongsFromDb.value?.toList() ?: arrayListOf())
        currentPlayingMusic.value = item
        playMusicEvent.value = FROM.SELECTED_SONG
    }

    /**
     * Play music with custom list
     * @param item - Item to play
     */
    fun playMusic(item: ContentData.Item, list: List<ContentData.Item>) {
        currentPlayingMusicList.clear(false)
        currentPlayingMusicList.addAll(list.toList())
        currentPlayingMusic.value = item
        playMusicEvent.value = FROM.SELECTED_SONG
    }


    /**
     * Play music with the bookmarked songs as playing list
     * @param item - Item to play
     */
    fun playBookmarkMusic(item: ContentData.Item) {
        val list = arrayListOf<ContentData.Item>()
        // Only the song of each bookmark is kept, in the order of the stored values.
        bookmarkData.value?.forEach { list.add(it.songvideo) }
        currentPlayingMusicList.clear(false)
        currentPlayingMusicList.addAll(list)
        currentPlayingMusic.value = item
        playMusicEvent.value = FROM.BOOKMARK
    }


    /**
     * Play music with the selected music collection as playing list
     * @param item - Item to play
     */
    fun playCollectionMusic(item: ContentData.Item) {
        currentPlayingMusicList.clear(false)
        currentPlayingMusicList.addAll(selectedMusicCollection.value?.toList() ?: arrayListOf())
        currentPlayingMusic.value = item
        playMusicEvent.value = FROM.SELECTED_SONG
    }


    /**
     * Show music collection list
     * @param title - Title of the music collection
     * @param jsonData - JSON song list of the music collection
     */
    fun showMusicCollectionDetail(title: String, jsonData: String) {
        // Cleared with true here, unlike the playing list which is cleared with false, so
        // observers are notified of the emptied collection before it refills.
        selectedMusicCollection.clear(true)
        val list = setRandomViews(parseSongList(jsonData))
        selectedMusicCollection.addAll(list)
        showMusicCollectionList.call()
        musicCollectionTitle.value = title
    }

    /**
     * Show music collection list filtered by singer
     * @param singerName - Singer to filter by, also used as title
     */
    fun showMusicCollectionDetail(singerName: String) {
        selectedMusicCollection.clear(true)
        // list is null only when allSongsFromDb has no value; an unknown singer gives an empty
        // list and takes the first branch.
        val list = allSongsFromDb.value?.filter { it.singer == singerName }?.toMutableList()

        if (list != null) {
            selectedMusicCollection.addAll(list)
            showMusicCollectionList.call()
            musicCollectionTitle.value = singerName
        } else {
            selectedMusicCollection.addAll(arrayListOf())
            showMusicCollectionList.call()
            musicCollectionTitle.value = singerName
        }
    }


    /**
     * Play multiple selected music, shows [msg] when nothing is selected
     */
    fun playSelectedCheckboxMusic(msg: String) {

        // A null list is not caught here, because null isEmpty() == true is false; the get(0)
        // below then yields null.
        if (videoSelectedList.value?.isEmpty() == true) {
            toastEvent.value = msg
            return
        }

        // The list is filled before currentPlayingMusic is set and the event fires, so observers
        // of either see the new list; the first checked item plays first.
        currentPlayingMusicList.clear(false)
        currentPlayingMusicList.addAll(videoSelectedList.value?.toList() ?: arrayListOf())
        currentPlayingMusic.value = videoSelectedList.value?.get(0)
        playMusicEvent.value = FROM.SELECTED_CHECKBOX
    }


    /**
     * Cancel all checkbox checked music selected
     */
    fun cancelAllCheckedMusic() {

        // Skips the notifying clear when the list is already empty; a null value still reaches it.
        if (videoSelectedList.value?.isEmpty() == true) {
            return
        }

        videoSelectedList.clear(true)
    }


    /**
     * Load all songs from JSON data
     * @param jsonData - JSON song list
     */
    fun loadAllSongs(jsonData: String) {
        allSongsData.clear(true)
        val songlist = parseSongList(jsonData)
        // setRandomViews is applied on each load, so the view values shown can change between
        // loads.
        val list = setRandomViews(songlist)
        allSongsData.addAll(list)
    }


    /**
     * @param item - Video object to compare
     * @param isSelected - IF video Selected
     */
    fun selectVideo(item: ContentData.Item, isSelected: Boolean) {
        if (isSelected) {
            // The contains checks keep an item from being added twice.
            if (!videoSelectedList.contains(item)) videoSelectedList.add(item)
        } else {
            if (videoSelectedList.contains(item))
                videoSelectedList.remove(item)
        }
    }


    /**
     * Check IF Selected Video
     * @param item - Video object to compare
     */
    fun isSelectedVideo(item: ContentData.Item): Boolean {
        var isCurrentVideoMatch = false
        // Matches by videoId, whereas selectVideo relies on contains, which uses the item's own
        // equality.
        videoSelectedList.value?.forEach {
            if (it.videoId == item.videoId) {
                isCurrentVideoMatch = true
                return@forEach
            }
        }
        return isCurrentVideoMatch
    }


    /**
     * Show or hide the selected player layout
     */
    fun showSelectedPlayerLayout(isShow: Boolean) {
        visibilityForMainActivityFabAndPlayerlayout.value = isShow
    }


    /**
     * Load updated bookmark list from [SharedHelper]
     */
    fun loadBookmark() {
        // The list is rebuilt from SharedHelper on every call, so it reflects the stored bookmarks
        // at that moment.
        bookmarkData.clear(false)
        val list = SharedHelper.getBookmarkDTO().values.toMutableList()
        bookmarkData.addAll(list)
    }


    /**
     * Remove the bookmark of [item] when it is stored, else add it, then reload the bookmark list
     */
    fun toggleBookmark(item: ContentData.Item) {
        if (SharedHelper.getBookmarkDTO()[item.videoId] != null) {
            SharedHelper.removeSongDTO(BookmarkDTO(songvideo = item))
        } else {
            SharedHelper.bookmarkSongDTO(item)
        }
        loadBookmark()
    }


    /**
     * Move to next music next/previous
     * @param toForward - if TRUE (moveNext) else (moveToPrevious)
     */
    fun moveToNextMusic(toForward: Boolean) {

        val list = currentPlayingMusicList.value ?: arrayListOf()
        val currentMusic: ContentData.Item? = currentPlayingMusic.value
        var index = 0

        // The last item whose videoId matches wins; if nothing matches, or nothing is cued, index
        // stays 0, so forward moves to item 1 and backward wraps to the last item.
        list.forEachIndexed { i, item ->
            currentMusic?.let {
                if (currentMusic.videoId == item.videoId) {
                    index = i
                }
            }
        }

        // Wraps around both ends: with 3 songs, forward from index 2 gives 0 and backward from
        // index 0 gives 2.
        if (toForward) {
            index += 1
            if (index >= list.size) {
                index = 0
            }
        } else {
            index -= 1
            if (index < 0) {
                index = list.size - 1
            }
        }

        // An empty list would make list[index] throw, since index becomes 0 or -1.
        if (list.size > 0) {
            currentPlayingMusic.value = list[index]
        }
    }


    fun notifyAllList() {
        notifyAllEvent.value = true
    }



    /**
     * Built on the first [loadAllJson] and kept, so later calls reuse its connections.
     */
    private var db: AppDatabase? = null

    fun loadAllJson(context: Context, jsonArray: List<String>) {
        // allowMainThreadQueries lets the getAnyItem check and the insertAndGet call below run on
        // the main thread.
        val db = this.db ?: Room.databaseBuilder(context, AppDatabase::class.java, "mydb").allowMainThreadQueries().build().also { this.db = it }
        val itemDAO = db.getContentDataDAO()
        val contentDataEntity = itemDAO.getAnyItem()

        if (contentDataEntity != null) {
            loadAllSongsFromDb(itemDAO)
        } else {
            // The database is seeded only when getAnyItem finds no row; parsing runs on
            // Dispatchers.IO, while the insert and the LiveData write run back on Main.
            GlobalScope.launch(Dispatchers.Main) {
                val callList = arrayListOf<Deferred<List<ContentDataEntity>>>()

                withContext(Dispatchers.IO) {
                    jsonArray.forEach {
                        callList.add(
                                async {
                                    return@async parseData(context, it)
                                }
                        )
                    }
                }

                // awaitAll keeps the order of jsonArray, so the lists reach insertAndGet in asset
                // order; filterIsInstance drops any result that is not a MutableList, so such a
                // file would contribute no rows.
                val listOfList = callList.awaitAll().filterIsInstance<MutableList<ContentDataEntity>>().toMutableList()

                // Songs are built from the entities returned by insertAndGet rather than the
                // parsed ones, so allSongsFromDb matches what was stored.
                val contentList = db.getContentDataDAO().insertAndGet(listOfList)
                val tempContentData = ContentData()

                contentList.forEach {
                    tempContentData.contentList.add(ContentData.Item(it))
                }

                allSongsFromDb.value = tempContentData.contentList
                loadMusicians()
            }
        }
    }

    fun parseData(context: Context, json: String): List<ContentDataEntity> {
        // json is an asset path, not JSON text; open throws if the asset is missing.
        val inputStream = context.assets.open(json)
        val jsonString = FileUtils.getJsonFromAsset(inputStream)
        return parseContentDataList(jsonString)
    }


    private fun loadAllSongsFromDb(itemDAO: ContentDataDAO) {
        // The DAO read and the item mapping run on Schedulers.io(); the result is posted on the
        // main thread. Errors are swallowed, leaving allSongsFromDb and the preview unchanged.
        Flowable.just(itemDAO)
                .map { itemDAO.getItems() }
                .map { contentDataList ->
                    val tempContentData = ContentData()
                    contentDataList.forEach {
                        tempContentData.contentList.add(ContentData.Item(it))
                    }
                    tempContentData
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    allSongsFromDb.value = it.contentList
                    loadMusicians()
                }, {})
    }


    fun loadMusicians() {
        // Keyed by singer, so collectionGridListPreview holds exactly one item per distinct
        // singer.
        val previewBySinger = hashMapOf<String, ContentData.Item>()

        val allSongs = allSongsFromDb.value ?: arrayListOf()

        allSongs.groupBy(keySelector = { it.singer }, valueTransform = { it }).forEach { singerSongs ->
            val songCount = singerSongs.value.size

            // A random song stands for each singer, so the preview can change between loads;
            // sameSingerSize on that item records how many songs the singer has.
            val preview = singerSongs.value[Random.nextInt(0, songCount)]
            preview.sameSingerSize = songCount.toLong()

            previewBySinger[singerSongs.key] = preview
        }

        collectionGridListPreview.clear(false)
        collectionGridListPreview.addAll(previewBySinger.values.toMutableList())
    }
}
