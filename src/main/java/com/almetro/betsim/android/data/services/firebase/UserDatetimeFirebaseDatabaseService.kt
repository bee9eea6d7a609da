/*
 * Gets the server clock for a user by writing Firebase's server-timestamp placeholder to that
 * user's log node and reading the stored value back. The result is reported through callbacks,
 * either as milliseconds in a Long or as failure.
 */
package com.almetro.betsim.android.data.services.firebase

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.almetro.betsim.android.data.interfaces.FirebaseDatabaseService

object UserDatetimeFirebaseDatabaseService: FirebaseDatabaseService {
    override val database: FirebaseDatabase = FirebaseDatabase.getInstance("https://app-users.example/")

    override val reference: DatabaseReference = database.getReference("datetime")

    /**
     * onFailure defaults to a no-op, so a caller that leaves it out silently ignores write
     * failures, read failures and missing values alike.
     */
    fun getServerTimeStamp(
        userKeyId: String,
        onSuccess: ((timeStamp: Long) -> Unit),
        onFailure: (() -> Unit) = {}
    ) {
        // Writes the server timestamp, then reads it back
        this.reference.child("${userKeyId}/log").setValue(ServerValue.TIMESTAMP)
            .addOnSuccessListener {
                // The read starts only after the write succeeds, so it returns the resolved server
                // time rather than an older value.
                this.reference.child("${userKeyId}/log").addListenerForSingleValueEvent(object:  ValueEventListener {
                    override fun onCancelled(p0: DatabaseError) {
                        onFailure()
                    }

                    override fun onDataChange(data: DataSnapshot) {
                        // A null value means nothing is stored at the node, so failure is reported
                        // instead of parsing.
                        if (data.value == null) {
                            onFailure()
                            return
                        }

                        // Relies on the stored value being a whole number, so a value such as
                        // 1700000000000 parses directly into the Long.
                        onSuccess(data.value.toString().toLong())
                    }
                })
            }
            .addOnFailureListener { onFailure() }
    }
}
