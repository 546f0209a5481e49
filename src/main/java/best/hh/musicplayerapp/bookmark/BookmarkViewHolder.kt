/*
 * Binds one bookmarked item into a RecyclerView row. Glide loads the thumbnail center-cropped with
 * 10-pixel rounded corners and shows the error drawable if loading fails. The item's videoName is
 * rendered as HTML. checkBookmark looks up the item's videoId in the bookmark store from
 * SharedHelper and writes the result onto the item's isBookmarked flag, so the flag and icon
 * follow the stored bookmarks rather than what the item carried.
 */
package best.hh.musicplayerapp.bookmark

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import best.hh.musicplayerapp.R
import best.hh.musicplayerapp.data.BookmarkDTO
import best.hh.musicplayerapp.data.ContentData
import best.hh.musicplayerapp.extensions.html
import best.hh.musicplayerapp.util.SharedHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

class BookmarkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val thumbnails: ImageView = itemView.findViewById(R.id.thumbnails)
    val playImageView: ImageView = itemView.findViewById(R.id.playImageView)
    val titleTextView: TextView = itemView.findViewById(R.id.titleTextView)
    var videoBookmarkImageView: ImageView = itemView.findViewById(R.id.bookmarkImageView2)

    fun bind(position: Int, item: BookmarkDTO) {
        val option =
            RequestOptions().transforms(CenterCrop(), RoundedCorners(10)).error(R.drawable.error)
        val data = item.songvideo
        // Runs on every bind, so a recycled holder never keeps the icon from its previous row.
        checkBookmark(data)
        Glide.with(itemView.context).load(data.thumbnails).apply(option).into(thumbnails)
        playImageView.alpha = .8f

        // A null videoName becomes an empty string, which clears the old title on a recycled row.
        titleTextView.html(data.videoName ?: "")
    }


    private fun checkBookmark(data: ContentData.Item) {
        // Counts as bookmarked whenever the store returns a non-null entry for this videoId.
        val bookmarked = SharedHelper.getBookmarkDTO().get(data.videoId) != null
        data.isBookmarked = bookmarked
        videoBookmarkImageView.setImageResource(if (data.isBookmarked) R.drawable.icon_bookmarked else R.drawable.icon_bookmark)
    }
}
