/*
 * Binds one bookmarked collection entry into a RecyclerView row and shows the item's title rather
 * than its videoName. Glide loads the thumbnail center-cropped with 10-pixel rounded corners and
 * falls back to the error drawable on failure. The play icon is dimmed to 0.8 alpha. checkBookmark
 * re-reads the bookmark store from SharedHelper by videoId and stores the answer on the item's
 * isBookmarked flag before picking the bookmark icon.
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

class MusicCollectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val thumbnails: ImageView = itemView.findViewById(R.id.thumbnails)
    val playImageView: ImageView = itemView.findViewById(R.id.playImageView)
    val titleTextView: TextView = itemView.findViewById(R.id.titleTextView)
    var videoBookmarkImageView: ImageView = itemView.findViewById(R.id.bookmarkImageView2)
    var songCount: TextView = itemView.findViewById(R.id.songCount)
    var songCount2: TextView = itemView.findViewById(R.id.songCount2)

    fun bind(position: Int, item: BookmarkDTO) {
        val data = item.songvideo
        // Runs before the image load on every bind, so a reused holder's icon always matches the
        // current item.
        checkBookmark(data)

        Glide.with(itemView.context).load(data.thumbnails).apply(
            RequestOptions().transforms(CenterCrop(), RoundedCorners(10)).error(R.drawable.error)
        ).into(thumbnails)
        playImageView.alpha = .8f

        // The title is parsed as HTML, and a null title becomes an empty string so the old text is
        // cleared.
        titleTextView.html(data.title ?: "")
    }


    private fun checkBookmark(data: ContentData.Item) {
        // An entry is bookmarked when the store returns a non-null value for its videoId.
        val bookmarked = SharedHelper.getBookmarkDTO().get(data.videoId) != null
        data.isBookmarked = bookmarked
        videoBookmarkImageView.setImageResource(if (data.isBookmarked) R.drawable.icon_bookmarked else R.drawable.icon_bookmark)
    }
}
