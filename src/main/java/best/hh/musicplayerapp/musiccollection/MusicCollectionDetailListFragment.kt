/*
 * Shows the songs of a selected music collection as a list, under a toolbar title and a back
 * button. onCreateView inflates the layout, and onActivityCreated then wires that view to LiveData
 * on mainViewModel, so the wiring needs the view to exist already. The dataSource field is the
 * shared state: each selectedMusicCollection emission replaces its contents, notifyAllEvent
 * rebinds every row, and a failed thumbnail load removes that row. Each row binding sends
 * checkbox, bookmark and tap actions back to mainViewModel.
 */
package best.hh.musicplayerapp.musiccollection

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import best.hh.musicplayerapp.R
import best.hh.musicplayerapp.data.ContentData
import best.hh.musicplayerapp.main.BasePlayerFragment
import best.hh.musicplayerapp.song.SongViewModel
import best.hh.musicplayerapp.song.YoutubeItemViewHolder
import com.afollestad.recyclical.datasource.DataSource
import com.afollestad.recyclical.datasource.dataSourceTypedOf
import com.afollestad.recyclical.setup
import com.afollestad.recyclical.withItem
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import org.koin.androidx.viewmodel.ext.android.viewModel

class MusicCollectionDetailListFragment : BasePlayerFragment() {
    /**
     * Starts empty, so no rows appear until selectedMusicCollection emits.
     */
    val dataSource: DataSource<ContentData.Item> = dataSourceTypedOf(arrayListOf())
    private val songViewModel: SongViewModel by viewModel()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passing false for attachToRoot leaves adding the view to container to the fragment
        // machinery.
        return inflater.inflate(R.layout.layout_music_collect_detail, container, false)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so
        // requireView is called only while a view exists.
        mainViewModel.musicCollectionTitle.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<TextView>(R.id.toolbar_title).text = it
        })

        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            // A click that arrives while the fragment is detached throws instead of being silently
            // ignored.
            activity?.onBackPressed() ?: throw IllegalStateException("Fragment not attached")
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).setup {
            withDataSource(dataSource)
            withLayoutManager(LinearLayoutManager(context))
            withItem<ContentData.Item, YoutubeItemViewHolder>(R.layout.item_songs) {
                // Runs on every bind, including rebinds after invalidation, so each call replaces
                // the listeners left by whatever item the recycled holder showed before.
                onBind(::YoutubeItemViewHolder) { index, item ->
                    val holder = this
                    holder.bind(index, item, true)
                    holder.checkBox.setOnChangeListener { checked ->
                        mainViewModel.selectVideo(item, checked)
                    }
                    holder.videoBookmarkImageView.setOnClickListener {
                        mainViewModel.toggleBookmark(item)
                        // Calls bind again with the same index and item after the toggle, so the
                        // row is redrawn from the item's state after toggleBookmark.
                        holder.bind(index, item, true)
                    }
                    Glide.with(holder.itemView.context)
                        .load(item.thumbnails)
                        .apply(RequestOptions()
                            .centerCrop()
                            .transforms(CircleCrop())
                            .error(R.drawable.error))
                        .listener(object : RequestListener<Drawable>{
                            // Items whose thumbnail cannot be loaded are dropped from the list
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>?,
                                isFirstResource: Boolean
                            ): Boolean {
                                dataSource.remove(item)
                                // index is the position captured when this row was bound, not
                                // looked up again after the removal.
                                dataSource.invalidateAt(index)
                                // Returning true tells Glide the failure is handled, so Glide does
                                // not pass the failure on to the target.
                                return true
                            }

                            override fun onResourceReady(
                                resource: Drawable?,
                                model: Any?,
                                target: Target<Drawable>?,
                                dataSource: com.bumptech.glide.load.DataSource?,
                                isFirstResource: Boolean
                            ): Boolean {
                                // Returning false lets Glide put the loaded drawable into
                                // thumbnailsImageView as usual.
                                return false
                            }

                        })
                        .into(holder.thumbnailsImageView)

                    // The checked state is read from the view model on each bind, because a
                    // recycled holder may still show another item's state.
                    holder.checkBox.setChecked(mainViewModel.isSelectedVideo(item))
                    holder.content_layout.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // A tap anywhere on the row content plays this item.
                            mainViewModel.playCollectionMusic(item)
                        }
                    })
                }
            }
        }
       mainViewModel.notifyAllEvent.observe(viewLifecycleOwner, Observer {
            // Rebinds every row without changing the contents, so each row reads its selection and
            // bookmark state again.
            dataSource.invalidateAll()
        })

        mainViewModel.selectedMusicCollection.observe(viewLifecycleOwner, Observer {
            // The list is shuffled in place before being added, so the display order differs on
            // each emission. Each emission replaces what the data source holds.
            it.shuffle()
            // Clearing first keeps items from an earlier emission from piling up alongside the new
            // ones.
            dataSource.clear()
            dataSource.addAll(it)
        })

    }

}
