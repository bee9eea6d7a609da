/*
 * Exposes the account, bank, promo and video-countdown state held by managers inherited from
 * BaseViewModel to a hosting activity. Construction starts the countdown, and onPause and onResume
 * pause and resume it along with the activity. Bank changes are pushed through LiveData observed
 * on the activity's lifecycle. refreshUserBankExposure recomputes exposure from the bets in
 * progress, fetching each multiple bet once, and reports the total through callbacks.
 */
package com.almetro.betsim.android.viewmodel

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.crashlytics.android.Crashlytics
import com.almetro.betsim.android.data.network.models.betfair.Bet
import com.almetro.betsim.android.lib.user.Bank
import com.almetro.betsim.android.lib.user.UserAccount
import org.json.JSONObject

class ControllerViewModel(activity: AppCompatActivity) : BaseViewModel(activity) {

    fun getIsFinishCountDownVideoLiveData(): LiveData<Boolean> = countDownVideoManager.isFinishLiveData

    val countDownVideoLiveData: LiveData<Long>
        get() = countDownVideoManager.diffInSecsLiveData

    /**
     * Converts the manager's countdown to seconds by multiplying by 60, so a value of 5 gives 300.
     */
    val timeCountDownInSecondsVideo
        get() = countDownVideoManager.timeCountDown * 60

    init {
        countDownVideoManager.start(activity)
    }

    val configMinVersion: Pair<String, Int>
        get() {
            // The config value must be a String holding JSON with a "name" string and a "code"
            // int, or the cast or the parse throws.
            val jsonObject = JSONObject(getConfig("require_min_android_version") as String)
            return Pair(jsonObject.getString("name"), jsonObject.getInt("code"))
        }

    fun onChangeUserBank(callback: (bank: Bank) -> Unit) {
        // The activity is the lifecycle owner, so updates stop when it is destroyed; null banks
        // are skipped.
        userBankManager.userBankLiveData.observe(activity, Observer {
            it?.let {
                callback(it)
            }
        })
    }

    fun onResponseInviteCodeRedeemed(callback: (balance: Long, amount: Int) -> Unit) {
        promoInviteManager.onResponseInviteCodeRedeemed(callback)
    }

    fun loadUserAccountBonusRate() {
        promoInviteManager.loadBonusRate()
    }

    val currentUserProfile: UserAccount
        get() = userProfileManager.getCurrentUserAccount()

    val currentUserLang: String
        get() = userProfileManager.getLang()

    fun setUserBank(bank: Bank) {
        userBankManager.setUserBank(bank)
    }

    fun resetBank(onSuccess: () -> Unit, onFailure: () -> Unit) {
        userBankManager.resetUserBank(onSuccess, onFailure)
    }

    fun refreshUserBankExposure(onSuccess: (Long) -> Unit, onFailure: () -> Unit) {
        val bank = currentUserProfile.bank
        val keysMultiple = arrayListOf<String>()
        val keysMultipleProcessed = arrayListOf<String>()
        var callback: (List<Bet>) -> Unit = {
            try {
                var exposure: Long = 0
                // The first pass collects each distinct multiple key, so the check after the loop
                // knows whether any asynchronous fetch was started.
                it.forEach {
                    if (it.isMultiple() && !keysMultiple.contains(it.refKeyMultiple!!)) keysMultiple.add(it.refKeyMultiple!!)
                }
                it.forEach {
                    if (it.isMultiple() && !keysMultipleProcessed.contains(it.refKeyMultiple!!)) {
                        userBetMultipleManager.getBetMultiple(it.refKeyMultiple!!, {
                            exposure += it.value
                            // Reports the total once, from the callback whose fetched multiple has
                            // an id equal to the last key queued; exposure then holds whatever the
                            // fetches completed by that point added.
                            if (keysMultipleProcessed[keysMultipleProcessed.lastIndex] == it.id) {
                                onSuccess(exposure)
                            }
                        }, onFailure)
                        keysMultipleProcessed.add(it.refKeyMultiple!!)
                    } else {
                        // Bets not sent for a multiple fetch add their selection value only when
                        // it is positive; for example, values 50 and -10 add 50.
                        if (it.selection.value > 0) {
                            exposure += it.selection.value
                        }

                    }
                }
                // With no multiples nothing is fetched, so the total summed synchronously is
                // reported here.
                if (keysMultiple.size == 0) {
                    onSuccess(exposure)
                }
            } catch (ex: Exception) {
                // Errors, such as a multiple bet with a null refKeyMultiple, are logged, not
                // rethrown, and the stored exposure is reported instead.
                Crashlytics.logException(ex)
                onSuccess(bank.exposure)
            }
        }
        userBetManager.getBetsInProgress(callback, onFailure)
    }

    fun updateUserBankExposure(exposure: Long, onSuccess: () -> Unit, onFailure: () -> Unit) {
        userBankManager.updateUserBankExposure(exposure, onSuccess, onFailure)
    }

    override fun onPause() {
        super.onPause()
        countDownVideoManager.pause()
    }

    override fun onResume() {
        super.onResume()
        countDownVideoManager.resume()
    }

}
