// Stand-in for the Crashlytics crash reporter (not served): reports go to the Android log.
package com.crashlytics.android

import android.util.Log

object Crashlytics {
    private const val TAG = "Crashlytics"

    fun setString(key: String, value: String?) { Log.i(TAG, "$key = $value") }
    fun logException(throwable: Throwable) { Log.e(TAG, "Non-fatal", throwable) }
    fun log(priority: Int, tag: String?, msg: String) { Log.println(priority, tag ?: TAG, msg) }
}
