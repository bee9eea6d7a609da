/*
 * Serves as the base class for activity view models, giving subclasses shared manager objects and
 * one tie to the owning activity. The PayU instance is fetched using the user's language when the
 * view model is built, and the init block then hands the activity to the authentication manager.
 * The lifecycle hooks are empty, so subclasses override only what they need.
 */
package com.almetro.betsim.android.viewmodel

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.almetro.betsim.android.data.managers.AdminManager
import com.almetro.betsim.android.data.managers.AuthenticationManager
import com.almetro.betsim.android.data.managers.BetfairManager
import com.almetro.betsim.android.data.managers.CountDownVideoManager
import com.almetro.betsim.android.data.managers.LoginManager
import com.almetro.betsim.android.data.managers.PayUManager
import com.almetro.betsim.android.data.managers.PromoInviteManager
import com.almetro.betsim.android.data.managers.QuizManager
import com.almetro.betsim.android.data.managers.ShopManager
import com.almetro.betsim.android.data.managers.TransactionManager
import com.almetro.betsim.android.data.managers.UserActivityManager
import com.almetro.betsim.android.data.managers.UserBankManager
import com.almetro.betsim.android.data.managers.UserBetManager
import com.almetro.betsim.android.data.managers.UserBetMultipleManager
import com.almetro.betsim.android.data.managers.UserProfileManager
import com.almetro.betsim.android.lib.user.UserAccount

/*
 * Activity view model wrapper to assist data manipulation logic
 */
open class BaseViewModel(val activity: AppCompatActivity) {
    // helper classes
    protected val adminManager = AdminManager
    protected val betfairManager = BetfairManager
    protected val shopManager = ShopManager
    /**
     * UserAccount.lang is read once, at construction, to get this instance.
     */
    protected val payUManager = PayUManager.getInstance(UserAccount.lang)
    protected val userProfileManager = UserProfileManager
    protected val userBankManager = UserBankManager
    protected val userBetManager = UserBetManager
    protected val userBetMultipleManager = UserBetMultipleManager
    protected val userActivityManager = UserActivityManager
    protected val transactionManager = TransactionManager
    protected val authenticationManager = AuthenticationManager
    protected val loginManager = LoginManager
    protected val promoInviteManager = PromoInviteManager
    protected val quizManager = QuizManager
    protected val countDownVideoManager = CountDownVideoManager

    /**
     * The caller picks T, and nothing here checks that the named config value really is that type.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> getConfig(name: String) = adminManager.getConfig<T>(name)

    fun getSyncConfigResult(onSuccess: () -> Unit, onFailure: () -> Unit) {
        // The observer is tied to the activity's lifecycle, and each call adds another observer,
        // so repeated calls each run their callbacks.
        adminManager.getSyncConfigLiveData().observe(activity, Observer {
            // A null value means no sync result yet, so neither callback runs.
            if (it != null) {
                if (it) onSuccess() else onFailure()
            }
        })
    }

    /**
     * Kotlin runs this after the property initializers above, so every manager field is already
     * set.
     */
    init {
        authenticationManager.initialize(activity)
    }

    // Activity lifecycle
    open fun onResume() {
    }

    /**
     * These hooks run only if the owning activity calls them.
     */
    open fun onPause() {
    }

    open fun onDestroy() {
    }

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
