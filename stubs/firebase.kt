// Stand-in for the Firebase Analytics SDK (not served): nothing is collected or sent.
package com.google.firebase.analytics

import android.content.Context

class FirebaseAnalytics private constructor() {
    companion object {
        /**
         * Returns a new instance on every call, unlike the real SDK, which returns one shared
         * instance.
         */
        fun getInstance(context: Context) = FirebaseAnalytics()
    }
}
