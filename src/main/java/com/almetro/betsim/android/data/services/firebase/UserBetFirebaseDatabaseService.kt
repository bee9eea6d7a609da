/*
 * Builds Firebase Realtime Database queries over per-user bet records kept under a "bet" node
 * keyed by user. It also records and checks bets flagged as corrupt in a second database instance.
 * The query methods only build Query objects, and callers attach their own listeners.
 * emitBetCorrupt and isBetCorruptEmitted run asynchronously. On failure or cancellation they hand
 * App's newAttempt the current attempt and a closure that calls the same method again with attempt
 * increased by one.
 */
package com.almetro.betsim.android.data.services.firebase

import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.almetro.betsim.android.data.interfaces.FirebaseDatabaseService
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.lib.config.App

object UserBetFirebaseDatabaseService: FirebaseDatabaseService {
    override val database: FirebaseDatabase = FirebaseDatabase.getInstance("https://app-users.example/")

    override val reference: DatabaseReference = database.getReference("bet")

    fun getReferenceByUser(userKeyId: String): DatabaseReference = this.reference.child(userKeyId)

    /**
     * Matches only children whose resolved field is exactly boolean false, so records with no
     * resolved field are not returned.
     */
    fun getInProgress(userKey: String): Query? = this.reference.child(userKey)
        .orderByChild("resolved")
        .equalTo(false)

    /**
     * event_id is compared as a number: an event id of 12345 queries for 12345.0, so ids stored as
     * text would not match.
     */
    fun getInProgressByEvent(userKey: String, event: Event): Query? = this.reference.child(userKey)
        .orderByChild("event_id")
        .equalTo(event.id.toDouble())

    fun getBetsByReferenceMultiple(userKey: String, refBetMultiple: String): Query? = this.reference.child(userKey)
        .orderByChild("ref_multiple")
        .equalTo(refBetMultiple)

    /**
     * Single bets are the ones with no ref_multiple, which equalTo(null) selects. Because they tie
     * on that null value, Firebase orders them by key, so limitToLast(10) returns the 10 greatest
     * keys. keepSynced is applied to the filtered query before the limit is added.
     */
    fun getList(userKey: String, limit: Int = 10): Query? = this.reference.child(userKey)
        .orderByChild("ref_multiple")
        .equalTo(null).also {
            it.keepSynced(true)
        }
        .limitToLast(limit)

    /**
     * push() creates a new generated key on every call, so emitting the same bet twice stores two
     * records.
     */
    fun emitBetCorrupt(userKey: String, betKey: String, attempt: Int = 1) {
        var emit = mutableMapOf(
            "user_id" to userKey,
            "bet_id" to betKey
        )
        FirebaseDatabase.getInstance("https://project-dynamic.firebaseio.example/").reference.child("bet")
            .child("corrupt").push().setValue(emit)
            .addOnFailureListener(object: OnFailureListener {
                override fun onFailure(exception: java.lang.Exception) {
                    with(App) {
                        // Passes the closure and the current attempt count, not the next one, to
                        // newAttempt.
                        exception.newAttempt({
                            this@UserBetFirebaseDatabaseService.emitBetCorrupt(
                                userKey = userKey,
                                betKey = betKey,
                                attempt = attempt + 1
                            )
                        }, attempt)
                    }
                }
            })
    }

    fun isBetCorruptEmitted(
        userKey: String,
        betKey: String,
        callback: (isEmitted: Boolean) -> Unit,
        attempt: Int = 1
    ) {
        // The query can filter on only one child, so it selects by user_id and the bet_id match is
        // done on the client below.
        FirebaseDatabase.getInstance("https://project-dynamic.firebaseio.example/").reference.child("bet")
            .child("corrupt").orderByChild("user_id").equalTo(userKey).addListenerForSingleValueEvent(object: ValueEventListener {
                override fun onCancelled(error: DatabaseError) {
                    with(App) {
                        error.newAttempt({
                            this@UserBetFirebaseDatabaseService.isBetCorruptEmitted(
                                userKey = userKey,
                                betKey = betKey,
                                callback = callback,
                                attempt = attempt + 1
                            )
                        }, attempt)
                    }
                }

                override fun onDataChange(data: DataSnapshot) {
                    data.children.forEach {
                        // A missing bet_id becomes the text "null" through toString(), so it does
                        // not match an ordinary bet key.
                        if (it.child("bet_id").value.toString() == betKey) {
                            callback(true)
                            // Stops at the first match so that the callback runs exactly once for
                            // each successful read.
                            return@onDataChange
                        }
                    }

                    callback(false)
                }
            })
    }
}
