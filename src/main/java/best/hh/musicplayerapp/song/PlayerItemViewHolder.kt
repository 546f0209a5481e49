/*
 * Fills one song row of a RecyclerView from a ContentData.Item. The row's views are looked up once
 * when the holder is created and reused on every bind. bind renders the item's video name as HTML
 * and loads its thumbnail through Glide, center-cropped with rounded corners, with an error
 * drawable if loading fails. It also shades the row according to the item's selection.
 */
package best.hh.musicplayerapp.song

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import best.hh.musicplayerapp.R
import best.hh.musicplayerapp.data.ContentData
import best.hh.musicplayerapp.extensions.html

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

class PlayerItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var thumbnailsImageView: ImageView = itemView.findViewById(R.id.thumbnails)
    var videoBookmarkImageView: ImageView = itemView.findViewById(R.id.videoBookmarkImageView)
    var title: TextView = itemView.findViewById(R.id.titleTxt)
    var item_layout: LinearLayout = itemView.findViewById(R.id.item_layout)
    var content_layout: LinearLayout = itemView.findViewById(R.id.content_layout)


    fun bind(
        index: Int,
        data: ContentData.Item,
        isShowCheckBox: Boolean
    ) {
        val option = RequestOptions()
            .transforms(CenterCrop(), RoundedCorners(10))
            .error(R.drawable.error)


        title.html(data.videoName)

        Glide.with(itemView.context)
            .load(data.thumbnails)
            .apply(option)
            .into(thumbnailsImageView)

        // The background is set on every bind in both cases, so a recycled row never keeps the
        // selected shade of the item it showed before.
        val color = if (data.isSelected) R.color.eeeeee else R.color.white
        item_layout.setBackgroundColor(ContextCompat.getColor(itemView.context, color))
    }


}
