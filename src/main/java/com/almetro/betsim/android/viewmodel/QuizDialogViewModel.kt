/*
 * Exposes the current user account, read from the profile manager that BaseViewModel supplies.
 */
package com.almetro.betsim.android.viewmodel

import androidx.appcompat.app.AppCompatActivity
import com.almetro.betsim.android.lib.user.UserAccount

class QuizDialogViewModel(activity: AppCompatActivity) : BaseViewModel(activity) {
    fun getCurrentUserAccount(): UserAccount {
        return userProfileManager.getCurrentUserAccount()
    }
}
