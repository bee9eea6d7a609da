/*
 * Credits a daily bonus to the user's bank once per view model instance, then logs a Firebase
 * activity entry and notifies the registered callback.
 */
package com.almetro.betsim.android.viewmodel.fragment

import com.almetro.betsim.android.data.services.firebase.UserActivityFirebaseDatabaseService
import com.almetro.betsim.android.lib.user.UserActivity
import com.almetro.betsim.android.ui.activities.ControllerApplicationActivity
import com.almetro.betsim.android.viewmodel.BaseViewModel

class BonusDailyDialogViewModel(activity: ControllerApplicationActivity) : BaseViewModel(activity) {

    /**
     * Set before the bank call and never reset here, so every later call on this instance returns
     * at once.
     */
    var isCalledRequestUserBankAddBonus: Boolean = false

    var callbackUserBankBonusAdded: () -> Unit = {}

    fun onResponseUserBankBonusAdded(callback: () -> Unit) {
        callbackUserBankBonusAdded = callback
    }

    fun requestUserBankAddBonus(bonusValue: Long) {
        if (isCalledRequestUserBankAddBonus) return
        isCalledRequestUserBankAddBonus = true

        userBankManager.addBonus(bonusValue) {
            // Add a new activity to Firebase
            UserActivityFirebaseDatabaseService.add(
                    UserActivity(UserActivity.Type.ProfitCoinsByBonusDaily(bonusValue.toInt())))
            // The callback is read when the credit completes, so one registered after the request
            // still fires.
            callbackUserBankBonusAdded()
        }
    }
}
