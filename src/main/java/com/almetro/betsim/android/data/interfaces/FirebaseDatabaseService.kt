/*
 * Implementers supply a Firebase database, and its root reference is read from it again on each
 * access.
 */
package com.almetro.betsim.android.data.interfaces

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase

interface FirebaseDatabaseService {
    val database: FirebaseDatabase

    val reference: DatabaseReference get() = database.reference
}
