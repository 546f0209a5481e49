/*
 * Creates a ConsentSDK for an activity and publisher id, and builds default ad requests.
 */
package best.hh.musicplayerapp.ad

import android.app.Activity
import best.hh.musicplayerapp.consent.ConsentSDK
import com.google.android.gms.ads.AdRequest

object AdKey {
    fun getConsentSdk(activity: Activity, publisherId: String) = ConsentSDK(activity, publisherId)

    fun getAdRequest(): AdRequest = AdRequest.Builder().build()
}
