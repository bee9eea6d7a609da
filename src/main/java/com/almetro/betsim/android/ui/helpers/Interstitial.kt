/*
 * Loads an interstitial ad on demand and shows it as soon as it loads. The caller's callback runs
 * once the ad is closed or fails to load.
 */
package com.almetro.betsim.android.ui.helpers

import android.content.Context

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class Interstitial(context: Context) {

    private val advertising = InterstitialAd(context)
    /**
     * Does nothing until show stores a callback, and a later show call replaces it.
     */
    private var onComplete = fun() {  }

    init {
        this.advertising.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        this.advertising.adListener = object: AdListener() {
            override fun onAdClosed() {
                this@Interstitial.onComplete()
            }
            override fun onAdFailedToLoad(errorCode: Int) {
                this@Interstitial.onComplete()
            }
            override fun onAdLoaded() {
                super.onAdLoaded()
                // Loading triggers the display, so show only needs to start the request.
                this@Interstitial.advertising.show()
            }
        }
    }

    fun show(onComplete: () -> Unit) {
        this.onComplete = onComplete
        this.advertising.loadAd(AdRequest.Builder().build())
    }

}
