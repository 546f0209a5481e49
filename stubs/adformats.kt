// Stand-in for the mobile ads SDK's native ad formats (not served): no native ad ever loads.
package com.google.android.gms.ads.formats

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

abstract class UnifiedNativeAd {
    abstract val headline: String?
    abstract val body: String?
    abstract val callToAction: String?
    abstract val icon: Image?
    abstract fun destroy()

    abstract class Image {
        abstract val drawable: Drawable?
    }
}

class UnifiedNativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    fun setHeadlineView(view: View) {}
    fun setBodyView(view: View) {}
    fun setCallToActionView(view: View) {}
    fun setMediaView(view: MediaView) {}
    /**
     * Empty here; the real view binds the ad to the asset views set on it.
     */
    fun setNativeAd(ad: UnifiedNativeAd) {}
}

class MediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs)
