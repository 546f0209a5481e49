// Stand-in for the mobile ads SDK (not served): no ad is ever shown; every load reports no fill.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.google.android.gms.ads.formats.UnifiedNativeAd

private fun reportNoFill(listener: AdListener?) {
    Handler(Looper.getMainLooper()).post { listener?.onAdFailedToLoad(3) } // 3: no fill
}

object MobileAds {
    fun initialize(context: Context, appId: String) {}
}

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdClosed() {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdSize private constructor() {
    companion object {
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) = AdSize()
    }
}

class AdView(context: Context) : FrameLayout(context) {
    var adUnitId: String? = null
    var adSize: AdSize? = null
    var adListener: AdListener? = null
    /**
     * Always fails, posting the error to the main thread; the real AdView requests an ad from the
     * server.
     */
    fun loadAd(request: AdRequest) = reportNoFill(adListener)
}

class AdLoader private constructor(private val listener: AdListener?) {
    fun loadAd(request: AdRequest) = reportNoFill(listener)

    class Builder(context: Context, adUnitId: String) {
        private var listener: AdListener? = null
        fun forUnifiedNativeAd(onLoaded: (UnifiedNativeAd) -> Unit) = this
        fun withAdListener(listener: AdListener) = apply { this.listener = listener }
        fun build() = AdLoader(listener)
    }
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    fun loadAd(request: AdRequest) = reportNoFill(adListener)
    /**
     * Does nothing here; the real one shows a loaded ad.
     */
    fun show() {}
}
