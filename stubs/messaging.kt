// Stand-in for the Firebase messaging SDK (not served): topics are only logged; nothing is sent.
package com.google.firebase.messaging

import android.util.Log

class FirebaseMessaging private constructor() {
    /**
     * Only logs, unlike the real SDK, which subscribes and returns a Task.
     */
    fun subscribeToTopic(topic: String) {
        Log.i("FirebaseMessaging", "Subscribed to $topic")
    }

    companion object {
        fun getInstance() = FirebaseMessaging()
    }
}
