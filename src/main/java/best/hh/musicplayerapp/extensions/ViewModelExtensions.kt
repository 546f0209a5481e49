/*
 * ViewModel helpers that parse JSON through JsonUtil into song items, Room entities or metadata,
 * and fill song items with random view counts.
 */
package best.hh.musicplayerapp.extensions

import androidx.lifecycle.ViewModel
import best.hh.musicplayerapp.data.ContentData
import best.hh.musicplayerapp.data.MetaInfo
import best.hh.musicplayerapp.db.ContentDataEntity
import best.hh.musicplayerapp.db.ContentDataEntityList
import best.hh.musicplayerapp.util.JsonUtil
import java.util.Random

fun ViewModel.parseSongList(json : String) : List<ContentData.Item>{
    val contentList = JsonUtil.getDtoFromJson(json, ContentData::class.java).contentList
    // Drops items whose videoId is empty.
    return contentList.filter { it.videoId.isNotEmpty() }.toMutableList()
}

fun ViewModel.parseContentDataList(json : String) : List<ContentDataEntity>{
    val contentList = JsonUtil.getDtoFromJson(json, ContentDataEntityList::class.java).contentList
    // Skips a null or empty videoId, then copies each remaining item into a new ContentDataEntity
    // through setItem.
    return contentList.filter { !it.videoId.isNullOrEmpty() }
        .map { ContentDataEntity().apply { setItem(it) } }.toMutableList()
}

fun ViewModel.parseMetaInfo(metaJson : String) : List<MetaInfo.Meta>{
    return JsonUtil.getDtoFromJson(metaJson, MetaInfo::class.java).metaList.toMutableList()
}

/**
 * Changes the given items in place and returns the same list.
 */
fun ViewModel.setRandomViews(songList : List<ContentData.Item>) : List<ContentData.Item>{
    songList.forEach {
        // nextInt(513293) gives 0 to 513292, so each count falls between 9432 and 522724; a draw
        // of 0 gives 9432.
        val pseudoViews = ((Random().nextInt(513293)) + 9432).toString()
        it.view = pseudoViews
    }
    return songList
}
