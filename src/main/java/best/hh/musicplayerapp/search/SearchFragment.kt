/*
 * Shows search results in a RecyclerView backed by a recyclical data source. Each text change
 * sends the trimmed query to SearchViewModel.search, and the results come back through
 * searchedSongsData, which rebuilds the list and switches between the list and the empty-result
 * view. Rows are bound through YoutubeItemViewHolder: the bookmark icon toggles the item's
 * bookmark and makes mainViewModel reload bookmarks, and tapping the row content plays the item.
 * Any emission of mainViewModel.notifyAllEvent rebinds every row. initSearch runs last, after all
 * observers and listeners are attached.
 */
package best.hh.musicplayerapp.search

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import best.hh.musicplayerapp.R
import best.hh.musicplayerapp.data.ContentData
import best.hh.musicplayerapp.main.BasePlayerFragment
import best.hh.musicplayerapp.song.YoutubeItemViewHolder

import com.afollestad.recyclical.datasource.dataSourceTypedOf
import com.afollestad.recyclical.itemdefinition.RealItemDefinition
import com.afollestad.recyclical.itemdefinition.onChildViewClick
import com.afollestad.recyclical.setup

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

import java.util.Collections

import org.koin.androidx.viewmodel.ext.android.getViewModel

class SearchFragment : BasePlayerFragment() {

    /**
     * Resolved through Koin on first access, which happens only after the fragment is attached.
     */
    private val searchViewModel: SearchViewModel by lazy {
        getViewModel<SearchViewModel>()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_search, container, false)
    }


    /**
     * The data source is a fragment field, so the same list outlives the view it is bound to.
     */
    val dataSource = dataSourceTypedOf(arrayListOf<ContentData.Item>())

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.searchRecyclerView).setup {
            withDataSource(dataSource)
            withLayoutManager(LinearLayoutManager(context))

            // The definition is keyed by the item class name, and it is registered under that name
            // with the item_songs layout further down.
            val youtubeItemDefinition = RealItemDefinition<ContentData.Item, YoutubeItemViewHolder>(this, ContentData.Item::class.java.name)
            youtubeItemDefinition.onBind(::YoutubeItemViewHolder) { index, item ->

                this.bind(index, item, false)

                videoBookmarkImageView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // The bookmark is toggled from the item's current flag. checkBookmark runs
                        // before the redraw so that the row is drawn from whatever checkBookmark
                        // leaves on the item.
                        if (item.isBookmarked) {
                            removeBookmarkVideo(item)
                        } else {
                            bookmarkVideo(item)
                        }
                        checkBookmark(item)
                        // The row's current position, since earlier rows may have been removed
                        // after it was bound.
                        dataSource.invalidateAt(adapterPosition)
                        mainViewModel.loadBookmark()
                    }
                })

                // Items whose thumbnail fails to load are dropped from the list
                Glide.with(itemView.context).load(item.thumbnails)
                    .apply(RequestOptions().centerCrop().transforms(CircleCrop()).error(R.drawable.error))
                    .listener(object: RequestListener<Drawable> {
                        // Returning true tells Glide the failure is handled, so Glide does not set
                        // the error drawable on the target itself.
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable?>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            dataSource.remove(item)
                            dataSource.invalidateAt(index)
                            return true
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable?>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Returning false lets Glide put the loaded drawable into the image
                            // view as usual.
                            return false
                        }

                    })
                    .into(thumbnailsImageView)
            }
            // A tap on the content area plays the tapped row's item. Only the bookmark icon has
            // its own listener.
            youtubeItemDefinition.onChildViewClick(YoutubeItemViewHolder::content_layout) { index, view ->
                mainViewModel.playMusic(item)
            }
            registerItemDefinition(youtubeItemDefinition.itemClassName, R.layout.item_songs, youtubeItemDefinition)
        }

        searchViewModel.searchedSongsData.observe(viewLifecycleOwner, object : Observer<ArrayList<ContentData.Item>> {
            override fun onChanged(t: ArrayList<ContentData.Item>?) {
                // The list is cleared first, so each emission replaces the previous results
                // instead of adding to them.
                dataSource.clear()

                val isEmpty = t!!.isEmpty()
                requireView().findViewById<RecyclerView>(R.id.searchRecyclerView).visibility = if (isEmpty) View.GONE else View.VISIBLE
                requireView().findViewById<TextView>(R.id.emptyResultView).visibility = if (isEmpty) View.VISIBLE else View.GONE

                if (!isEmpty) {
                    // The shuffle reorders the emitted list in place, so results [A, B, C] might
                    // show as [C, A, B], in a new order on each emission.
                    Collections.shuffle(t)
                    dataSource.addAll(t)
                }
            }
        })

        mainViewModel.notifyAllEvent.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(b: Boolean) {
                // The Boolean value is ignored, so any emission redraws every row.
                dataSource.invalidateAll()
            }
        })

        requireView().findViewById<EditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int,
                                       count: Int) {
                // This fires on every keystroke, including an empty query; for example, "  rock "
                // is sent as "rock".
                val query = s.toString().trim()
                searchViewModel.search(query)
            }
        })
        
        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                (activity ?: throw IllegalStateException("Fragment not attached")).onBackPressed()
            }
        })

        // Runs after the searchedSongsData observer is registered, so its first results reach the
        // list.
        searchViewModel.initSearch()
    }
}
