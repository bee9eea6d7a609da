/*
 * Shows a daily bonus dialog with a five-day progress bar. Pressing the bonus button closes the
 * dialog, shows a loader and loads a rewarded video ad, which is shown as soon as it loads. When
 * the ad grants its reward, or fails to load, the view model is asked to add the reward to the
 * user's bank. When the view model reports that the bonus was added, a profit message appears, the
 * loader closes and the onComplete callback runs. The reward and day count come from the arguments
 * set by newInstance and are read in inflateForm, which must run before onListener because
 * dialogLayout is lateinit.
 */
package com.almetro.betsim.android.ui.dialogs

import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.almetro.betsim.android.R
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.dialogs.modalview.MessageProfitModalViewDialog
import com.almetro.betsim.android.viewmodel.fragment.BonusDailyDialogViewModel

@RequireViewModel(BonusDailyDialogViewModel::class)
class BonusDailyDialog : BaseDialogFragment<BonusDailyDialogViewModel>(), RewardedVideoAdListener {

    /**
     * Bonus amount from the arguments; the same value is shown on the button, sent to the view
     * model and shown in the profit message.
     */
    private var reward: Long = 0
    private var bonusDays: Int = 0

    private lateinit var dialogLayout: View
    private lateinit var rewardedVideoAd: RewardedVideoAd

    /**
     * Runs once the bonus has been added or the user cancels; defaults to a no-op.
     */
    private var onComplete: () -> Unit = {}

    /**
     * Returns this, so it can be chained after newInstance.
     */
    fun onComplete(complete: () -> Unit): BonusDailyDialog {
        this.onComplete = complete
        return this
    }

    override fun onViews() {

        inflateForm()

    }

    override fun onListener() {
        dialogLayout.findViewById<Button>(R.id.btn_get_bonus).setOnClickListener {
            close()
            showDialogLoader()
            rewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000000", AdRequest.Builder().build())
        }
        dialogLayout.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            onComplete.invoke()
            close()
        }
    }

    override fun onLiveData() {
        // Registers the callback for a completed bonus add.
        viewModel.onResponseUserBankBonusAdded {
            // The message dialog is posted to the UI thread, while the loader dismissal and
            // onComplete run directly on the calling thread.
            baseActivity.runOnUiThread {
                MessageProfitModalViewDialog(baseActivity, reward.toInt()).build().show()
            }
            dismissDialogLoader()
            onComplete.invoke()

        }
    }

    private fun inflateForm() {
        val activity = this.baseActivity
        reward = arguments?.getLong("reward", 0) ?: 0
        // Falls back to 1 only when there are no arguments at all; a bundle without this key gives
        // 0.
        bonusDays = arguments?.getInt("bonusDays") ?: 1
        this.rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity)
        this.rewardedVideoAd.rewardedVideoAdListener = this

        builder.setTitle(R.string.ui_label_bonus_dialy)
        dialogLayout = activity.layoutInflater.inflate(R.layout.dialog_bonus_daily, null)
        val buttonGetBonus = dialogLayout.findViewById<Button>(R.id.btn_get_bonus)
        // The reward picks both the plural form and the formatted amount placed in the action
        // label.
        buttonGetBonus.text = String.format(activity.getString(R.string.ui_action_get_reward), resources.getQuantityString(R.plurals.currency_value, reward.toInt(), Util.formatValue(reward)))

        val progressBonus = dialogLayout.findViewById<ProgressBar>(R.id.progress_bonus_daily)
        // The label for the current day is looked up by a resource name built from bonusDays.
        val textProgress = dialogLayout.findViewById<TextView>(
            activity.resources.getIdentifier(
                "text_progresss_$bonusDays",
                "id",
                activity.packageName
            )
        )

        // Progress in percent of five bonus days, coloured by threshold
        val progress = Math.floor(bonusDays.toDouble() / 5 * 100).toInt()
        // Examples: 1 day gives 20 (danger), 2 days gives 40 (warning), 3 days gives 60 (accent),
        // 5 days gives 100 (success).
        var color = R.color.colorDanger
        if (progress > 20)
            color = R.color.colorWarning
        if (progress > 40)
            color = R.color.colorAccent

        if (progress > 90)
            color = R.color.colorSuccess

        textProgress.setTypeface(null, Typeface.BOLD)
        textProgress.setTextColor(Util.getColor(activity, color))
        progressBonus.setProgress(progress)
        progressBonus.progressDrawable.setColorFilter(Util.getColor(activity, color), PorterDuff.Mode.SRC_IN)

        setLayout(dialogLayout)
    }

    private fun close() {
        dialog?.cancel()
    }

    fun show(activity: AppCompatActivity) {
        show(activity.supportFragmentManager, "dialogBonusDaily")
    }

    companion object {
        fun newInstance(reward: Long, bonusDays: Int): BonusDailyDialog {
            val dialog = BonusDailyDialog()
            val args = Bundle()
            args.putLong("reward", reward)
            args.putInt("bonusDays", bonusDays)
            dialog.arguments = args
            // Not cancelable, so the dialog can only be closed through its buttons or the close
            // helper.
            dialog.isCancelable = false
            return dialog
        }
    }

    /**
     * Shows the ad as soon as it loads; the loader opened by the bonus button stays up until the
     * bonus is added.
     */
    override fun onRewardedVideoAdLoaded() {
        rewardedVideoAd.show()
    }

    override fun onRewardedVideoAdOpened() {
    }

    override fun onRewardedVideoStarted() {
    }

    override fun onRewardedVideoAdClosed() {
    }

    override fun onRewarded(p0: RewardItem?) {
        viewModel.requestUserBankAddBonus(reward)
    }

    override fun onRewardedVideoAdLeftApplication() {
    }

    /**
     * A failed load also requests the bonus, so the flow still ends in
     * onResponseUserBankBonusAdded.
     */
    override fun onRewardedVideoAdFailedToLoad(p0: Int) {
        viewModel.requestUserBankAddBonus(reward)
    }

    override fun onRewardedVideoCompleted() {
    }
}
