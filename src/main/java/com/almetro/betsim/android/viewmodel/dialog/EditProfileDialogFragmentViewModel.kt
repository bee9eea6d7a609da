/*
 * Reads the current account's name, last name and email for an edit-profile dialog, and sends
 * edited values to the profile manager.
 */
package com.almetro.betsim.android.viewmodel.dialog

import com.almetro.betsim.android.ui.activities.ControllerApplicationActivity
import com.almetro.betsim.android.viewmodel.BaseViewModel

class EditProfileDialogFragmentViewModel(activity: ControllerApplicationActivity) : BaseViewModel(activity) {

    /**
     * Stays a no-op until onResponseUpdateUserProfile replaces it.
     */
    private var onCallbackUpdateUserProfile: () -> Unit = {}

    fun getUserBasicData(callback: (name: String, lastname: String, email: String) -> Unit) {
        userProfileManager.getCurrentUserAccount().let { user ->
            callback.invoke(
                    user.name,
                    user.lastname,
                    user.email)
        }
    }

    /**
     * Passes the callback stored at this moment, so onResponseUpdateUserProfile must run first;
     * registering later does not reach a request already sent.
     */
    fun requestUpdateUserBasicData(name: String, lastname: String, email: String) {
        userProfileManager.updateUserProfileBasicData(
                name,
                lastname,
                email,
                onCallbackUpdateUserProfile)
    }

    fun onResponseUpdateUserProfile(onCallback: () -> Unit) {
        onCallbackUpdateUserProfile = onCallback
    }
}
