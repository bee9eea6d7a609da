// Stand-in for the IronSource SDK: the offerwall. After init it is available; showing it opens it,
// completes one offer worth OFFER_CREDITS coins and closes it. Credits the listener does not take
// stay pending (kept in SharedPreferences with the running total) until getOfferwallCredits()
// delivers them. Events go to the listener set at delivery time, on the main looper.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.OfferwallListener;

public class IronSource {

    public enum AD_UNIT { OFFERWALL }

    private static final int OFFER_CREDITS = 100;

    private static OfferwallListener listener;
    private static SharedPreferences prefs;
    private static boolean available;

    /**
     * The app key and ad units are ignored, and no network request is made: the offerwall becomes
     * available on a later turn of the main looper.
     */
    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        prefs = activity.getApplicationContext().getSharedPreferences("ironsource_offerwall", Context.MODE_PRIVATE);
        post(() -> {
            available = true;
            if (listener != null) listener.onOfferwallAvailable(true);
        });
    }

    public static void setOfferwallListener(OfferwallListener offerwallListener) {
        listener = offerwallListener;
    }

    public static boolean isOfferwallAvailable() {
        return available;
    }

    public static void showOfferwall() {
        post(() -> {
            if (listener == null) return;
            if (!available) {
                listener.onOfferwallShowFailed(new IronSourceError(1, "Offerwall is not available"));
                return;
            }
            listener.onOfferwallOpened();
            if (SupersonicConfig.getConfigObj().isClientSideCallbacks()) {
                prefs.edit()
                        .putInt("pending", prefs.getInt("pending", 0) + OFFER_CREDITS)
                        .putInt("total", prefs.getInt("total", 0) + OFFER_CREDITS)
                        .apply();
                deliverCredits();
            }
            if (listener != null) listener.onOfferwallClosed();
        });
    }

    public static void getOfferwallCredits() {
        post(() -> {
            if (listener == null) return;
            if (prefs == null) {
                listener.onGetOfferwallCreditsFailed(new IronSourceError(2, "IronSource is not initialised"));
                return;
            }
            deliverCredits();
        });
    }

    /**
     * Empty here, as is onPause; the real SDK uses these calls to follow the activity's lifecycle.
     */
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    private static void deliverCredits() {
        int pending = prefs.getInt("pending", 0);
        if (pending > 0 && listener != null
                && listener.onOfferwallAdCredited(pending, prefs.getInt("total", 0), false)) {
            prefs.edit().putInt("pending", 0).apply();
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
