/*
 * Keeps app-wide flags, counters and bookmarks in one private SharedPreferences file that is
 * opened lazily on first access, so init must receive the Application before any other member is
 * used. Most members are thin get or put wrappers over a single key. Bookmarks are stored under
 * one key as a JSON object mapping videoId to BookmarkDTO, and every change rewrites that whole
 * string. canShowSharingDialog and canShowAd share one counting scheme: the very first call
 * returns true, and later calls return true only once a stored counter passes the given threshold.
 */
package best.hh.musicplayerapp.util

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import androidx.core.content.edit

import best.hh.musicplayerapp.data.BookmarkDTO
import best.hh.musicplayerapp.data.ContentData

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class SharedHelper {
    companion object {
    private const val AD_COUNT_KEY = "adcount"
    private const val DIALOG_COUNT_KEY = "dialog_count"
    private const val REPORT_BOARD_KEY = "reportboard"
    private const val IS_FIRST_LAUNCH = "is_first_launch"
    private const val IS_FIRST_ADS = "is_first_ads"
    private const val NOTI_COUNT = "noti_count"
    private const val BOOKMARK_KEY = "board_bookmark"
    private const val BOARDLIST_KEY = "board_list"
    private const val ZONE_KEY = "zone"
    private const val SHOWING_WEATHER_KEY = "see_weather"
    private const val CALL_COUNT_KEY = "call_count_list"
    private const val IS_FIRST_DIALOG = "is_first_dialog"
    private const val NOTI_ENABLED = "noti_enabled"
    private const val HEART_BOARD_KEY = "heartboard"
    private const val CAN_PLAY_COUNT_KEY = "can_play_count"
    private const val FREE_KEY = "is_free"
    private const val VOTE_HISTORY:String = "vote_history"
    private const val BONUS_HISTORY:String = "bonus_history"
    private const val dirName = "nightletter"
        /**
         * Null until init runs; the prefs delegate dereferences it with !!, so reading any
         * preference earlier throws NullPointerException.
         */
        private var context:Context? = null
        lateinit var directoryName: String
        fun init(context:Application){
            SharedHelper.context = context
        }
        private val prefs: SharedPreferences by lazy { context!!.getSharedPreferences(dirName, Context.MODE_PRIVATE) }
        val isFirstLaunch : Boolean
            get() = prefs.getBoolean(IS_FIRST_LAUNCH, true)
        /**
         * canShowSharingDialog calls this on its first run, after which isFirstLaunch reads false.
         */
        fun setIsNotFirstLaunch() = prefs.edit {
            putBoolean(IS_FIRST_LAUNCH, false)
        }
        /**
         * Example with showCount 3: after the first-launch true, the stored count goes 0→1, 1→2,
         * 2→3 and 3→4, returning false each time; then 4 > 3 resets it to 0 and returns true. So
         * one true follows every showCount + 1 falses.
         */
        fun canShowSharingDialog(showCount: Int): Boolean {
            if (isFirstLaunch) {
                setIsNotFirstLaunch()
                return true
            }

            val dialogCount = prefs.getInt(DIALOG_COUNT_KEY, 0)

            return if (dialogCount > showCount) {
                prefs.edit { putInt(DIALOG_COUNT_KEY, 0) }
                true
            } else {
                prefs.edit { putInt(DIALOG_COUNT_KEY, dialogCount + 1) }
                false
            }
        }
        val isFirstAds: Boolean
            get() = prefs.getBoolean(IS_FIRST_ADS, true)

        fun setIsNotFirstAds() = prefs.edit {
            putBoolean(IS_FIRST_ADS, false)
        }

        fun isFirstShowDialog():Boolean{
            return prefs.getBoolean(IS_FIRST_DIALOG,true)
        }

        fun setIsNotFirstShowDialog() = prefs.edit{
            putBoolean(IS_FIRST_DIALOG,false)
        }

        /**
         * Reads the full stored map and puts this song under its videoId, replacing any earlier
         * entry with the same id. It then writes the whole map back as JSON.
         */
        fun bookmarkSongDTO(song: ContentData.Item) {
            val bookmarkDTO = BookmarkDTO(
                    "board",
                    songvideo = song
            )

            val bookmarkMap = getBookmarkDTO().also {
                it[song.videoId] = bookmarkDTO
            }
            val bookmarkJson = JsonUtil.getToJson(bookmarkMap)

            prefs.edit {
                putString(BOOKMARK_KEY, bookmarkJson)
            }
        }
        /**
         * Returns without writing when nothing is stored. Only songvideo.videoId is used as the
         * key; an unknown id leaves the entries unchanged, though the JSON is still written again
         * through Gson.
         */
        fun removeSongDTO(bookmarkDTO: BookmarkDTO) {
            val localBookmark = prefs.getString(BOOKMARK_KEY, "") ?: ""

            if (localBookmark.isBlank()) {
                return
            }

            val gson = Gson()
            val mapType = object : TypeToken<LinkedHashMap<String, BookmarkDTO>>() {}.type
            val localMap = gson.fromJson<LinkedHashMap<String, BookmarkDTO>>(localBookmark, mapType)

            localMap.remove(bookmarkDTO.songvideo.videoId)

            prefs.edit {
                putString(BOOKMARK_KEY, gson.toJson(localMap))
            }
        }
        /**
         * A missing key defaults to "{}", so with no bookmarks an empty JSON object is parsed.
         * Changes to the returned map are kept only if the caller writes them back, as
         * bookmarkSongDTO does.
         */
        fun getBookmarkDTO(): LinkedHashMap<String, BookmarkDTO> {
            val bookmarkJson = prefs.getString(BOOKMARK_KEY, "{}")
            val mapType = object : TypeToken<LinkedHashMap<String, BookmarkDTO>>() {}.type
            return JsonUtil.getFromJson<LinkedHashMap<String, BookmarkDTO>>(bookmarkJson, mapType)
        }
        /**
         * Starting from 0, calls 1 to 10 store 1 to 10. The 11th computes 11, removes the saved
         * board list and stores 0, so the list is cleared once every 11 calls.
         */
        fun plusCallCount() {
            var count = getPlusCallCount() + 1
            if (count > 10) {
                removeSavedBoard()
                count = 0
            }
            prefs.edit { putInt(CALL_COUNT_KEY, count) }
        }
        fun removeSavedBoard() = prefs.edit { remove(BOARDLIST_KEY) }
        fun getPlusCallCount(): Int {
            return prefs.getInt(CALL_COUNT_KEY, 0)
        }
        /**
         * Stores count + 1, not count, so passing the value of getNotificationCount raises the
         * stored number by one.
         */
        fun setNotificationCount(count: Int) {
            prefs.edit {
                putInt(NOTI_COUNT, count + 1)
            }
        }
        fun getNotificationCount(): Int {
            return prefs.getInt(NOTI_COUNT, 0)
        }
        /**
         * After removal, getNotificationCount falls back to 0.
         */
        fun clearNotificationCount() =
                prefs.edit {
                    remove(NOTI_COUNT)
                }


        fun setNotificationEnabled(isChecked: Boolean) {
            prefs.edit {
                putBoolean(NOTI_ENABLED, isChecked)
            }
        }

        fun getNotificationEnabled(): Boolean {
            return prefs.getBoolean(NOTI_ENABLED, true)
        }

        /**
         * Resets only the ad counter and keeps the first-ads flag, so canShowAd then waits for the
         * counter to pass showCount again.
         */
        fun onDestroy() {
            prefs.edit {
                putInt(AD_COUNT_KEY, 0)
            }
        }
        /**
         * Returns an empty set when nothing is stored.
         */
        fun getReportBoardKeys(): MutableSet<String>? {
            return prefs.getStringSet(REPORT_BOARD_KEY, mutableSetOf<String>())
        }
        fun setReportBoardKey(boardKey: String) {
            // copy: the set returned by SharedPreferences must not be modified in place
            val set: MutableSet<String>? = getReportBoardKeys()?.toMutableSet()
            set?.add(boardKey)
            prefs.edit { putStringSet(REPORT_BOARD_KEY, set) }
        }
        /**
         * Same scheme as canShowSharingDialog, with its own first-ads flag and counter; for
         * example, showCount 2 gives false three times (counts 0→1, 1→2, 2→3), then true with a
         * reset to 0.
         */
        fun canShowAd(showCount: Int): Boolean {
            if (isFirstAds) {
                setIsNotFirstAds()
                return true
            }

            val adCount = prefs.getInt(AD_COUNT_KEY, 0)

            return if (adCount > showCount) {
                prefs.edit { putInt(AD_COUNT_KEY, 0) }
                true
            } else {
                prefs.edit { putInt(AD_COUNT_KEY, adCount + 1) }
                false
            }
        }
        fun saveZone(zoneNumber: Int) {
            prefs.edit {
                putInt(ZONE_KEY, zoneNumber)
            }
        }

        /**
         * Returns 0 until saveZone has stored a value.
         */
        fun getZoneNumberIndex(): Int {
            return prefs.getInt(ZONE_KEY, 0)
        }
        fun setSeeWeather(isSee: Boolean){
            prefs.edit {
                putBoolean(SHOWING_WEATHER_KEY, isSee)
            }
        }
        /**
         * Reads true until setSeeWeather(false) has been stored.
         */
        fun getSeeWeather(): Boolean{
            return prefs.getBoolean(SHOWING_WEATHER_KEY, true)
        }
    }
}
