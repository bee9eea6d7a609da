package com.almetro.betsim.android.ui.listeners

import android.content.Context
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener

/**
 * Listener of events called when an ad has downloaded the data and is ready to be shown the content.
 */
class AdNativeLoaded(context: Context, val onComplete: (Ad?) -> Unit = {}): NativeAdListener {
    // Loading starts as soon as this listener is constructed, and the result arrives through the
    // callbacks below.
    private val nativeAd = NativeAd(context, "YOUR_PLACEMENT_ID").apply {
        setAdListener(this@AdNativeLoaded)
        loadAd()
    }

    override fun onError(ad: Ad?, p1: AdError?) {
        // Errors pass null, so callers see a failure the same way as having no ad.
        onComplete(null)
    }

    override fun onAdLoaded(ad: Ad) {
        nativeAd.unregisterView()
        onComplete(ad)
    }

    override fun onAdClicked(p0: Ad?) {}
    override fun onLoggingImpression(p0: Ad?) {}
    override fun onMediaDownloaded(p0: Ad?) {}
}
