/*
 * Drives the explore screen's user state: the country, the MAIN tutorial flag, terms acceptance
 * and the daily bonus. Each profile change is followed by a profile or metadata update call. A
 * daily bonus is requested only after the tutorial is shown and the terms are accepted, and a
 * pending bonus is reused before a new one is fetched.
 */
package com.almetro.betsim.android.viewmodel

import androidx.appcompat.app.AppCompatActivity

class ExploreViewModel(activity: AppCompatActivity) : BaseViewModel(activity) {

    private val tutorialTag = "MAIN"
    /**
     * A no-op until onResponseGetBonusDaily registers a callback; bonuses requested before that
     * are dropped.
     */
    private var onBonusDaily: (Long, Int) -> Unit = { _, _ -> }

    fun onResponseGetBonusDaily(callback: (Long, Int) -> Unit) {
        onBonusDaily = callback
    }

    fun getUserCountry(): String? {
        return userProfileManager.getCurrentUserAccount().country
    }

    fun updateUserCountry(countryCode: String) {
        userProfileManager.setUserCountry(countryCode)
        userProfileManager.updateUserProfile()
    }

    // Tutorial

    val isShowedTutorial get() = userProfileManager.isShowedTutorial(tutorialTag)

    private val isNotShowedTutorial get() = !this.isShowedTutorial

    fun completeTutorial() {
        userProfileManager.addTutorialTag(tutorialTag)
        userProfileManager.updateUserProfile()
    }

    // Terms

    fun acceptTerms() {
        userProfileManager.acceptTerms()
        userProfileManager.updateUserMetadata()
    }

    val isUserAcceptTerms get() = userProfileManager.isAcceptTerms()

    val isUserNotAcceptTerms get() = !this.isUserAcceptTerms

    fun getUserKeyId(): String {
        return userProfileManager.getUserKey() ?: ""
    }

    // Bonus daily

    fun removePendingBonusDaily() {
        transactionManager.removePendingBonusDaily()
    }

    fun requestGetBonusDaily() {
        if (isNotShowedTutorial || isUserNotAcceptTerms) return

        if (transactionManager.hasPendingBonusDaily()) {
            // If the pending pair is null despite hasPendingBonusDaily, nothing is reported.
            val pendingBonusDaily = transactionManager.pendingBonusDaily ?: return
            onBonusDaily(pendingBonusDaily.first, pendingBonusDaily.second)
            return
        }

        // The failure callback is empty, so fetch errors are ignored.
        transactionManager.getBonusDaily(userProfileManager.getCurrentUserAccount(), onBonusDaily, {
        })
    }

    fun getCurrentUserLang(): String {
        return userProfileManager.getLang()
    }

}
