/*
 * Offers the user coins for watching a rewarded video ad, plus a smaller follow-up bonus video
 * once the main one has paid out. A click runs a server-side time check through the view model; if
 * it passes, the ad is loaded and shown, and the ad listener callbacks drive everything after
 * that. Two step checklists, one for each video kind, collect proof that the countdown ended, the
 * time check passed and the video started. onRewarded pays only when the active checklist is fully
 * true. The payout goes through the view model, whose response callback records the activity,
 * shows a dialog and refreshes the text. currentVideoProviderId is shared state that tells every
 * callback whether the main or the bonus video is running.
 */
package com.almetro.betsim.android.ui.fragments.profit

import android.content.Context
import android.os.Bundle
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import com.crashlytics.android.Crashlytics
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.services.firebase.UserActivityFirebaseDatabaseService
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.tasks.LoadImageFromRefFirebaseTask
import com.almetro.betsim.android.lib.user.UserActivity
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.dialogs.modalview.MessageProfitModalViewDialog
import com.almetro.betsim.android.ui.fragments.BaseFragment
import com.almetro.betsim.android.ui.helpers.Notify
import com.almetro.betsim.android.ui.helpers.ViewElement
import com.almetro.betsim.android.viewmodel.fragment.FragmentProfitSectionVideoViewModel

import kotlin.math.ceil
import kotlin.math.floor

