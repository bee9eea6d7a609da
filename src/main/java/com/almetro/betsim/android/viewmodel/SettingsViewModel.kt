/*
 * Reads the current user's language, timezone, odds type and settings, and writes changes to them
 * through userProfileManager. Each update sets the value and then asks the manager to persist it,
 * passing a registered listener. Language changes report to onChangeUserLang, and every other
 * update reports to onChangeUserSettings. resetUserBank runs a chain of asynchronous steps in
 * which each step starts the next only from its success callback.
 */
package com.almetro.betsim.android.viewmodel

import androidx.appcompat.app.AppCompatActivity
import com.almetro.betsim.android.data.network.models.betfair.Bet
import com.almetro.betsim.android.lib.config.data.InputType
import com.almetro.betsim.android.lib.config.data.Odds

class SettingsViewModel(activity: AppCompatActivity) : BaseViewModel(activity) {

    private var onChangeUserLang: () -> (Unit) = { }
    private var onChangeUserSettings: () -> (Unit) = { }

    /**
     * This one failure listener is shared by every stage of the bank reset chain.
     */
    private var onFailureResetUserBank: () -> (Unit) = { }

    private var onSuccessResetUserBank: () -> (Unit) = { }

    fun onChangeUserLang(callback: () -> (Unit)) {
        onChangeUserLang = callback
    }

    fun onChangeUserSettings(callback: () -> (Unit)) {
        onChangeUserSettings = callback
    }

    fun onFailureResetUserBank(callback: () -> (Unit)) {
        onFailureResetUserBank = callback
    }

    fun onSuccessResetUserBank(callback: () -> (Unit)) {
        onSuccessResetUserBank = callback
    }

    /**
     * Each getter fetches the current account anew, so it reflects values set by the update
     * methods below.
     */
    fun getLang() = userProfileManager.getCurrentUserAccount().lang
    fun getTimezone() = userProfileManager.getCurrentUserAccount().timezone
    fun getOddsType() = userProfileManager.getCurrentUserAccount().odds_type
    fun getUserSettings() = userProfileManager.getCurrentUserAccount().settings

    fun updateUserLang(lang: String) {
        userProfileManager.setUserLang(lang)
        // The new value is set before the update call, and the update gets the language listener
        // rather than the settings one.
        userProfileManager.updateUserProfile(onChangeUserLang)
    }

    fun updateUserTimezone(timezone: String) {
        userProfileManager.setUserTimezone(timezone)
        userProfileManager.updateUserProfile(onChangeUserSettings)
    }

    fun updateUserOddsType(oddsType: Odds.Type) {
        userProfileManager.setUserOddsType(oddsType)
        userProfileManager.updateUserProfile(onChangeUserSettings)
    }

    fun updateSettingInputType(inputType: InputType.Option) {
        userProfileManager.setSettingInputType(inputType)
        // The input type is persisted through updateUserMetadata instead of updateUserProfile, but
        // it still notifies the settings listener.
        userProfileManager.updateUserMetadata(onChangeUserSettings)
    }

    // Cancels in-progress simple bets, then in-progress multiple bets, then resets the bank.
    fun resetUserBank() {
        // The lambdas are declared in reverse of the order they run, because each must exist
        // before the step that calls it. This final step runs only after the multiple bets have
        // been cancelled.
        val onSuccessCancelBetMultiple : () -> (Unit) = {
            userBankManager.resetUserBank(onSuccessResetUserBank, onFailureResetUserBank)
        }
        val onSuccessGetBetMultiples: (bets: List<Bet.Multiple>) -> (Unit) = {bets ->
            userBetMultipleManager.cancelBets(bets, onSuccessCancelBetMultiple, onFailureResetUserBank)
        }
        val onSuccessCancelBetSimples : () -> (Unit) = {
            userBetMultipleManager.getBetsMultipleInProgress(onSuccessGetBetMultiples, onFailureResetUserBank)
        }
        val onSuccessGetBetSimples: (bets: List<Bet>) -> (Unit) = { bets ->
            userBetManager.cancelBets(bets, onSuccessCancelBetSimples, onFailureResetUserBank)
        }
        // This call starts the chain, and every later step is reached only through the success
        // callbacks above.
        userBetManager.getBetsInProgress(onSuccessGetBetSimples, onFailureResetUserBank)
    }
}
