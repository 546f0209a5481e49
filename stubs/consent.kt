// Stand-in for the ads consent SDK (not served): the server is unreachable; location stays unknown.
package com.google.ads.consent

import android.content.Context
import android.os.Handler
import android.os.Looper

enum class ConsentStatus { UNKNOWN, NON_PERSONALIZED, PERSONALIZED }

interface ConsentInfoUpdateListener {
    fun onConsentInfoUpdated(consentStatus: ConsentStatus)
    fun onFailedToUpdateConsentInfo(errorDescription: String)
}

class ConsentInformation private constructor() {
    val isRequestLocationInEeaOrUnknown = true

    fun requestConsentInfoUpdate(publisherIds: Array<String>, listener: ConsentInfoUpdateListener) {
        // Always fails here; the real SDK asks the consent server for a status.
        Handler(Looper.getMainLooper()).post { listener.onFailedToUpdateConsentInfo("Consent server unreachable") }
    }

    companion object {
        fun getInstance(context: Context) = ConsentInformation()
    }
}
