/*
 * An open base activity that records when finish() was called and forwards each resume and pause
 * to the activityResumed and activityPaused extensions.
 */
package best.hh.musicplayerapp

import androidx.appcompat.app.AppCompatActivity
import best.hh.musicplayerapp.extensions.activityPaused
import best.hh.musicplayerapp.extensions.activityResumed

open class BaseActivity : AppCompatActivity() {

    /**
     * Set once finish() was called.
     */
    var isFinished = false
        private set

    override fun finish() {
        // Set before super.finish() so it already reads true while finishing runs.
        isFinished = true
        super.finish()
    }

    override fun onResume() {
        super.onResume()
        activityResumed()
    }

    override fun onPause() {
        super.onPause()
        activityPaused()
    }
}
