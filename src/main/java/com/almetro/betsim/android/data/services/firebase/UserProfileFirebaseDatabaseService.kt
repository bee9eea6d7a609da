/*
 * Reads and writes user profile records under the "profile" node of a Firebase Realtime Database,
 * with one child per user id holding fields such as bank, auth, metadata, powerups and last_login.
 * The callback-style writers build a plain map from a UserAccount and write it. On failure they
 * hand App.newAttempt the exception, a lambda that re-calls the same method with attempt + 1, and
 * the current attempt. The Task-returning writers leave completion handling to the caller. The
 * query helpers return references or queries for the caller to listen on, while two lookups answer
 * themselves by searching children on an indexed field.
 */
package com.almetro.betsim.android.data.services.firebase

import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.almetro.betsim.android.data.interfaces.FirebaseDatabaseService
import com.almetro.betsim.android.lib.config.App
import com.almetro.betsim.android.lib.user.Bank
import com.almetro.betsim.android.lib.user.UserAccount
import com.almetro.betsim.android.lib.utils.Util

object UserProfileFirebaseDatabaseService  : FirebaseDatabaseService {

    /**
     * Every method below builds its paths from this reference, so all of them are relative to the
     * profile node.
     */
    override val database = FirebaseDatabase.getInstance("https://app-users.example/")
    override val reference = database.getReference("profile")

    /**
     * Runs the profile, bank, auth and last-login writes strictly in sequence through nested
     * success callbacks. callbackComplete fires only after all four succeed, and a step that never
     * succeeds keeps the later steps from starting. When auth_type is null, updateProfileAuth
     * returns without calling back, so the chain ends there.
     */
    fun create(userAccount: UserAccount, callbackComplete : () -> Unit = {}) {
        updateProfile(userAccount, {
            updateProfileBank(userAccount.uid, userAccount.bank, {
                updateProfileAuth(userAccount, {
                    // The server timestamp that updateDateLastLogin passes back is dropped here.
                    updateDateLastLogin(userAccount, { callbackComplete() })
                })
            })
        })
    }

    @Deprecated("Use to method locate in UserBankFirebaseDatabaseService")
    fun updateProfileBank(uid : String,bank: Bank, callbackComplete : () -> Unit = {}, attempt : Int = 1) {
        val userProfileBankMap = mutableMapOf(
                "init" to bank.init,
                "available" to bank.available,
                "exposure" to bank.exposure,
                "bonus" to bank.bonus
        )
        // setValue replaces the whole bank node, so any child not in the four-field map is
        // removed.
        reference.child(uid).child("bank").setValue(userProfileBankMap)
                .addOnSuccessListener {
                    callbackComplete()
                }
                .addOnFailureListener {exception ->
                    App.newAttempt(exception, { this.updateProfileBank(uid, bank, callbackComplete, attempt + 1) }, attempt)
                }
    }

    @Deprecated("Use method updateUserAuthTypes()")
    fun updateProfileAuth(userAccount: UserAccount, callbackComplete : () -> Unit = {}, attempt : Int = 1) {
        val authMap = mutableMapOf<String,String>()
        // A null auth_type writes nothing and never invokes callbackComplete. Otherwise each entry
        // is stored under its key's name.
        userAccount.auth_type?.let { list ->
            list.forEach { (key, value) ->
                authMap[key.name] = value
            }
        } ?: return
        // Replaces the entire auth node with the built map rather than merging into it.
        reference.child(userAccount.uid).child("auth").setValue(authMap)
                .addOnSuccessListener {
                    callbackComplete()
                }
                .addOnFailureListener {exception ->
                    App.newAttempt(exception, { this.updateProfileAuth(userAccount, callbackComplete, attempt + 1) },attempt)
                }
    }

    /**
     * Also replaces the whole auth node; the caller attaches its own listeners to the returned
     * Task.
     */
    fun updateUserAuthTypes(userKey: String, authTypes: Map<String, String>): Task<Void> {
        return reference.child(userKey).child("auth").setValue(authTypes)
    }

    fun updateProfileMetadata(userAccount: UserAccount, callbackComplete : () -> Unit = {}, attempt : Int = 1) {
        // Account metadata is copied first and settings metadata second, so a key present in both,
        // such as "theme", is written with the settings value.
        val metadata = mutableMapOf<String, Any?>()
        userAccount.metadata.forEach {
            metadata[it.key] = it.value
        }
        userAccount.settings.metadata.forEach {
            metadata[it.key] = it.value
        }
        // The catch covers exceptions thrown synchronously while starting the write, such as a
        // value type the database cannot serialize. In that case it still completes the callback,
        // so a waiting caller is not left without one.
        try {
            reference.child(userAccount.uid).child("metadata").setValue(metadata)
                    .addOnSuccessListener {
                        callbackComplete()
                    }
                    .addOnFailureListener {exception ->
                        App.newAttempt(exception, { updateProfileMetadata(userAccount, callbackComplete, attempt + 1) }, attempt)
                    }
        } catch (e: Exception) {
            callbackComplete()
        }
    }

    /**
     * Writes one metadata child, leaving its siblings untouched, and returns the Task.
     */
    fun updateAttributeMetadata(userAccount: UserAccount, attribute : String, value : Any)
            = reference.child(userAccount.uid).child("metadata").child(attribute).setValue(value)

