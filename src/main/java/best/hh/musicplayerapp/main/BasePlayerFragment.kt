package best.hh.musicplayerapp.main

import android.view.View
import androidx.fragment.app.Fragment
import best.hh.musicplayerapp.data.ContentData
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Parent of the app's fragments: they share the activity's [MainViewModel].
 */
open class BasePlayerFragment : Fragment() {

    /**
     * Scoped to the activity: every fragment of one activity gets the same instance.
     */
    val mainViewModel: MainViewModel by sharedViewModel()

    /**
     * Selects or unselects [item] as its checkbox changes.
     */
    fun checkChangeListener(item: ContentData.Item): (Boolean) -> Unit = { checked ->
        mainViewModel.selectVideo(item, checked)
    }

    /**
     * Toggles the bookmark of [item].
     */
    fun imageClickListener(item: ContentData.Item) = View.OnClickListener {
        mainViewModel.toggleBookmark(item)
    }

    /**
     * Plays [item] with the bookmarks as playing list.
     */
    fun itemClickListener(item: ContentData.Item) = View.OnClickListener {
        mainViewModel.playBookmarkMusic(item)
    }
}
