/*
 * Fetches the server timestamp for the signed-in user by delegating to
 * UserDatetimeFirebaseDatabaseService, calling onFailure directly when no user key is available.
 */
package com.almetro.betsim.android.data.managers

import com.almetro.betsim.android.data.services.firebase.UserDatetimeFirebaseDatabaseService

object UserDatetimeManager:BaseManager() {

    private val firebaseService = UserDatetimeFirebaseDatabaseService

    fun getServerTimeStamp(
        onComplete: (Long) -> Unit,
        onFailure: () -> Unit = {}
    ) {
        getUserKey()?.let { userKey ->
            firebaseService.getServerTimeStamp(userKey, onComplete, onFailure)
        } ?: onFailure()
    }

}
