/*
 * A bookmark record pairing a type string with either a YouTube list item or a content song item.
 */
package best.hh.musicplayerapp.data

import best.hh.musicplayerapp.data.youtube.YoutubeListData

data class BookmarkDTO(
        var type: String = "",
        var video: YoutubeListData.Item = YoutubeListData.Item(),
        var songvideo: ContentData.Item = ContentData.Item())
