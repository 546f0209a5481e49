/*
 * Binds one video entry to its list row and keeps the row's bookmark icon in step with the
 * bookmarks stored through SharedHelper. bind fills the title, view count, checkbox visibility and
 * selection background, then calls checkBookmark. checkBookmark overwrites the item's isBookmarked
 * flag from storage before it picks the icon. bookmarkVideo and removeBookmarkVideo write to that
 * same store, so a later checkBookmark call refreshes the icon.
 */
package best.hh.musicplayerapp.song

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import best.hh.musicplayerapp.R
import best.hh.musicplayerapp.data.BookmarkDTO
import best.hh.musicplayerapp.data.ContentData
import best.hh.musicplayerapp.extensions.html
import best.hh.musicplayerapp.util.SharedHelper

import it.emperor.animatedcheckbox.AnimatedCheckBox

class YoutubeItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var thumbnailsImageView:ImageView
    var videoBookmarkImageView : ImageView
    var viewCountTextView: TextView
    var title:TextView
    var content_layout: LinearLayout = itemView.findViewById(R.id.content_layout)
    var item_layout: LinearLayout = itemView.findViewById(R.id.item_layout)
    val checkBox: AnimatedCheckBox = itemView.findViewById(R.id.animatedCheckbox)
    init {
        thumbnailsImageView = itemView.findViewById(R.id.thumbnails)
        videoBookmarkImageView = itemView.findViewById(R.id.videoBookmarkImageView)
        viewCountTextView = itemView.findViewById(R.id.viewCountTextView)
        this.title = itemView.findViewById(R.id.titleTxt)
    }
    /**
     * index is not read, so the row depends only on data and isShowCheckBox. Rows are recycled, so
     * every visual property is set on each call, including the white background for unselected
     * items, so nothing from a previously bound item stays visible.
     */
    fun bind(index:Int, data:ContentData.Item, isShowCheckBox: Boolean){
        this.title.html(data.videoName)
        viewCountTextView.text = "Views " + data.view

        // GONE rather than INVISIBLE, so a hidden checkbox takes no space in the layout.
        checkBox.visibility = if (isShowCheckBox) View.VISIBLE else View.GONE

        item_layout.setBackgroundColor(
            ContextCompat.getColor(
                itemView.context,
                if (data.isSelected)
                    R.color.eeeeee
                else
                    R.color.white
            )
        )

        checkBookmark(data)
    }
    /**
     * The literal text "null" also counts as empty, while "nullable" does not.
     */
    fun isNullOrEmpty(value: String?): Boolean {
        if (value == null) return true
        return value.isEmpty() || value == "null"
    }
    fun bookmarkVideo(videoItem:ContentData.Item){
        SharedHelper.bookmarkSongDTO(videoItem)
    }
    fun removeBookmarkVideo(videoItem: ContentData.Item){

        // The "video" type string does not affect removal: removeSongDTO keys only on
        // songvideo.videoId, so this also removes an entry that bookmarkVideo stored with the
        // "board" type.
        val bookmarkDTO = BookmarkDTO(
                "video",
                songvideo = videoItem
            )
        SharedHelper.removeSongDTO(bookmarkDTO)



    }
    fun checkBookmark(data:ContentData.Item) {
        // Parses the whole stored map, keyed by videoId, on every call and writes the result back
        // into data, so later code reading isBookmarked sees the stored state.
        data.isBookmarked = SharedHelper.getBookmarkDTO()[data.videoId] != null
        videoBookmarkImageView.setImageResource(if(data.isBookmarked)R.drawable.icon_bookmarked else R.drawable.icon_bookmark)
    }
}
