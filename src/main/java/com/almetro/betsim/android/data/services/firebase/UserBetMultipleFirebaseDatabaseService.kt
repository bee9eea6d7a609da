/*
 * Builds Firebase queries and references over multiple-bet records kept under a "bet_multiple"
 * node, keyed by user and then by bet key; callers attach their own listeners.
 */
package com.almetro.betsim.android.data.services.firebase

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.almetro.betsim.android.data.interfaces.FirebaseDatabaseService

object UserBetMultipleFirebaseDatabaseService: FirebaseDatabaseService {
    override val database: FirebaseDatabase = FirebaseDatabase.getInstance("https://app-users.example/")

    override val reference: DatabaseReference = database.getReference("bet_multiple")

    fun getQueryBetMultiple(
        betKey: String,
        userKey: String
    ): Query? = this.reference.child(userKey).child(betKey).orderByKey()

    /**
     * A timeStampMin of "0" means no bound. Any other value is parsed as a number and becomes the
     * upper bound: "1700" gives the 10 latest entries with timestamp at most 1700.0, which lets a
     * caller page backwards.
     */
    fun getList(userKey: String, timeStampMin: String = "0", limit: Int = 10): Query? = this.reference.child(userKey).orderByChild("timestamp").also {
        it.keepSynced(true)
    }
    .let {
        if (timeStampMin != "0") {
            return@let it.limitToLast(limit).endAt(timeStampMin.toDouble())
        }

        return@let it.limitToLast(limit)
    }

    fun getInProgress(userKey: String): Query? = this.reference.child(userKey)
        .orderByChild("resolved")
        .equalTo(false)

    fun getReferenceByUser(userKeyId: String): DatabaseReference = this.reference.child(userKeyId)
}
