/*
 * Signs users in and registers them through the user profile database service. loginUser reads the
 * profile once, obtains the app instance id asynchronously and checks whether that id is already
 * registered. It may then write the id back, and it updates the last-login time before calling
 * onSuccess. Each failure path calls onFailure with an AuthenticationException code and an
 * instance id, which is empty except when a second account is blocked. registerUser fills in
 * country, instance id and a generated invite code, creates the profile, then records sign-in and
 * initial bank activities.
 */
package com.almetro.betsim.android.data.managers

import android.content.Context
import com.google.firebase.database.DataSnapshot
import com.almetro.betsim.android.data.exceptions.AuthenticationException
import com.almetro.betsim.android.data.services.firebase.UserActivityFirebaseDatabaseService
import com.almetro.betsim.android.data.services.firebase.UserProfileFirebaseDatabaseService
import com.almetro.betsim.android.lib.tasks.LoadInstanceIdTask
import com.almetro.betsim.android.lib.user.UserAccount
import com.almetro.betsim.android.lib.user.UserActivity
import com.almetro.betsim.android.lib.utils.DateUtil
import com.almetro.betsim.android.ui.listeners.ValueEventResponse

object LoginManager : BaseManager() {
    private val firebaseUserProfileService = UserProfileFirebaseDatabaseService
    private val firebaseActivityService = UserActivityFirebaseDatabaseService
    
    fun loginUser(
        context: Context,
        uid: String,
        onSuccess: (user: UserAccount) -> Unit,
        onFailure: (e: AuthenticationException, instance_id: String) -> Unit
    ) {
        // A null reference ends the login at once with NULL_POINTER, before any database read.
        val userProfileRef = firebaseUserProfileService.getProfile(uid)
            ?: return onFailure(AuthenticationException(AuthenticationException.Code.NULL_POINTER), "")
        
        userProfileRef.addListenerForSingleValueEvent(ValueEventResponse(
            onSuccess = { dataSnapshot ->
                if (!dataSnapshot.exists()) {
                    return@ValueEventResponse onFailure(AuthenticationException(AuthenticationException.Code.USER_NOT_EXISTS), "")
                }
                
                LoadInstanceIdTask(context, { instanceId ->
                    val shieldMultiAccount = getConfig("shield_multiaccount") as Boolean
                    
                    firebaseUserProfileService.isAppInstanceIdExist(instanceId, { exists ->
                        if (exists && shieldMultiAccount && dataSnapshot.child("instance_id").value != instanceId) {
                            return@isAppInstanceIdExist onFailure(AuthenticationException(AuthenticationException.Code.INSTANCE_ID_EXISTS), instanceId)
                        }
                        
                        val user: UserAccount = UserAccount.getFromDataSnapshot(dataSnapshot)
                        
                        // An empty string and the text "null" both count as no stored id.
                        if (user.instance_id == "" || user.instance_id == "null") {
                            user.instance_id = instanceId
                            
                            // Skips the write when the loaded instance id is itself empty.
                            if (user.instance_id != "") firebaseUserProfileService.updateProfile(user)
                        }
                        
                        // After the block above, this only matches a profile holding a different
                        // id. Such a profile gets here when the shield is off or the id is not yet
                        // registered.
                        if (user.instance_id != instanceId) {
                            user.instance_id = instanceId
                            user.update()
                        }
                        
                        firebaseUserProfileService.updateDateLastLogin(user, { lastLoginTimestamp ->
                            user.last_login = DateUtil(lastLoginTimestamp)
                            onSuccess(user)
                        })
                    })
                }).execute()
            },
            onFailure = {
                onFailure(AuthenticationException(AuthenticationException.Code.API_EXCEPTION), "")
            }
        ))
    }
    
    fun registerUser(
        context: Context,
        instanceId: String,
        userAccount: UserAccount,
        onSuccess: (user: UserAccount) -> Unit
    ) {
        userAccount.country = UserAccount.getCountry(context)
        userAccount.instance_id = instanceId
        
        // registerUser has no failure callback. onSuccess runs only after create completes, and
        // right after the two activity writes are issued, without waiting on them.
        UserProfileFirebaseDatabaseService.generateInviteCode({ invite_code ->
            userAccount.invite_code = invite_code
            userAccount.resetSettings()
            
            firebaseUserProfileService.create(userAccount, {
                firebaseActivityService.add(UserActivity(UserActivity.Type.UserSignIn()), userAccount.uid)
                firebaseActivityService.add(UserActivity(UserActivity.Type.BankInit(userAccount.bank.init)), userAccount.uid)
                
                onSuccess(userAccount)
            })
        })
    }
}
