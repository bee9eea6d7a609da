/*
 * Lets a screen set handlers for account results, then starts activity-history and sign-in-method
 * requests through the managers that BaseViewModel supplies. Each request passes along whichever
 * handler the matching setter last stored, so handlers should be set before the request is made.
 * Sign-in methods are read as a map from auth type to a string, and a type counts as linked when
 * it is a key in that map.
 */
package com.almetro.betsim.android.viewmodel

import androidx.appcompat.app.AppCompatActivity
import com.almetro.betsim.android.lib.user.UserAccount
import com.almetro.betsim.android.lib.user.UserActivity

class MyAccountViewModel(activity: AppCompatActivity) : BaseViewModel(activity) {

    /**
     * Every handler starts as an empty lambda, so a request made before its setter is called still
     * runs, but its result is dropped.
     */
    private var onResponseGetUserActivities: ((List<UserActivity>) -> Unit) = {}
    private var onSuccessRemoveUserAuthType: ((UserAccount.AuthType) -> Unit) = {}
    private var onFailureRemoveUserAuthType: (() -> Unit) = {}
    private var onSuccessAddUserAuthType: ((UserAccount.AuthType) -> Unit) = {}
    private var onFailureAddUserAuthType: (() -> Unit) = {}

    fun onResponseGetUserActivities(callback: (List<UserActivity>) -> Unit){
        this.onResponseGetUserActivities = callback
    }

    fun onSuccessRemoveAuthType(callback: ((UserAccount.AuthType) -> Unit)) {
        this.onSuccessRemoveUserAuthType = callback
    }

    fun onFailureRemoveAuthType(callback: (() -> Unit)) {
        this.onFailureRemoveUserAuthType = callback
    }

    fun onSuccessAddAuthType(callback: ((UserAccount.AuthType) -> Unit)) {
        this.onSuccessAddUserAuthType = callback
    }

    fun onFailureAddAuthType(callback: (() -> Unit)) {
        this.onFailureAddUserAuthType = callback
    }

    fun requestGetUserActivities() {
        // The lambda held at this moment is what gets passed on; setting a new handler afterwards
        // does not change a call that has already been made.
        userActivityManager.getUserActivities(onResponseGetUserActivities)
    }

    fun getUserAuthType(): Map<UserAccount.AuthType, String> {
        return userProfileManager.getAuthTypes()
    }

    fun getCurrentUserProfile(): UserAccount {
        return userProfileManager.getCurrentUserAccount()
    }

    /**
     * Only the keys are checked, so the string stored for a type has no effect on the result.
     */
    fun isUserHasAuthType(authType: UserAccount.AuthType): Boolean {
        return getUserAuthType().containsKey(authType)
    }

    fun requestAddUserAuthType(authType: UserAccount.AuthType, authId: String) {
        // The success handler is given the auth type, and the failure handler takes no arguments.
        userProfileManager.addUserAuthType(authType, authId, onSuccessAddUserAuthType,  onFailureAddUserAuthType)
    }

    fun requestRemoveUserAuthType(authType: UserAccount.AuthType) {
        userProfileManager.removeUserAuthType(authType, onSuccessRemoveUserAuthType, onFailureRemoveUserAuthType)
    }
}
