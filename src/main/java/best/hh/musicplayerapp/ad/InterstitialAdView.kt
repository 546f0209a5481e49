package best.hh.musicplayerapp.ad

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import best.hh.musicplayerapp.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd

/**
 * Splash shown over the main screen at launch while the interstitial ad loads.
 */
class InterstitialAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Shows the interstitial once it loads; the splash hides when the ad fails or is closed.
     */
    fun showSplashAndAd(activity: Activity) {
        val interstitialAd = InterstitialAd(activity)
        // A new ad object on each call, so every call starts its own load.
        interstitialAd.adUnitId = activity.getString(R.string.admob_back_front_key)
        interstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // The ad is shown only after it loads, and the splash stays until then.
                interstitialAd.show()
            }

            // On a failed load or a closed ad the splash goes away. If neither happens, it stays.
            override fun onAdFailedToLoad(errorCode: Int) {
                disappear()
            }

            override fun onAdClosed() {
                disappear()
            }
        }
        interstitialAd.loadAd(AdKey.getAdRequest())
    }

    fun disappear() {
        // GONE frees the layout space, and touches reach the screen below.
        visibility = View.GONE
    }
}
