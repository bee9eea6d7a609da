/*
 * Fills a native ad layout from a Facebook Audience Network NativeAd and registers it for ad
 * interaction. All subviews are looked up once when the holder is built and are exposed publicly.
 * populate copies the ad's texts in, then hands the root, media and icon views plus a list of
 * clickable views to the ad SDK, and returns the same root view.
 */
package com.almetro.betsim.android.ui.viewholders

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.ads.AdIconView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.almetro.betsim.android.R

class NativeAdContentEventViewHolder(val adView : View)  {

    val adChoicesContainer : LinearLayout = adView.findViewById(R.id.ad_choices_container)
    val nativeAdIcon : AdIconView = adView.findViewById(R.id.native_ad_icon)
    val nativeAdTitle : TextView = adView.findViewById(R.id.native_ad_title)
    val nativeAdMedia : MediaView = adView.findViewById(R.id.native_ad_media)
    val nativeAdSocialContext : TextView = adView.findViewById(R.id.native_ad_social_context)
    val nativeAdBody : TextView = adView.findViewById(R.id.native_ad_body)
    val sponsoredLabel : TextView = adView.findViewById(R.id.native_ad_sponsored_label)
    val nativeAdCallToAction : Button = adView.findViewById(R.id.native_ad_call_to_action)

    fun populate(nativeAd : NativeAd): View {
        nativeAdTitle.text=nativeAd.advertiserName
        nativeAdBody.text = nativeAd.adBodyText
        nativeAdSocialContext.text = nativeAd.adSocialContext
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // the ad has no call to action.
        nativeAdCallToAction.visibility = if(nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        nativeAdCallToAction.text = nativeAd.adCallToAction
        sponsoredLabel.text = nativeAd.getSponsoredTranslation()
        // Only the title and the button are put in the clickable list.
        var clickableViews = mutableListOf<View>()
        clickableViews.add(nativeAdTitle)
        clickableViews.add(nativeAdCallToAction)
        nativeAd.registerViewForInteraction(
            adView,
            nativeAdMedia,
            nativeAdIcon,
            clickableViews)
        return adView
    }


}
