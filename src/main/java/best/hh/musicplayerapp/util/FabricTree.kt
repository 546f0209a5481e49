/*
 * Forwards Timber logs to Crashlytics: with a throwable, the tag is stored as crash_tag and the
 * exception is reported without the message; otherwise the message is logged with its priority.
 */
package best.hh.musicplayerapp.util

import com.crashlytics.android.Crashlytics

import timber.log.Timber

class FabricTree : Timber.Tree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        try {
            if (t != null) {
                Crashlytics.setString("crash_tag", tag)
                Crashlytics.logException(t)
            } else
                Crashlytics.log(priority, tag, message)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }
}
