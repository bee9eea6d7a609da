/*
 * Writes user activity entries to activity/<uid>/<key>, either one at a time with setValue or as a
 * batch with one updateChildren, and builds queries over them by timestamp or by metadata. Each
 * entry holds its push key, type, server timestamp, a bank value and one meta-prefixed field per
 * metadata pair. A failed write goes to App.newAttempt with a retry that calls the same add with
 * attempt increased by one.
 */
package com.almetro.betsim.android.data.services.firebase

import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ServerValue
import com.almetro.betsim.android.Betsim
import com.almetro.betsim.android.data.interfaces.FirebaseDatabaseService
import com.almetro.betsim.android.lib.config.App
import com.almetro.betsim.android.lib.user.UserActivity

object UserActivityFirebaseDatabaseService : FirebaseDatabaseService {
    override val database =
        FirebaseDatabase.getInstance("https://app-users.example/")
    override val reference = database.getReference("activity")

    fun add(userActivity: UserActivity,uid:String="", attempt: Int = 1) {
        // push() on the activity root only creates a key; the write itself goes under the user's
        // node with that key.
        val activity = reference.push()
        val key = activity.key!!
        // If reading the logged-in user's bank throws, bank is stored as -1 instead of the
        // "available(bonus)" string.
        val dataSent = mutableMapOf(
            "id" to key,
            "type" to userActivity.type,
            "timestamp" to ServerValue.TIMESTAMP,
                "bank" to try {
                "${Betsim.app.userLoggedIn.bank.available}(${Betsim.app.userLoggedIn.bank.bonus})"
            }catch (e:Exception){
                -1
            }
        )
        userActivity.metadata.forEach {
            // The meta- prefix on metadata keys is what getQueryByMetadata orders by.
            dataSent["meta-${it.key}"] = it.value
        }
        // An empty uid falls back to the logged-in user's uid.
        reference.child(if(uid=="")Betsim.app.userLoggedIn.uid else uid).child(key).setValue(dataSent).addOnFailureListener {
            App.newAttempt(it, { add(userActivity,uid, attempt + 1) }, attempt)
        }
    }

    fun add(userActivities: ArrayList<UserActivity>, uid:String="", attempt: Int = 1) {
        val data = mutableMapOf<String, Map<String, Any>>()
        userActivities.forEach { userActivity ->
            val activity = reference.push()
            val key = activity.key!!
            val dataSent = mutableMapOf(
                "id" to key,
                "type" to userActivity.type,
                "timestamp" to ServerValue.TIMESTAMP,
                "bank" to try {
                    Betsim.app.userLoggedIn.bank.total
                }catch (e:Exception){
                    -1
                }
            )
            userActivity.metadata.forEach {
                dataSent["meta-${it.key}"] = it.value
            }
            // Entries are gathered under their keys so that a single updateChildren writes the
            // whole batch.
            data[key] = dataSent
        }
        reference.child(if(uid=="")Betsim.app.userLoggedIn.uid else uid).updateChildren(data.toMap()).addOnFailureListener {
            App.newAttempt(it, { add(userActivities,uid, attempt + 1) }, attempt)
        }
    }

    fun getQueryUserActivities(userId: String, timeStampMin: String = "0", limit: Int = 10): Query? {
        // With a bound, the query returns the last limit entries whose timestamp is at most
        // timeStampMin; for example, "500" becomes endAt(500.0).
        return if (timeStampMin != "0")
            reference.child(userId).orderByChild("timestamp").limitToLast(limit).endAt(
                    timeStampMin.toDouble())
        else
            reference.child(userId).orderByChild("timestamp").limitToLast(limit)
    }

    fun getQueryByMetadata(userId: String, metadataKey:String, metadataValue:String, limit: Int = 1): Query {
        return reference.child(userId).orderByChild("meta-$metadataKey").equalTo(
            metadataValue
        ).limitToLast(limit)
    }
}
