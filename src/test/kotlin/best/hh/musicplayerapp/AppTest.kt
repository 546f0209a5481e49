/*
 * Gives subclasses the running BestApp and the MainViewModel from Koin. Before each test it clears
 * SharedHelper's preferences, and after each test it stops Koin and tears down Glide. idle
 * advances the main looper; waitUntil repeats idle until a condition holds; launch builds
 * MainActivity and waits for the song rows. Extension helpers reach a page fragment inside
 * MainFragment, its RecyclerView, the ViewPager and the texts in a view tree.
 */
package best.hh.musicplayerapp

import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import best.hh.musicplayerapp.main.MainActivity
import best.hh.musicplayerapp.main.MainFragment
import best.hh.musicplayerapp.main.MainViewModel
import best.hh.musicplayerapp.song.SongFragment
import best.hh.musicplayerapp.util.SharedHelper
import com.bumptech.glide.Glide
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Runs the app as it joins itself: BestApp starts Koin and SharedHelper, MainActivity seeds the
 * database. Koin, Glide and SharedHelper's preferences outlive one test, so each test resets them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
abstract class AppTest {

    val app: BestApp get() = RuntimeEnvironment.getApplication() as BestApp

    /**
     * Resolved from the global Koin context, so it works only between startKoin in
     * BestApp.onCreate and stopKoin in tearDown.
     */
    val mainViewModel: MainViewModel get() = GlobalContext.get().get()

    /** The preferences SharedHelper holds (created once per JVM). */
    @Suppress("UNCHECKED_CAST")
    val prefs: SharedPreferences
        get() = SharedHelper::class.java.getDeclaredField("prefs\$delegate")
            .apply { isAccessible = true }.let { (it.get(null) as Lazy<SharedPreferences>).value }

    @Before
    fun clearPrefs() {
        // commit writes synchronously, so the preferences are empty before the activity reads
        // them.
        prefs.edit().clear().commit()
    }

    @After
    fun tearDown() {
        // Koin refuses to start while already started, so each test's BestApp.onCreate needs it
        // stopped first.
        stopKoin()
        Glide.tearDown()
    }

    /** Runs the main looper's due tasks and the next frame (layout). */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    fun waitUntil(condition: () -> Boolean) {
        // Each round advances the looper clock by 20 ms and sleeps 10 ms of real time, so it fails
        // after about 5 s real and 10 s simulated time.
        repeat(500) {
            idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    /** Launches MainActivity and waits until the songs tab shows its rows. */
    fun launch(intent: Intent? = null): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Waits both for songs from the database and for laid-out rows in the songs list.
        waitUntil { !mainViewModel.allSongsFromDb.value.isNullOrEmpty() && activity.rows<SongFragment>().childCount > 0 }
        return activity
    }

    /**
     * Needs MainFragment under the tag "main"; first() throws when no child fragment is of type F.
     */
    inline fun <reified F : Fragment> MainActivity.page(): F =
        (supportFragmentManager.findFragmentByTag("main") as MainFragment).childFragmentManager.fragments
            .filterIsInstance<F>().first()

    inline fun <reified F : Fragment> MainActivity.rows(): RecyclerView =
        page<F>().requireView().findViewById<RecyclerView>(R.id.recyclerView)

    fun MainActivity.showPage(index: Int) {
        // false switches without smooth scrolling, and idle then lays out the new page.
        findViewById<ViewPager>(R.id.viewpager).setCurrentItem(index, false)
        idle()
    }

    /**
     * Depth-first in child order: a group holding TextView "A" and a subgroup with "B" gives [A,
     * B].
     */
    fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /**
     * A holder exists only for a position that is currently laid out.
     */
    inline fun <reified VH> RecyclerView.holder(position: Int): VH =
        findViewHolderForAdapterPosition(position) as VH
}
