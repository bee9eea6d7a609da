/*
 * Reads the current account's invite code from the profile manager on each access.
 */
package com.almetro.betsim.android.viewmodel

import androidx.appcompat.app.AppCompatActivity

class InviteViewModel(activity: AppCompatActivity) : BaseViewModel(activity) {

    val inviteCode: String get() = userProfileManager.getCurrentUserAccount().invite_code

}
