package com.almetro.betsim.android.ui.listeners

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

/**
 * Listener of events that is called when it is triggered once for the initial state of the data and again
 * anytime the data changes, and this is given a DataSnapshot containing the data at the specified location.
 */
class ValueEventResponse(
        val onSuccess: (DataSnapshot) -> Unit,
        val onFailure: () -> Unit
): ValueEventListener {
    /**
     * The DatabaseError is dropped, so callers learn only that the read was cancelled, not why.
     */
    override fun onCancelled(p0: DatabaseError) {
        onFailure()
    }

    override fun onDataChange(data: DataSnapshot) {
        onSuccess(data)
    }
}
