/*
 * Shows a vertical list of singer entries, each with a thumbnail, name and song count, and opens
 * that singer's detail on tap. The list is bound to dataSource in onActivityCreated. An observer
 * on collectionGridListPreview then refills it, and loadMusicians is called last to request the
 * data. Items for eight listed singers come first in shuffled order, followed by all other items,
 * also shuffled.
 */
package best.hh.musicplayerapp.musiccollection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import best.hh.musicplayerapp.R
import best.hh.musicplayerapp.bookmark.MusicCollectionViewHolder
import best.hh.musicplayerapp.data.ContentData
import best.hh.musicplayerapp.extensions.html
import best.hh.musicplayerapp.main.BasePlayerFragment
import com.afollestad.recyclical.setup
import com.afollestad.recyclical.withItem
import com.afollestad.recyclical.datasource.DataSource
import com.afollestad.recyclical.datasource.dataSourceTypedOf
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

class MusicCollectionGridFragment: BasePlayerFragment() {

    /**
     * Shared between the RecyclerView binding and the observer, which clears and refills it on
     * every emission so the list holds only the latest result.
     */
    val dataSource: DataSource<ContentData.Item> = dataSourceTypedOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching to container, since the fragment manager adds the returned
        // view itself.
        return inflater.inflate(R.layout.layout_music_collection_recyclerview, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // requireView succeeds here because onCreateView has already returned the inflated layout.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setup {
            withDataSource(dataSource)
            withLayoutManager(LinearLayoutManager(context))
            withItem<ContentData.Item, MusicCollectionViewHolder>(R.layout.item_music_collection_list) {
                onBind(::MusicCollectionViewHolder) { _, item ->
                    titleTextView.html(item.singer)
                    // The thumbnail is center-cropped and then given rounded corners of radius 10;
                    // a failed load shows the error drawable instead.
                    Glide.with(itemView.context)
                        .load(item.thumbnails)
                        .apply(
                            RequestOptions()
                                .transforms(CenterCrop(), RoundedCorners(10))
                                .error(R.drawable.error))
                        .into(thumbnails)
                    // sameSingerSize is the number of the singer's songs (loadMusicians).
                    songCount.text = "動画 ${item.sameSingerSize}本"
                    songCount2.text = "${item.sameSingerSize}"
                    itemView.setOnClickListener {
                        // Passes the singer name rather than the item, so the detail screen is
                        // selected by name.
                        mainViewModel.showMusicCollectionDetail(item.singer)
                    }
                }
            }
        }

        // アーティストリストを取得
        mainViewModel.collectionGridListPreview.observe(viewLifecycleOwner, Observer { items ->
            dataSource.clear()
            // Collects every item whose singer matches none of the eight listed names.
            var musicCollection: MutableList<ContentData.Item> = arrayListOf()
            // Each listed singer has a fixed key from 0 to 7, so a second item for the same singer
            // replaces the first; two items for the key-0 name leave one entry.
            var specialMusicCollection: Map<Int, ContentData.Item> = mutableMapOf()
            items.forEach { item ->
                when (item.singer) {
                    "임영웅" -> specialMusicCollection = specialMusicCollection.plus(Pair(0, item))
                    "정동원" -> specialMusicCollection = specialMusicCollection.plus(Pair(1, item))
                    "이찬원" -> specialMusicCollection = specialMusicCollection.plus(Pair(2, item))
                    "영탁" -> specialMusicCollection = specialMusicCollection.plus(Pair(3, item))
                    "장민호" -> specialMusicCollection = specialMusicCollection.plus(Pair(4, item))
                    "김호중" -> specialMusicCollection = specialMusicCollection.plus(Pair(5, item))
                    "김수찬" -> specialMusicCollection = specialMusicCollection.plus(Pair(6, item))
                    "양지원" -> specialMusicCollection = specialMusicCollection.plus(Pair(7, item))
                    else -> musicCollection.add(item)
                }
            }
            // Example: three listed singers and five others give the three in random order, then
            // the five in random order, eight rows in all.
            var gridItems: MutableList<ContentData.Item> = specialMusicCollection.values.toMutableList()
            gridItems.shuffle()
            musicCollection.shuffle()
            gridItems.addAll(musicCollection)
            dataSource.addAll(gridItems)
        })
        // Requests the singer list; the results reach the list only through the observer
        // registered above.
        mainViewModel.loadMusicians()
    }
}
