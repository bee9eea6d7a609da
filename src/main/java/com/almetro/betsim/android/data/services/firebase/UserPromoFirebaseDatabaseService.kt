/*
 * Stores and looks up promo records in a Firebase Realtime Database under a "promo" node, split
 * into "invite" and "codes" children. Writes push new child records stamped with timestamps, and
 * reads run one-time queries filtered on the "user" or "code" field, reporting back through
 * callbacks. Most methods retry on failure by passing App.newAttempt a closure that calls the same
 * method again with attempt + 1. Results arrive only after Firebase answers, so callers must chain
 * follow-up work inside onComplete.
 */
package com.almetro.betsim.android.data.services.firebase

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.almetro.betsim.android.Betsim
import com.almetro.betsim.android.data.interfaces.FirebaseDatabaseService
import com.almetro.betsim.android.lib.config.App
import com.almetro.betsim.android.lib.user.UserAccount

object UserPromoFirebaseDatabaseService : FirebaseDatabaseService {

    override val database: FirebaseDatabase = FirebaseDatabase.getInstance("https://app-users.example/")
    override val reference: DatabaseReference = database.getReference("promo")

    fun purchaseInvite(user: UserAccount, userSignInKey: String, bonus: Int, onComplete: () -> Unit = {}, attempt: Int = 1) {
        // push() creates a unique child key on the client, and the write then goes to child(key),
        // which is the same location.
        val push = reference.child("invite").push()
        val key = push.key!!

        // "complete" starts at 0, and ServerValue.TIMESTAMP is a placeholder that the server
        // replaces with its own time when it stores the record.
        val data = mutableMapOf<String, Any>(
                "timestamp" to App.timestampServer,
                "code" to user.invite_code,
                "user" to userSignInKey,
                "bonus" to bonus,
                "complete" to 0,
                "last_login" to ServerValue.TIMESTAMP
        )

        reference.child("invite").child(key).setValue(data)
                .addOnSuccessListener { onComplete() }
                .addOnFailureListener { error -> App.newAttempt(error, { purchaseInvite(user, userSignInKey, bonus, onComplete, attempt + 1) }, attempt) }
    }

    fun userIsPurchasedInvite(user: UserAccount, onComplete: (Boolean) -> Unit, attempt: Int = 1) {
        // Matches invite records whose "user" equals user.uid. purchaseInvite stores userSignInKey
        // in that field, so a record is found only when that key equals the uid.
        reference.child("invite").orderByChild("user").equalTo(user.uid).addListenerForSingleValueEvent(object: ValueEventListener {

            override fun onDataChange(data: DataSnapshot) {
                onComplete(data.childrenCount > 0)
            }

            override fun onCancelled(error: DatabaseError) {
                App.newAttempt(error, { userIsPurchasedInvite(user, onComplete, attempt + 1) }, attempt)
            }
        })
    }

    /**
     * Returns the query without running it, so the caller attaches the listener. It selects
     * invites whose "code" equals this user's invite_code.
     */
    fun getPromosPurchasedInviteFromUser(user: UserAccount): Query? {
        return reference.child("invite").orderByChild("code").equalTo(user.invite_code)
    }

    fun completePurchasedPromoInvite(data: MutableMap<String, Any>, onComplete: () -> Unit = {}, attempt: Int = 1) {
        // updateChildren treats each map key as a path relative to "invite", so one call can
        // change fields of several invite records together.
        reference.child("invite").updateChildren(data)
                .addOnSuccessListener { onComplete() }
                .addOnFailureListener { error ->  App.newAttempt(error, { completePurchasedPromoInvite(data, onComplete, attempt + 1) }, attempt) }
    }

    fun userIsPurchasedCode(user: UserAccount, code: String, onComplete: (Boolean) -> Unit, attempt: Int = 1) {
        reference.child("codes").orderByChild("user").equalTo(user.uid).addListenerForSingleValueEvent(object: ValueEventListener {

            override fun onDataChange(data: DataSnapshot) {
                // A linear scan of this user's code records. A record with no "code" value gives
                // the string "null" and does not match.
                var isValid = false

                for (codeData in data.children) {
                    if (codeData.child("code").value.toString() == code) {
                        isValid = true
                        break
                    }
                }

                onComplete(isValid)
            }

            override fun onCancelled(error: DatabaseError) {
                App.newAttempt(error, { userIsPurchasedCode(user, code, onComplete, attempt + 1) }, attempt)
            }
        })
    }

    fun purchaseCode(user: UserAccount, code: String, type: String, metadata: Map<String, Any>, onComplete: () -> Unit = {}, attempt: Int = 1) {
        val push = reference.child("codes").push()
        val key = push.key!!

        // "user" comes from the logged-in account, not from the user parameter.
        val data = mutableMapOf<String, Any>(
                "timestamp" to App.timestampServer,
                "code" to code,
                "user" to Betsim.app.userLoggedIn.uid,
                "type" to type
        )

        // Each metadata key gets a "meta-" prefix, so "source" is stored as "meta-source" and
        // cannot overwrite the fixed fields.
        metadata.entries.forEach { entry -> data["meta-${entry.key}"] = entry.value }

        reference.child("codes").child(key).setValue(data)
                .addOnSuccessListener { onComplete() }
                .addOnFailureListener { error -> App.newAttempt(error, { purchaseCode(user, code, type, metadata, onComplete, attempt + 1) }, attempt) }
    }

    fun updateDateLastLoginUserInvite(user: UserAccount, onComplete: () -> Unit) {
        reference.child("invite").orderByChild("user").equalTo(user.uid).addListenerForSingleValueEvent(object: ValueEventListener {

            override fun onDataChange(data: DataSnapshot) {
                // An empty result still calls onComplete, so the caller always continues.
                if (data.childrenCount == 0L) {
                    onComplete()
                    return
                }

                for (codeData in data.children) {
                    // These writes are not awaited, so onComplete runs before they are confirmed.
                    codeData.child("last_login").ref.setValue(ServerValue.TIMESTAMP)
                }

                onComplete()
            }

            override fun onCancelled(error: DatabaseError) {
                // Errors here are not retried. The caller simply continues.
                onComplete()
            }
        })
    }

}
