/*
 * Shows songs in a RecyclerView, taken either from the main view model's database list or from a
 * JSON asset named in the fragment arguments. onActivityCreated first connects the recycler to the
 * shared dataSource and sets up each row's thumbnail, bookmark, checkbox and play handlers. It
 * then observes one LiveData, and each emission shuffles the list and replaces the rows. Row
 * callbacks and observers all change the same dataSource field.
 */
package best.hh.musicplayerapp.song

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import best.hh.musicplayerapp.R
import best.hh.musicplayerapp.data.ContentData
import best.hh.musicplayerapp.extensions.argumentOrEmpty
import best.hh.musicplayerapp.main.BasePlayerFragment
import best.hh.musicplayerapp.util.FileUtils
import com.afollestad.recyclical.datasource.dataSourceTypedOf
import com.afollestad.recyclical.setup
import com.afollestad.recyclical.withItem
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource as GlideDataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import org.koin.androidx.viewmodel.ext.android.getViewModel

class SongFragment : BasePlayerFragment() {

  /**
   * The recycler adapter, image-load callbacks and LiveData observers all read and change this one
   * list.
   */
  val dataSource = dataSourceTypedOf(arrayListOf<ContentData.Item>())
  /**
   * Lazy, so the view model is resolved only when the asset branch first uses it.
   */
  private val songViewModel by lazy {
    getViewModel<SongViewModel>()
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.layout_recyclerview, container, false)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    requireView().findViewById<RecyclerView>(R.id.recyclerView).setup {

      withDataSource(dataSource)

      withLayoutManager(LinearLayoutManager(context))

      withItem<ContentData.Item, YoutubeItemViewHolder>(R.layout.item_songs) {

        // Runs each time a row is bound, so every listener set here captures that row's current
        // item.
        onBind(::YoutubeItemViewHolder) { position, item ->

          bind(position, item, true)

          checkBox.setOnChangeListener(checkChangeListener(item))

          apply {
            Glide.with(itemView.context).load(item.thumbnails).apply(
                RequestOptions().centerCrop().transforms(CircleCrop()).error(R.drawable.error)
            ).listener(object : RequestListener<Drawable> {
              // A thumbnail that fails to load drops its song from the list
              override fun onLoadFailed(
                  e: GlideException?,
                  model: Any?,
                  target: Target<Drawable>,
                  isFirstResource: Boolean
              ): Boolean {
                dataSource.remove(item)
                dataSource.invalidateAt(position)
                // Returning true means the failure counts as handled, so Glide does not apply the
                // error drawable to the target.
                return true
              }

              // Returning false lets Glide put the loaded drawable into thumbnailsImageView as
              // usual.
              override fun onResourceReady(
                  resource: Drawable,
                  model: Any?,
                  target: Target<Drawable>,
                  dataSource: GlideDataSource,
                  isFirstResource: Boolean
              ): Boolean = false
            })
                .into(thumbnailsImageView)

            videoBookmarkImageView.setOnClickListener(object : View.OnClickListener {
              override fun onClick(v: View) {
                if (item.isBookmarked) removeBookmarkVideo(item)
                else bookmarkVideo(item)
                checkBookmark(item)
                // adapterPosition is read at click time rather than the captured position, because
                // rows may have shifted after a removal.
                dataSource.invalidateAt(adapterPosition)
                // Reloads bookmarks in the shared view model after the toggle so that other
                // observers see the change.
                mainViewModel.loadBookmark()
              }
            })
          }
          // Checked state is reapplied on every bind because recycled views keep the previous
          // row's state.
          checkBox.setChecked(mainViewModel.isSelectedVideo(item))

          item_layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
              mainViewModel.playMusic(item)
            }
          })
        }
      }
    }

    // Any notifyAllEvent emission rebinds every row, which refreshes checkbox and bookmark state.
    mainViewModel.notifyAllEvent.observe(viewLifecycleOwner, Observer {
      dataSource.invalidateAll()
    })

    val songFileNameArgs = argumentOrEmpty(SONG_FILE_KEY)
    // With no file name argument the fragment shows database songs, otherwise it shows the named
    // asset.
    if (songFileNameArgs.isEmpty()) {
      mainViewModel.allSongsFromDb.observe(viewLifecycleOwner, Observer {
        // The emitted list is shuffled in place before display, so each emission appears in a new
        // order and replaces the rows shown.
        it.shuffle()
        dataSource.clear()
        dataSource.addAll(it)
        // The progress bar is hidden only once a non-empty list arrives, so an empty list leaves
        // it showing.
        if (it.size > 0) requireView().findViewById<View>(R.id.llProgressBar).visibility = View.GONE
      })
    } else {
      val songListJsonString =
        FileUtils.getJsonFromAsset(
            (activity ?: throw IllegalStateException("Fragment not attached")).assets.open(songFileNameArgs)
        )

      songViewModel.loadSongList(songListJsonString)

      songViewModel.songListLiveData.observe(viewLifecycleOwner, Observer {
        it.shuffle()
        dataSource.clear()
        dataSource.addAll(it)
        if (it.size > 0) requireView().findViewById<View>(R.id.llProgressBar).visibility = View.GONE
      })
    }
  }

  companion object {

    /**
     * The same key is written by newInstance and read back through argumentOrEmpty.
     */
    val SONG_FILE_KEY = "SONGFILENAME"

    fun newInstance(songFileName: String): SongFragment {
      val args = Bundle()
      args.putString(SONG_FILE_KEY, songFileName)
      val fragment = SongFragment()
      fragment.arguments = args
      return fragment
    }
  }
}
