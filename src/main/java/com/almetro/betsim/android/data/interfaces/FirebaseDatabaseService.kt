package com.almetro.betsim.android.data.interfaces

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase

interface FirebaseDatabaseService {
    val database: FirebaseDatabase

    /**
     * The database root reference, from which callers build child paths.
     */
    fun getReference() : DatabaseReference = database.reference
}
