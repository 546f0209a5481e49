/*
 * Holds a song list parsed from a JSON string, and each load clears it before adding the parsed
 * items passed through setRandomViews.
 */
package best.hh.musicplayerapp.song

import androidx.lifecycle.ViewModel
import best.hh.musicplayerapp.data.ContentData
import best.hh.musicplayerapp.extensions.parseSongList
import best.hh.musicplayerapp.extensions.setRandomViews
import best.hh.musicplayerapp.livedata.ListLiveData

class SongViewModel : ViewModel() {

  var songListLiveData: ListLiveData<ContentData.Item> = ListLiveData()

  fun loadSongList(json: String) {
    songListLiveData.clear(true)
    songListLiveData.addAll(setRandomViews(parseSongList(json)))
  }
}
