/*
 * Credits an offer reward to the user's bank, logs it to Firebase with the reward and total
 * credits, then passes the amount to the registered callback.
 */
package com.almetro.betsim.android.viewmodel.fragment

import androidx.appcompat.app.AppCompatActivity

import com.almetro.betsim.android.data.services.firebase.UserActivityFirebaseDatabaseService
import com.almetro.betsim.android.lib.user.UserActivity
import com.almetro.betsim.android.viewmodel.BaseViewModel

class FragmentProfitSectionOffersViewModel(activity: AppCompatActivity) : BaseViewModel(activity) {

    /**
     * Blocks overlapping requests. It is set before the bank call and cleared only in the
     * completion block.
     */
    private var isCalledRequestUserBankAddBonus: Boolean = false

    private var callbackUserBankBonusAdded: (bonusValue: Long) -> Unit = {}

    fun onResponseUserBankBonusAdded(callback: (bonusValue: Long) -> Unit) {
        callbackUserBankBonusAdded = callback
    }

    fun getUserKey() : String? {
        return userProfileManager.getUserKey()
    }

    /**
     * ironSourceTotalCredits is used only in the activity record, not in the amount credited.
     */
    fun requestUserBankAddBonus(bonusValue: Long, ironSourceTotalCredits: Int) {
        if (isCalledRequestUserBankAddBonus) return
        isCalledRequestUserBankAddBonus = true

        userBankManager.addBonus(bonusValue) {
            // Add a new activity to Firebase
            UserActivityFirebaseDatabaseService.add(
                    UserActivity(UserActivity.Type.ProfitCoinsByIronSource(bonusValue.toInt(), ironSourceTotalCredits)))

            callbackUserBankBonusAdded(bonusValue)
            // Cleared after the callback, so the same instance can request another reward once
            // this one finishes.
            isCalledRequestUserBankAddBonus = false
        }
    }
}
