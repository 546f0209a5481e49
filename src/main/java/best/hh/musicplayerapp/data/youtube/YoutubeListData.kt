package best.hh.musicplayerapp.data.youtube

import java.io.Serializable

/**
 * Both classes are Serializable, so an Item can travel in a Bundle or Intent extra.
 */
class YoutubeListData : Serializable {
    /**
     * A video of a YouTube list; BookmarkDTO keeps one beside its song.
     */
    class Item : Serializable
}
