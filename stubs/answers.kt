// Stand-in for the Answers event analytics (not served): events go to the Android log.
package com.crashlytics.android.answers

import android.util.Log

class Answers private constructor() {
    fun logCustom(event: CustomEvent) {
        Log.i("Answers", "${event.name} ${event.attributes}")
    }

    companion object {
        fun getInstance() = Answers()
    }
}

class CustomEvent(internal val name: String) {
    internal val attributes = linkedMapOf<String, String>()
    fun putCustomAttribute(key: String, value: String) = apply { attributes[key] = value }
}