    fun updateProfilePowerUps(userAccount: UserAccount, callbackComplete : () -> Unit = {}, attempt : Int = 1) {
        val powerUps = mutableMapOf<String,Any?>()
        userAccount.powerups.forEach {
            // Keyed by the power-up type's asAttribute, so two power-ups of the same type collapse
            // into the last one seen.
            powerUps[it.powerUp.type.asAttribute] = it.getData()
        }
        reference.child(userAccount.uid).child("powerups").setValue(powerUps)
                .addOnSuccessListener {
                    callbackComplete()
                }
                .addOnFailureListener {exception ->
                    App.newAttempt(exception, { updateProfilePowerUps(userAccount, callbackComplete, attempt + 1) }, attempt)
                }
    }

    fun updateProfile(userAccount: UserAccount, callbackComplete : () -> Unit = {}, attempt : Int = 1) {
        // tutorial is flattened with "|" (for example ["a","b"] becomes "a|b"), and odds_type is
        // stored as its lowercased enum name.
        val userProfileMap = mutableMapOf(
                "uid" to userAccount.uid,
                "email" to userAccount.email,
                "name" to userAccount.name,
                "lastname" to userAccount.lastname,
                "image" to userAccount.imageUrl,
                "timezone" to userAccount.timezone,
                "lang" to userAccount.lang,
                "status" to userAccount.status,
                "country" to userAccount.country,
                "bonus_rate" to userAccount.bonus_rate.max,
                "invite_code" to userAccount.invite_code,
                "odds_type" to userAccount.odds_type.name.toLowerCase(),
                "instance_id" to userAccount.instance_id,
                "tutorial" to userAccount.tutorial.joinToString("|"),
                "app_version" to "2.0.6.2",
                "score" to userAccount.score
        )
        // updateChildren merges these keys into the user node, so bank, auth, metadata, powerups
        // and last_login keep their existing values.
        reference.child(userAccount.uid).updateChildren(userProfileMap)
                .addOnSuccessListener {
                    callbackComplete()
                }
                .addOnFailureListener {exception ->
                    App.newAttempt(exception, { updateProfile(userAccount, callbackComplete, attempt + 1) }, attempt)
                }
    }

    fun updateDateLastLogin(userAccount: UserAccount, callbackComplete : (Long) -> Unit, attempt : Int = 1) {
        // ServerValue.TIMESTAMP is replaced by the server's clock in milliseconds, so the real
        // value is only known by reading it back afterwards.
        reference.child(userAccount.uid).child("last_login").setValue(ServerValue.TIMESTAMP)
                .addOnSuccessListener {
                    // The invite record is updated first, and only then is last_login read once
                    // and returned.
                    UserPromoFirebaseDatabaseService.updateDateLastLoginUserInvite(userAccount, {
                        reference.child(userAccount.uid).child("last_login").orderByValue().addListenerForSingleValueEvent(object : ValueEventListener {
                            override fun onDataChange(data: DataSnapshot) {
                                val value = data.value
                                // The stored value is converted through its string form to Long; a
                                // missing value yields 0L.
                                val timestamp = value?.toString()?.toLong() ?: 0L
                                callbackComplete(timestamp)
                            }

                            override fun onCancelled(databaseError: DatabaseError) {

                            }
                        })
                    })
                }
                .addOnFailureListener {exception ->
                    App.newAttempt(exception, { updateDateLastLogin(userAccount, callbackComplete, attempt + 1) }, attempt)
                }
    }

    /**
     * The Task variant sets the server timestamp without updating the invite record and without
     * reading the value back.
     */
    fun updateDateLastLogin(uid: String): Task<Void> {
        return reference.child(uid).child("last_login").setValue(ServerValue.TIMESTAMP)
    }

    /**
     * keepSynced(true) keeps this user's node cached and refreshed locally even without an active
     * listener, so later reads can be served from the local copy.
     */
    fun getProfile(uid : String) : Query? {
        return reference.child(uid).apply {
            keepSynced(true)
        }
    }

    /**
     * Unlike getProfileBankAttribute, this reference is not kept synced.
     */
    fun getBankReference(uid: String): DatabaseReference {
        return reference.child(uid).child("bank")
    }

    fun getProfileBankAttribute(uid : String, attr : String) : DatabaseReference {
        return reference.child(uid).child("bank").child(attr).apply {
            keepSynced(true)
        }
    }

    /**
     * Matches profiles whose invite_code equals code exactly; the caller must attach a listener to
     * get results.
     */
    fun getUserProfileByInviteCode(code : String) : Query? = reference.orderByChild("invite_code").equalTo(code)

    fun isAppInstanceIdExist(instanceId: String, callback: (Boolean) -> Unit, attempt : Int = 1) {
        reference.orderByChild("instance_id").equalTo(instanceId).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {
                App.newAttempt(databaseError, { isAppInstanceIdExist(instanceId, callback, attempt + 1) }, attempt)
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // True when at least one profile already carries this instance id.
                callback(dataSnapshot.exists())
            }
        })
    }

    fun generateInviteCode(callback: (String) -> Unit, attempt: Int = 1) {
        // The candidate code is "B" followed by five characters from Util.generateRandomString; it
        // is queried against existing invite codes before being handed out.
        val code = "B"+Util.generateRandomString(5,false)
        reference.orderByChild("invite_code").equalTo(code).addListenerForSingleValueEvent(
                object : ValueEventListener {
                    override fun onCancelled(databaseError: DatabaseError) {
                        App.newAttempt(databaseError, { generateInviteCode(callback, attempt + 1) }, attempt)
                    }

                    override fun onDataChange(data: DataSnapshot) {
                        if(data.exists())
                            // On a collision, a fresh code is drawn and checked the same way, so
                            // callback only receives a code that no profile held when it was
                            // queried.
                            generateInviteCode(callback)
                        else
                            callback(code)
                    }
                }
        )
    }
}
