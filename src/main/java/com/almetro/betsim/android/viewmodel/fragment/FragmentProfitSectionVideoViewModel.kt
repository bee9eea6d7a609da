/*
 * Supplies the rewarded-video screen with countdown state, reward amounts and bonus crediting.
 * Countdown values are read straight from the LiveData of countDownVideoManager, and resetting
 * goes through the same manager. The reward grows with the user's bank total between configured
 * minimum and maximum values. Crediting goes through userBankManager, with one request in flight
 * at a time, and the provider string is passed back to the registered callback.
 */
package com.almetro.betsim.android.viewmodel.fragment

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData

import com.almetro.betsim.android.viewmodel.BaseViewModel

class FragmentProfitSectionVideoViewModel(activity: AppCompatActivity) : BaseViewModel(activity) {

    // region - requests and its respective responses (callbacks)

    val isFinishCountDownLiveData: LiveData<Boolean>
        get() = countDownVideoManager.isFinishLiveData

    val countDownLiveData: LiveData<Long>
        get() = countDownVideoManager.diffInSecsLiveData

    fun resetCountDown() {
        countDownVideoManager.reset(activity)
    }

    fun getUserKeyId(): String {
        // A missing user key comes back as an empty string rather than null.
        return userProfileManager.getUserKey() ?: ""
    }

    fun getConfigMinCountDown(): Int = countDownVideoManager.timeCountDown

    /**
     * The configured countdown length is passed along, so the check uses the same interval that
     * the countdown shows.
     */
    fun validateDatetimeRangeBetweenVideoRewardedActivity(provider: String, onComplete: (valid: Boolean, diffMinutes: Int, hoursExceededFromLastRecord: Boolean) -> Unit) {

        userActivityManager.validateDatetimeRangeBetweenVideoRewardedActivity(
            timeCountDown = getConfigMinCountDown(),
            provider = provider,
            onComplete = onComplete
        )

    }

    /**
     * The reward is ceil(bank / 100000 × (max − min)) + min, clamped to [min, max]. For example,
     * with min 10 and max 100, a bank of 50000 gives ceil(0.5 × 90) + 10 = 55, and a bank of
     * 200000 gives 190, which is clamped to 100.
     */
    fun getRewardVideoCalculated(): Int {
        val userBank = userProfileManager.getCurrentUserAccount().bank.total
        // Both config values must be Numbers, because the cast throws if a value has another type
        // or is missing.
        val rewardVideoMax = getConfig("reward_video_max") as Number
        val rewardVideoMin = getConfig("reward_video_min") as Number
        val maxAmountToCalculate = 100000

        var rewardCalculated = kotlin.math.ceil(userBank.toDouble()/maxAmountToCalculate * (rewardVideoMax.toDouble() - rewardVideoMin.toDouble())) + rewardVideoMin.toDouble()

        if (rewardCalculated < rewardVideoMin.toDouble()) rewardCalculated = rewardVideoMin.toDouble()
        if (rewardCalculated > rewardVideoMax.toDouble()) rewardCalculated = rewardVideoMax.toDouble()

        // toInt drops any fraction left after clamping to a fractional configured bound.
        return rewardCalculated.toInt()

    }

    fun onResponseUserBankBonusAdded(callback: (bonusValue: Long, provider: String) -> Unit) {
        callbackUserBankBonusAdded = callback
    }
    private var isCalledRequestUserBankAddBonus = false
    private var callbackUserBankBonusAdded: (bonusValue: Long, provider: String) -> Unit = { _, _ ->}
    /**
     * The provider is not sent to the bank. It is only echoed to the callback so the screen knows
     * which video source earned the bonus.
     */
    fun requestUserBankAddBonus(bonusValue: Long, provider: String) {

        if (isCalledRequestUserBankAddBonus)
            return
        isCalledRequestUserBankAddBonus = true

        userBankManager.addBonus(bonusValue) {
            callbackUserBankBonusAdded(bonusValue, provider)
            isCalledRequestUserBankAddBonus = false
        }

    }


    // endregion
}
