/*
 * The Application holds a visibility flag that only activityResumed and activityPaused write. At
 * process start it initialises SharedHelper, starts Koin with mainModule on this context, and
 * plants a Timber tree.
 */
package best.hh.musicplayerapp

import android.app.Application
import best.hh.musicplayerapp.main.mainModule
import best.hh.musicplayerapp.util.FabricTree
import best.hh.musicplayerapp.util.SharedHelper
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import timber.log.Timber

class BestApp : Application() {

    /**
     * True only while one of the app's activities is shown (see BaseActivity).
     */
    var activityVisible = false
        private set

    fun activityResumed() {
        activityVisible = true
    }

    fun activityPaused() {
        activityVisible = false
    }

    override fun onCreate() {
        super.onCreate()
        SharedHelper.init(this)
        startKoin {
            androidContext(this@BestApp)
            modules(mainModule)
        }
        Timber.plant(FabricTree())
    }
}
