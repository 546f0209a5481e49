package best.hh.musicplayerapp.consent

import android.content.Context
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.android.gms.ads.AdRequest

/**
 * Asks the consent library for the user's consent status before ads are requested.
 */
class ConsentSDK(private val context: Context, private val publisherId: String) {

    /**
     * True when the consent library places the request in the EEA or cannot tell.
     */
    interface ConsentCallback {
        fun onResult(isRequestLocationInEeaOrUnknown: Boolean)
    }

    /**
     * Calls back whether the status update succeeds or fails, so ads load either way.
     */
    fun checkConsent(callback: ConsentCallback) {
        val consentInformation = ConsentInformation.getInstance(context)
        // The library takes an array of publisher ids; here it holds just one.
        consentInformation.requestConsentInfoUpdate(arrayOf(publisherId), object : ConsentInfoUpdateListener {
            override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                callback.onResult(consentInformation.isRequestLocationInEeaOrUnknown)
            }

            override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                // Answers with the same flag on failure as on success, so the caller proceeds in
                // both cases.
                callback.onResult(consentInformation.isRequestLocationInEeaOrUnknown)
            }
        })
    }

    companion object {
        fun getAdRequest(context: Context): AdRequest = AdRequest.Builder().build()
    }
}
