/*
 * Base for bet-confirmation dialogs that show ads. On creation it starts loading a rewarded video
 * tied to the host activity and passes load, failure and reward events to an optional
 * RewardedVideoListener; a reward adds the configured bonus rate to the view model. Subclasses
 * call loadRewardedVideo to show that video once it has loaded. They call showAdInterstitial to
 * request an interstitial after one second, and its onComplete lets the flow continue after the ad
 * closes or fails, or after a 15-second fallback.
 */
package com.almetro.betsim.android.ui.dialogs

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler

import com.crashlytics.android.Crashlytics
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.almetro.betsim.android.R
import com.almetro.betsim.android.ui.dialogs.modalview.MessageFailureModalViewDialog
import com.almetro.betsim.android.ui.dialogs.modalview.MessageSuccessModalViewDialog
import com.almetro.betsim.android.viewmodel.dialog.ConfirmSelectionBetDialogFragmentViewModel

abstract class ConfirmSelectionBetFragmentDialog :
    BaseDialogFragment<ConfirmSelectionBetDialogFragmentViewModel>(), RewardedVideoAdListener {

    /**
     * Null until setRewardedVideoListener is called; the safe calls drop load, failure and reward
     * events in the meantime.
     */
    private var rewardedVideoListener: RewardedVideoListener? = null

    /**
     * Set in onCreate, so every helper that reads it, including the delayed interstitial runnable,
     * needs onCreate to have run first or lateinit access throws.
     */
    private lateinit var activityContext: Activity

    private lateinit var rewardedVideo: RewardedVideoAd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activityContext = baseActivity

        // Initialised before any ad callback can read configBonusRateRewarded or call
        // addBonusRate.
        viewModel.initializeViewModel()

        rewardedVideo = MobileAds.getRewardedVideoAdInstance(activityContext)
        // Assigned before loadAd so the load result reaches this fragment.
        rewardedVideo.rewardedVideoAdListener = this
        rewardedVideo.loadAd("ca-app-pub-0000000000000000/0000000000", AdRequest.Builder().build())
    }

    override fun onDestroy() {
        super.onDestroy()
        // The video instance belongs to the activity, so it must stop calling this fragment.
        rewardedVideo.rewardedVideoAdListener = null
    }

    /**
     * A load that finishes before this call is not replayed, so a late listener never receives
     * onLoaded.
     */
    fun setRewardedVideoListener(listener: RewardedVideoListener){
        this.rewardedVideoListener = listener
    }

    override fun onRewardedVideoAdClosed() {

    }

    override fun onRewardedVideoAdLeftApplication() {
    }

    override fun onRewardedVideoAdOpened() {

    }

    override fun onRewardedVideoCompleted() {

    }

    /**
     * Only reports readiness; showing is left to loadRewardedVideo.
     */
    override fun onRewardedVideoAdLoaded() {
        rewardedVideoListener?.onLoaded()
    }

    /**
     * Worked example: with configBonusRateRewarded of 5, addBonusRate(5) runs and then the
     * listener's onRewarded fires. With 0 the method returns early, so nothing is added and the
     * listener is not told.
     */
    override fun onRewarded(reward: RewardItem?) {
        val bonusRate = viewModel.configBonusRateRewarded

        if (bonusRate == 0) {
            return
        }

        viewModel.addBonusRate(bonusRate)

        rewardedVideoListener?.onRewarded()
    }

    override fun onRewardedVideoStarted() {

    }

    /**
     * The error code is not passed on; the listener only learns that loading failed.
     */
    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
        rewardedVideoListener?.onFailed()
    }

    /**
     * Despite the name, this shows an ad that is already loaded; otherwise it does nothing and
     * does not start a new load.
     */
    protected fun loadRewardedVideo() {
        if (rewardedVideo.isLoaded) {
            rewardedVideo.show()
        }
    }

    /**
     * Each call creates and loads a new InterstitialAd, and the loaded ad reaches callbackAdLoaded
     * typed as Any?.
     */
    fun builderInterstitial(
        context: Context,
        callbackAdLoaded: (Any?) -> Unit,
        callbackAdFailed: () -> Unit,
        callbackAdClosed: () -> Unit = {},
        callbackAdShown: () -> Unit = {}
    ) {
        val interstitialAd = InterstitialAd(context)
        interstitialAd.adUnitId = "ca-app-pub-0000000000000000/1111111111"
        val adRequest = AdRequest.Builder().build()
        interstitialAd.loadAd(adRequest) // Load an ad
        interstitialAd.adListener = object : AdListener() {

            override fun onAdClosed() {
                callbackAdClosed()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                callbackAdFailed()

                // A no-fill result is not logged; every other failure code is sent to Crashlytics.
                if (errorCode != AdRequest.ERROR_CODE_NO_FILL) {
                    val exception = Exception("Failed to load Ad in Confirm Bet(Interestitial: $errorCode")
                    Crashlytics.logException(exception)
                }
            }

            override fun onAdLoaded() {
                super.onAdLoaded()

                // The ad is handed back so the caller decides whether to show it.
                callbackAdLoaded(interstitialAd)
            }

            override fun onAdOpened() {
                super.onAdOpened()

                callbackAdShown()
            }

        }
    }

    /**
     * Both message helpers read their texts from string resources through activityContext.
     */
    fun showModalMessageFailure() {
        val title = activityContext.getString(R.string.msg_error_wrong_occurred)
        val messageFailureDialog = MessageFailureModalViewDialog(activityContext, title)
        messageFailureDialog.setExtra(activityContext.getString(R.string.msg_error_bet_create_task_for_place)).build().show()
    }

    fun showModalMessageSuccess() {
        val title = activityContext.getString(R.string.msg_bet_placed_success_line_1)
        val messageSuccessDialog = MessageSuccessModalViewDialog(activityContext, title)
        messageSuccessDialog.setExtra(activityContext.getString(R.string.msg_bet_placed_success_line_2)).build().show()
    }

    protected fun showAdInterstitial(onComplete: () -> Unit) {
        // Set on failure and on open as well as by the 15000 ms fallback, so onComplete runs once:
        // the fallback skips after callbackAdFailed, and an ad that loads after the fallback is
        // not shown.
        var isVideoShown = false

        // The interstitial request starts 1000 ms after this call.
        Handler().postDelayed(object: Runnable {
            override fun run(){
                // Shows the ad only if no failure, fallback or earlier open has already set the
                // flag.
                val callbackAdLoaded = { interstitialAd: Any? ->
                    if (!isVideoShown) (interstitialAd as InterstitialAd).show()
                }
                val callbackAdFailed = {
                    isVideoShown = true
                    onComplete()
                }
                // Closing does not touch the flag; onAdOpened has already set it, so the fallback
                // will skip.
                val callbackAdClosed = onComplete
                val callbackAdShown = {
                    isVideoShown = true
                }
                builderInterstitial(activityContext, callbackAdLoaded, callbackAdFailed, callbackAdClosed, callbackAdShown)
            }

        }, 1000)

        // Fallback: continue if no ad was shown or failed within the timeout
        Handler().postDelayed(object :Runnable {
            override fun run() {
                // Worked example: the ad opens at 3000 ms and sets the flag, the fallback at 15000
                // ms returns here, and closing the ad calls onComplete once.
                if (isVideoShown) {
                    return
                }

                isVideoShown = true
                onComplete()
            }

        }, 15000)
    }

    /**
     * onLoaded, onFailed and onRewarded mirror the rewarded-video load, load-failure and reward
     * callbacks above.
     */
    interface RewardedVideoListener {
        fun onLoaded()
        fun onFailed()
        fun onRewarded()
    }
}
