// Stand-in for the Facebook Audience Network SDK (5.x): native ad. A load always fills with plain
// texts (load events on the main looper); clicks on the registered views are reported.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the Audience Network SDK, which fetches ads and may report onError, this stub ignores the
 * placement, always loads fixed texts and never reports impressions or media downloads.
 */
public class NativeAd implements Ad {

    private NativeAdListener listener;
    private final List<View> registered = new ArrayList<>();

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdLoaded(this);
        });
    }

    public String getAdvertiserName() {
        return "Advertiser";
    }

    public String getAdBodyText() {
        return "Sponsored content";
    }

    public String getAdSocialContext() {
        return "";
    }

    public boolean hasCallToAction() {
        return true;
    }

    public String getAdCallToAction() {
        return "Learn More";
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView, List<View> clickableViews) {
        unregisterView();
        if (clickableViews != null) {
            for (View v : clickableViews) {
                v.setOnClickListener(clicked -> {
                    if (listener != null) listener.onAdClicked(this);
                });
                registered.add(v);
            }
        }
    }

    public void unregisterView() {
        for (View v : registered) {
            v.setOnClickListener(null);
        }
        registered.clear();
    }
}
