/*
 * A serializable wrapper for a list of Meta records, each holding a filename, id, name, thumbnail
 * and title.
 */
package best.hh.musicplayerapp.data

import java.io.Serializable

class MetaInfo(val metaList : List<Meta>) : Serializable {
    data class Meta(
        val filename: String,
        val id: Int,
        val name: String,
        val thumbnail: String,
        val title: String
    ) : Serializable
}
