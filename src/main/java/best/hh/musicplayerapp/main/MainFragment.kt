/*
 * Builds the main screen: a ViewPager of four child pages with a linked TabLayout whose tabs get
 * icons, and it installs the fragment's toolbar as the host activity's action bar. onViewCreated
 * runs everything in order: first the pager's adapter is filled, then tabs are generated from it,
 * then icons are set on those tabs, and finally the toolbar is handed to MainActivity. Adapter is
 * a list-backed FragmentPagerAdapter whose page order is the order of its addFragment calls.
 */
package best.hh.musicplayerapp.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import best.hh.musicplayerapp.R
import best.hh.musicplayerapp.bookmark.VideoBookmarkFragment
import best.hh.musicplayerapp.musiccollection.MusicCollectionGridFragment
import best.hh.musicplayerapp.search.SearchFragment
import best.hh.musicplayerapp.song.SongFragment

import com.google.android.material.tabs.TabLayout

class MainFragment : BasePlayerFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.main_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        // The adapter must be installed before setupWithViewPager below, because the tabs are
        // created from the adapter's pages.
        setupViewPager(requireView().findViewById<ViewPager>(R.id.viewpager))

        requireView().findViewById<TabLayout>(R.id.tabLayout)
            .setupWithViewPager(requireView().findViewById(R.id.viewpager))

        // Tab indices 0 to 3 match the four pages added in setupViewPager; getTabAt returns null
        // for an index past the tab count, hence the safe calls.
        context?.let { context ->
            requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)?.icon =
                ContextCompat.getDrawable(context, R.drawable.ic_music)
            requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)?.icon =
                ContextCompat.getDrawable(context, R.drawable.ic_session)
            requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)?.icon =
                ContextCompat.getDrawable(context, R.drawable.ic_menu_search)
            requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(3)?.icon =
                ContextCompat.getDrawable(context, R.drawable.ic_menu_heart)
        }


        ((activity ?: throw IllegalStateException("Fragment not attached")) as MainActivity).apply {
            this.setSupportActionBar(requireView().findViewById(R.id.toolbar))
            this.supportActionBar?.setDisplayShowTitleEnabled(false)
            this.supportActionBar?.setDisplayHomeAsUpEnabled(false)
        }

    }

    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = Adapter(childFragmentManager)
        val tabs = arrayListOf("1", "2")
        // With two entries, index 0 adds the song list; index 1 adds the collection grid and,
        // being the last index, also search and bookmarks. The pages are therefore songs,
        // collection, search, likes.
        for ((index, tab) in tabs.withIndex()) {
            if (index == 0) {
                val extra = getString(R.string.tab_list)
                adapter.addFragment(SongFragment.newInstance(extra), tab)
            }
            if (index == 1) {
                adapter.addFragment(MusicCollectionGridFragment(), "")
            }
            if (index == tabs.size - 1) {
                adapter.addFragment(SearchFragment(), "search")
                adapter.addFragment(VideoBookmarkFragment(), "Likes")

            }
        }
        viewPager.adapter = adapter
        // Looks up the same pager again; a limit of 1 keeps one page on each side of the current
        // one alive.
        requireView().findViewById<ViewPager>(R.id.viewpager).apply {
            offscreenPageLimit = 1
        }
    }


    /**
     * Pages are kept in insertion order and getItem indexes that list directly, so only positions
     * already added exist.
     */
    class Adapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        private val fragments: ArrayList<Fragment> = ArrayList()

        fun addFragment(fragment: Fragment, title: String) {
            fragments.add(fragment)
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

    }


}