@RequireViewModel(FragmentProfitSectionVideoViewModel::class)
class FragmentProfitSectionVideo
    : BaseFragment<FragmentProfitSectionVideoViewModel>(),
    RewardedVideoAdListener {

    // Conditions that must all be true in a checklist before onRewarded pays anything.
    enum class Step {
        COUNTDOWN_IS_FINISHED,
        TIME_ACTIVITY_IS_FINE,
        VIDEO_STARTED
    }

    private val BACKGROUND_REF: String = "images/decorators/section_video_background-min.png"
    private val adUnit: String = "ca-app-pub-0000000000000000/0000000000"

    lateinit var contextActivity: Context
    lateinit var rewardedVideoAd: RewardedVideoAd
    lateinit var adRequest: AdRequest

    // "admob" marks the main video and "admob-bonus" the bonus video; onRewarded,
    // onRewardedVideoStarted, onPause and onDestroy all branch on this value.
    var currentVideoProviderId: String = "admob"
    // Mirrors the enabled state of the main button and is set only through enableButtonVideo.
    var isVideoAvailable: Boolean = false
    // Set to true after a main reward is paid, and cleared by showVideoMainButton.
    var isVideoBonusAvailable: Boolean = false

    // mutableMapOf keeps insertion order, so checkListIsComplete checks the countdown first, then
    // the time check, then the video start.
    var checkListVideoMain: MutableMap<Step, Boolean> = mutableMapOf(
        Step.COUNTDOWN_IS_FINISHED to false,
        Step.TIME_ACTIVITY_IS_FINE to false,
        Step.VIDEO_STARTED to false
    )
    var checkListVideoBonus: MutableMap<Step, Boolean> = mutableMapOf(
        Step.COUNTDOWN_IS_FINISHED to false,
        Step.TIME_ACTIVITY_IS_FINE to false,
        Step.VIDEO_STARTED to false
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fragment's activity is kept here because the ad pause, resume and destroy calls take
        // it, and the checklist warning modal uses it as its context.
        this.contextActivity = baseActivity
        this.rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this.contextActivity)
        // Routes every ad event to the RewardedVideoAdListener overrides below, which carry the
        // whole load, show and reward flow.
        this.rewardedVideoAd.rewardedVideoAdListener = this
        this.adRequest = AdRequest.Builder().build()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profit_section_video, container, false)
    }

    override fun onViews() {
        // The intro panel starts hidden, so its click listener in onListener only runs if
        // something else makes it visible again.
        requireView().findViewById<ConstraintLayout>(R.id.fragmentSectionVideoIntro)?.gone()

        // Each image is loaded only when the inflated layout contains that view, and both views
        // load the same background reference.
        if (requireView().findViewById<ImageView>(R.id.fragmentSectionVideoImage) != null) {
            LoadImageFromRefFirebaseTask(
                requireView().findViewById(R.id.fragmentSectionVideoImage),
                BACKGROUND_REF
            ).execute()
        }

        if (requireView().findViewById<ImageView>(R.id.fragmentSectionVideoBackground) != null) {
            LoadImageFromRefFirebaseTask(
                requireView().findViewById(R.id.fragmentSectionVideoBackground),
                BACKGROUND_REF
            ).execute()
        }

        // Both checklists start all false each time the views are set up, so nothing carried over
        // from an earlier view can count toward a reward.
        initCheckListVideoMain()
        initCheckListVideoBonus()
        renderData()
    }

    override fun onListener() {
        requireView().findViewById<ConstraintLayout>(R.id.fragmentSectionVideoIntro)?.setOnClickListener {
            if (isVideoAvailable) {
                onClickButtonProfitVideo()
            }
            // The intro animates away on every click, even when the video is not yet available.
            ViewElement.animateViewRightToLeft(requireView().findViewById(R.id.fragmentSectionVideoIntro))
        }

        requireView().findViewById<Button>(R.id.btn_video)?.setOnClickListener {
            onClickButtonProfitVideo()
        }

        requireView().findViewById<Button>(R.id.btn_video_bonus)?.setOnClickListener {
            onClickButtonVideoBonus()
        }
    }

    override fun onResponse() {
        // Runs after requestUserBankAddBonus succeeds, for both the main and the bonus payout. The
        // reward value is narrowed to Int for the activity record and the dialog.
        viewModel.onResponseUserBankBonusAdded { reward, provider ->
            UserActivityFirebaseDatabaseService.add(UserActivity(UserActivity.Type.ProfitCoinsByVideoAd(reward.toInt(), provider)))

            MessageProfitModalViewDialog(baseActivity, reward.toInt())
                .setMessage(getString(R.string.msg_profit_video_success))
                .build()
                .show()

            renderData()
        }

        viewModel.countDownLiveData.observe(this, Observer { seconds ->
            seconds?.let {
                // Shows the remaining seconds as mm:ss on the main button while the countdown
                // runs.
                requireView().findViewById<Button>(R.id.btn_video)?.text = getTimeFormat(it.toInt())
            }
        })

        viewModel.isFinishCountDownLiveData.observe(this, Observer { isFinished ->
            val isComplete = isFinished ?: false
            enableButtonVideo(isComplete)
            // This is the only place COUNTDOWN_IS_FINISHED becomes true, so after a checklist is
            // reset it stays false until the next emission.
            checkListVideoMain[Step.COUNTDOWN_IS_FINISHED] = isComplete
            checkListVideoBonus[Step.COUNTDOWN_IS_FINISHED] = isComplete
        })
    }

    override fun onPause() {
        super.onPause()

        if (this::rewardedVideoAd.isInitialized) {
            this.rewardedVideoAd.pause(this.contextActivity)
        }

        // Leaving the screen while the bonus offer is showing drops that offer: the countdown
        // restarts and the main button comes back.
        if (isVideoAvailable && isVideoBonusAvailable && currentVideoProviderId == "admob") {
            viewModel.resetCountDown()
            showVideoMainButton()
        }
    }

    override fun onResume() {
        super.onResume()

        if (this::rewardedVideoAd.isInitialized) {
            this.rewardedVideoAd.resume(this.contextActivity)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        if (this::rewardedVideoAd.isInitialized) {
            this.rewardedVideoAd.destroy(this.contextActivity)
        }

        // Destroying the fragment while the main video was still available restarts the countdown.
        if (isVideoAvailable && currentVideoProviderId == "admob") {
            viewModel.resetCountDown()
        }
    }

    private fun initCheckListVideoMain() {
        checkListVideoMain = mutableMapOf(
            Step.COUNTDOWN_IS_FINISHED to false,
            Step.TIME_ACTIVITY_IS_FINE to false,
            Step.VIDEO_STARTED to false
        )
    }

    private fun initCheckListVideoBonus() {
        checkListVideoBonus = mutableMapOf(
            Step.COUNTDOWN_IS_FINISHED to false,
            Step.TIME_ACTIVITY_IS_FINE to false,
            Step.VIDEO_STARTED to false
        )
    }

    private fun renderData() {
        requireView().findViewById<TextView>(R.id.txt_promo_video_description)?.text = getStringVideoRewarded()
    }

    private fun getStringVideoRewarded(): Spanned {
        val reward: Int = viewModel.getRewardVideoCalculated()
        return Util.getHtmlString(
            getString(R.string.msg_profit_coins_promo_video_description).format(
                resources.getQuantityString(R.plurals.currency_value, reward, Util.formatValue(reward))
            )
        )
    }

    private fun getTimeFormat(seconds: Int): String {
        // For example, 125 seconds gives minutes = 2 and secondsDiff = 5, so the result is
        // "02:05".
        val minutes = floor(seconds.toDouble() / 60).toInt()
        val secondsDiff = seconds - (minutes * 60)

        return "${if (minutes < 10) "0$minutes" else minutes}:" +
            "${if (secondsDiff < 10) "0$secondsDiff" else secondsDiff}"
    }

    private fun enableButtonVideo(enable: Boolean) {
        // requireView throws when there is no view. That exception is swallowed here, so the flag
        // below is still updated.
        try {
            if (enable) {
                requireView().findViewById<Button>(R.id.btn_video)?.alpha = 1.0F
                requireView().findViewById<Button>(R.id.btn_video)?.isEnabled = true
                // The label is restored here because the countdown observer had replaced it with
                // the mm:ss time.
                requireView().findViewById<Button>(R.id.btn_video)?.setText(R.string.ui_action_profit_video)
            } else {
                requireView().findViewById<Button>(R.id.btn_video)?.alpha = 0.7F
                requireView().findViewById<Button>(R.id.btn_video)?.isEnabled = false
            }
        } catch (e: Exception) {
        }

        isVideoAvailable = enable
    }

    private fun onClickButtonProfitVideo() {
        showDialogLoader()
        currentVideoProviderId = "admob"

        // The callback gives whether enough time has passed since the last video, how many minutes
        // are left to wait, and whether the request failed.
        viewModel.validateDatetimeRangeBetweenVideoRewardedActivity(currentVideoProviderId) { validate, minutes, error ->
            if (error) {
                dismissDialogLoader()
                showToast(R.string.msg_error_system_request_try_again)
                return@validateDatetimeRangeBetweenVideoRewardedActivity
            }

            this.checkListVideoMain[Step.TIME_ACTIVITY_IS_FINE] = validate
            if (validate) {
                // The loader stays open until one of the ad callbacks closes it.
                // onRewardedVideoAdLoaded then shows the ad.
                this.rewardedVideoAd.loadAd(adUnit, adRequest)
                // The bonus button replaces the main button as soon as loading starts, before any
                // reward is earned.
                showVideoBonusButton()
            } else {
                // A failed time check restarts the countdown for the main video only. The bonus
                // path below leaves the countdown alone.
                viewModel.resetCountDown()

                Notify.modal(
                    getString(R.string.ui_label_warning),
                    getString(R.string.msg_error_wait_by_display_video).format(
                        resources.getQuantityString(R.plurals.ui_msg_minutes, minutes, minutes)
                    ),
                    baseActivity
                )

                dismissDialogLoader()
            }
        }
    }

    private fun onClickButtonVideoBonus() {
        showDialogLoader()
        currentVideoProviderId = "admob-bonus"

        viewModel.validateDatetimeRangeBetweenVideoRewardedActivity(currentVideoProviderId) { validate, minutes, error ->
            if (error) {
                dismissDialogLoader()
                showToast(R.string.msg_error_system_request_try_again)
                return@validateDatetimeRangeBetweenVideoRewardedActivity
            }

            this.checkListVideoBonus[Step.TIME_ACTIVITY_IS_FINE] = validate
            if (validate) {
                this.rewardedVideoAd.loadAd(adUnit, adRequest)
                // VIDEO_STARTED is marked here when loading starts, and onRewardedVideoStarted
                // sets it again when playback begins.
                checkListVideoBonus[Step.VIDEO_STARTED] = true
            } else {
                Notify.modal(
                    getString(R.string.ui_label_warning),
                    getString(R.string.msg_error_wait_by_display_video).format(
                        resources.getQuantityString(R.plurals.ui_msg_minutes, minutes, minutes)
                    ),
                    baseActivity
                )

                dismissDialogLoader()
            }
        }
    }

    private fun showVideoBonusButton() {
        // The offered bonus is a third of the main reward, rounded up. For example, a reward of
        // 100 gives ceil(33.33) = 34.
        val bonusReward: Int = ceil(viewModel.getRewardVideoCalculated() / 3.0).toInt()

        requireView().findViewById<Button>(R.id.btn_video_bonus)?.visible()
        requireView().findViewById<Button>(R.id.btn_video)?.gone()
        requireView().findViewById<TextView>(R.id.txt_promo_video_description)?.gone()
        requireView().findViewById<Button>(R.id.btn_video_bonus)?.text = getString(R.string.msg_profit_coins_video_extra).format(
            resources.getQuantityString(R.plurals.currency_value, bonusReward, Util.formatValue(bonusReward))
        )
    }

    private fun showVideoMainButton() {
        requireView().findViewById<Button>(R.id.btn_video_bonus)?.gone()
        requireView().findViewById<Button>(R.id.btn_video)?.visible()
        requireView().findViewById<TextView>(R.id.txt_promo_video_description)?.visible()
        // Resets the visibility flag together with the views, so onPause stops treating the bonus
        // as pending.
        isVideoBonusAvailable = false
    }

    private fun applyReward(rewardItem: RewardItem?, provider: String, ratio: Float = 1.0F) {
        dismissDialogLoader()

        // A missing reward item pays nothing. The loader is still dismissed first, so it never
        // stays open.
        if (rewardItem == null) {
            showToast(R.string.msg_error_system_request)
            return
        }

        viewModel.requestUserBankAddBonus(
            bonusValue = ceil(viewModel.getRewardVideoCalculated().toDouble() * ratio).toLong(),
            provider = provider
        )
    }

    private fun checkListIsComplete(checklist: MutableMap<Step, Boolean>, provider: String): Boolean {
        // The return inside onEach is a non-local return from this function. It stops at the first
        // false step, so only that step is logged.
        checklist.onEach { (key, value) ->
            if (value == false) {
                try {
                    // Logging failures are ignored so they cannot block the return.
                    Crashlytics.logException(Exception("CheckListVideoIncompleteException[$provider] User:${viewModel.getUserKeyId()} => ${key.name}"))
                } catch (ex: Exception) { }

                return false
            }
        }

        return true
    }

    override fun onRewarded(rewardItem: RewardItem?) {
        // The checklist is evaluated before the reset below. Reversing that order would always
        // find all steps false.
        val isCheckListComplete: Boolean = checkListIsComplete(
            when (currentVideoProviderId) {
                "admob" -> { checkListVideoMain }
                else    -> { checkListVideoBonus }
            },
            currentVideoProviderId
        )

        val configMinCountDown = viewModel.getConfigMinCountDown()

        when (currentVideoProviderId) {
            "admob" -> {
                // Resetting the main checklist also clears COUNTDOWN_IS_FINISHED. Another main
                // reward then needs a new countdown-finished emission.
                initCheckListVideoMain()
            }

            else -> {
                // After a bonus reward, whether it is paid or refused, the screen returns to the
                // main button.
                showVideoMainButton()
                initCheckListVideoBonus()
            }
        }

        if (!isCheckListComplete) {
            // The configured minimum countdown value fills two placeholders in the warning text.
            // No payout is requested.
            Notify.modal(
                getString(R.string.ui_label_warning),
                getString(R.string.msg_error_checklist_video_incomplete)
                    .format(configMinCountDown, configMinCountDown),
                contextActivity
            )

            return
        }

        applyReward(
            rewardItem,
            currentVideoProviderId,
            ratio = if (currentVideoProviderId == "admob") 1.0F else 0.333F
        )

        if (currentVideoProviderId == "admob") {
            // Marks the bonus as pending, which onPause uses to decide whether to drop the offer.
            isVideoBonusAvailable = true
        }

        if (currentVideoProviderId != "admob") {
            // Only a bonus payout restarts the countdown. The main countdown restarts through
            // other paths, such as onPause, onDestroy or a failed time check.
            viewModel.resetCountDown()
        }
    }

    override fun onRewardedVideoAdLeftApplication() {
        dismissDialogLoader()
    }
    override fun onRewardedVideoAdClosed() {
        dismissDialogLoader()
    }
    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
        // Restores the main button layout like showVideoMainButton does, but leaves
        // isVideoBonusAvailable unchanged.
        requireView().findViewById<Button>(R.id.btn_video_bonus)?.gone()
        requireView().findViewById<Button>(R.id.btn_video)?.visible()
        requireView().findViewById<TextView>(R.id.txt_promo_video_description)?.visible()

        showToast(
            when (errorCode) {
                // A no-fill result gets its own message, and every other error code gets the
                // generic system error.
                AdRequest.ERROR_CODE_NO_FILL -> { R.string.msg_error_video_ad_code_no_fill }
                else                         -> { R.string.msg_error_system_request }
            }
        )

        dismissDialogLoader()
    }
    override fun onRewardedVideoAdLoaded() {
        dismissDialogLoader()
        // The ad is shown as soon as it finishes loading. The load is started only after a passed
        // time check.
        this.rewardedVideoAd.show()
    }
    override fun onRewardedVideoAdOpened() {
    }
    override fun onRewardedVideoCompleted() {
        dismissDialogLoader()
    }
    override fun onRewardedVideoStarted() {
        // Records that playback began for whichever video kind is active. onRewarded needs this
        // step in the checklist.
        when (currentVideoProviderId) {
            "admob" -> {
                this.checkListVideoMain[Step.VIDEO_STARTED] = true
            }

            else -> {
                this.checkListVideoBonus[Step.VIDEO_STARTED] = true
            }
        }
    }
}
