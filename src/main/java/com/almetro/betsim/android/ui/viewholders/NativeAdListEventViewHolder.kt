package com.almetro.betsim.android.ui.viewholders

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.AdIconView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.almetro.betsim.android.R

/**
 * Binds a Facebook Audience Network NativeAd into a RecyclerView row. The ad layout's subviews are
 * found once when the holder is created and are kept private. render writes the advertiser name,
 * body, social context, call-to-action text and sponsored label into them, then registers the root
 * view with the SDK together with the media and icon views, and returns that root.
 */
class NativeAdListEventViewHolder(val adView : View): RecyclerView.ViewHolder(adView) {

    private val adChoicesContainer : LinearLayout = adView.findViewById(R.id.ad_choices_container)
    private val nativeAdIcon : AdIconView = adView.findViewById(R.id.native_ad_icon)
    private val nativeAdTitle : TextView = adView.findViewById(R.id.native_ad_title)
    private val nativeAdMedia : MediaView = adView.findViewById(R.id.native_ad_media)
    private val nativeAdSocialContext : TextView = adView.findViewById(R.id.native_ad_social_context)
    private val nativeAdBody : TextView = adView.findViewById(R.id.native_ad_body)
    private val sponsoredLabel : TextView = adView.findViewById(R.id.native_ad_sponsored_label)
    private val nativeAdCallToAction : Button = adView.findViewById(R.id.native_ad_call_to_action)

    fun render(nativeAd : NativeAd): View {
        nativeAdTitle.text=nativeAd.advertiserName
        nativeAdBody.text = nativeAd.adBodyText
        nativeAdSocialContext.text = nativeAd.adSocialContext
        // INVISIBLE keeps the button's space in the row, so rows with and without a call to action
        // have the same layout.
        nativeAdCallToAction.visibility = if(nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        nativeAdCallToAction.text = nativeAd.adCallToAction
        sponsoredLabel.text = nativeAd.getSponsoredTranslation()
        var clickableViews = mutableListOf<View>()
        // Only the title and the button go in this list, so only those two views are registered as
        // clickable parts of the ad.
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
