/*
 * Forwards child-level events from a Firebase Realtime Database location to an
 * OnChangeMatchEventListener, converting each added or changed child into an Event.Match first.
 */
package com.almetro.betsim.android.ui.listeners

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.ui.interfaces.OnChangeMatchEventListener

/**
 * Listener of events that is called when it detects changes in a Live Match Event from
 * Firebase Realtime Database.
 */
class TrackLiveMatchEventChanged(val onChangeMatchEventListener: OnChangeMatchEventListener): ChildEventListener {
    override fun onChildChanged(data: DataSnapshot, p1: String?) {
        // When getFromDataSnapshot returns null, the child is skipped and no callback fires.
        Event.Match.getFromDataSnapshot(data)?.let { onChangeMatchEventListener.onChanged(it) }
    }

    override fun onChildAdded(data: DataSnapshot, p1: String?) {
        Event.Match.getFromDataSnapshot(data)?.let { onChangeMatchEventListener.onAdded(it) }
    }

    /**
     * Moves and cancellations reach no callback on the listener.
     */
    override fun onChildMoved(p0: DataSnapshot, p1: String?) {}
    /**
     * No snapshot data is passed on, so the listener is not told which child was removed.
     */
    override fun onChildRemoved(data: DataSnapshot) {
        onChangeMatchEventListener.onRemoved()
    }
    override fun onCancelled(p0: DatabaseError) {}
}
