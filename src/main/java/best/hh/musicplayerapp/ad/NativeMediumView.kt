/*
 * Inflates a medium native-ad layout into this FrameLayout and fills it from a UnifiedNativeAd.
 * setNativeAd looks up the layout's child views, writes the headline, body, call to action and
 * icon into them, and registers each as an asset view on the UnifiedNativeAdView before handing it
 * the ad. The ad is stored in a field so destroyNativeAd can release it later. If destroyNativeAd
 * is called before any setNativeAd, it does nothing.
 */
package best.hh.musicplayerapp.ad

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import best.hh.musicplayerapp.R
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

class NativeMediumView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Null until setNativeAd runs. Each later call replaces it with the newest ad.
     */
    private var nativeAd: UnifiedNativeAd? = null

    init {
        val inflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with this view as root attaches the layout's children directly, which lets
        // setNativeAd find them by id.
        inflater.inflate(R.layout.ad_medium_native, this)
    }

    fun setNativeAd(ad: UnifiedNativeAd) {
        this.nativeAd = ad
        val headline = ad.headline
        val callToAction = ad.callToAction
        val icon = ad.icon
        val body = ad.body
        val headlineView = findViewById<TextView>(R.id.headline)
        val iconView = findViewById<ImageView>(R.id.adIcon)
        val ctaButton = findViewById<TextView>(R.id.cta)
        val store = findViewById<TextView>(R.id.secondline)
        val adFrame = findViewById<UnifiedNativeAdView>(R.id.ad_frame)
        val mediaView = findViewById<MediaView>(R.id.mediaView)
        headlineView.text = ad.headline
        adFrame.setHeadlineView(headlineView)
        // The body text goes into the secondline view, which is then registered as the body asset
        // view.
        store.text = body
        adFrame.setBodyView(store)
        adFrame.setCallToActionView(ctaButton)
        adFrame.setMediaView(mediaView)
        headlineView.text = headline
        ctaButton.text = callToAction
        // A missing icon hides the icon view with GONE so the layout collapses around it, rather
        // than leaving an empty slot.
        if (icon != null) {
            iconView.visibility = View.VISIBLE
            iconView.setImageDrawable(icon.drawable)
        } else {
            iconView.visibility = View.GONE
        }
        // Called last, once every asset view has been set on the frame.
        adFrame.setNativeAd(ad)
    }

    /**
     * Destroys whichever ad setNativeAd stored most recently.
     */
    fun destroyNativeAd() {
        nativeAd?.destroy()
    }
}
