/*
 * Shows the user's bookmarks as a list and offers a small settings menu. onAttach asks the shared
 * view model to load bookmarks, and onViewCreated binds the RecyclerView to one typed data source.
 * It then observes the view model's bookmark list and refills that data source on each non-null
 * emission, also showing or hiding the empty-state layout. The settings text opens a two-entry
 * menu leading either to a notification toggle stored through SharedHelper or to a policy message.
 */
package best.hh.musicplayerapp.bookmark

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import best.hh.musicplayerapp.R
import best.hh.musicplayerapp.data.BookmarkDTO
import best.hh.musicplayerapp.main.BasePlayerFragment
import best.hh.musicplayerapp.util.SharedHelper

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.checkbox.checkBoxPrompt
import com.afollestad.materialdialogs.checkbox.isCheckPromptChecked
import com.afollestad.materialdialogs.list.listItems
import com.afollestad.recyclical.datasource.DataSource
import com.afollestad.recyclical.datasource.dataSourceTypedOf
import com.afollestad.recyclical.setup
import com.afollestad.recyclical.withItem

class VideoBookmarkFragment : BasePlayerFragment() {
    /**
     * The one data source behind the list and the one returned by getDataSource; the observer
     * below refills it, so the rows follow the latest emitted list.
     */
    private val dataSource = dataSourceTypedOf<BookmarkDTO>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_bookmark, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val bookmarkRecyclerView = requireView().findViewById<RecyclerView>(R.id.myBookmarkRecyclerView)

        bookmarkRecyclerView.setup {
            withDataSource(dataSource)

            withLayoutManager(LinearLayoutManager(context))

            withItem<BookmarkDTO, BookmarkViewHolder>(R.layout.item_bookmark){
                onBind(::BookmarkViewHolder) { index, it ->
                    val parentItem = it.songvideo
                    bind(index, it)
                    videoBookmarkImageView.setOnClickListener(imageClickListener(parentItem))

                    this.itemView.setOnClickListener(itemClickListener(parentItem))
                }
            }
        }

        val settingTextView = requireView().findViewById<TextView>(R.id.settingTextView)

        // The order of this list fixes the menu indexes handled below: index 0 opens the
        // notification dialog and index 1 opens the policy message.
        val dialogArray = listOf(getString(R.string.setting_notification_title),  getString(R.string.bookmark_policy_text))

        settingTextView.setOnClickListener {
            activity?.also { requestActivity ->
                MaterialDialog(requestActivity).show {
                    listItems(items = dialogArray) { _, index,_ ->
                        when (index) {
                            0 -> showAlertSettingDialog()
                            1 -> showServicePrivacy()
                        }
                    }
                }
            } ?: throw IllegalStateException("Fragment not attached")

        }

        // Observed with the view as owner, so the observer goes with the view it fills. A null list
        // is ignored and leaves the current rows in place.
        mainViewModel.bookmarkData.observe(viewLifecycleOwner, object : Observer<ArrayList<BookmarkDTO>?> {
            override fun onChanged(it: ArrayList<BookmarkDTO>?) {
                    if(it != null) {
                        // Clearing before addAll makes each emission replace the rows rather than
                        // append to them; three rows followed by an emitted list of two leaves two
                        // rows.
                        dataSource.clear()
                        val bookmarkEmptyLayout = requireView().findViewById<LinearLayout>(R.id.bookmarkEmptyLayout)
                        // An empty list shows the empty-state layout and adds no rows; any other
                        // size hides it.
                        bookmarkEmptyLayout.visibility = if(it.isEmpty()) View.VISIBLE else View.GONE
                        dataSource.addAll(it)
                    }
            }

        })
    }

    internal fun showServicePrivacy() {
         activity?.also { requestActivity ->
             MaterialDialog(requestActivity).show {
                 positiveButton(R.string.text_ok)
                 message(R.string.policy_text)
             }
         } ?: throw IllegalStateException("Fragment not attached")

    }

    internal fun showAlertSettingDialog() {
        activity?.also { requestActivity ->
            MaterialDialog(requestActivity).show {
                message(text = getString(R.string.setting_notification_title))
                // Checkbox prompt
                checkBoxPrompt(text = getString(R.string.setting_notification_checkbox), isCheckedDefault = SharedHelper.getNotificationEnabled()) { }
                positiveButton(text = getString(R.string.text_ok)) {
                    // The flag is saved only through OK, so closing the dialog any other way keeps
                    // the stored setting.
                    val checked = it.isCheckPromptChecked()
                    SharedHelper.setNotificationEnabled(checked)
                }
            }
        } ?: throw IllegalStateException("Fragment not attached")
    }

    fun getDataSource() : DataSource<BookmarkDTO>{
        return dataSource
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Loading starts at attach, before the view exists; the result reaches the list through
        // the bookmarkData observer registered in onViewCreated.
        mainViewModel.loadBookmark()
    }
}
