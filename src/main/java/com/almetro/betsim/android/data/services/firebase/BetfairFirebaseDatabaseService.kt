/*
 * Builds queries on a separate sports database, laid out as event_type, then competition keyed by
 * event type, then event keyed by event type and competition, with status and markets nested
 * inside each event. Most members only return a Query or reference that the caller listens on.
 * getEventType instead reads once and hands a built EventType to its callback, passing
 * cancellations to App.newAttempt. The in-play and upcoming lists are kept synced locally, and an
 * in-play child listener is removed by giving the same Event and listener instance used to add it.
 */
package com.almetro.betsim.android.data.services.firebase

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.almetro.betsim.android.data.interfaces.FirebaseDatabaseService
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.EventType
import com.almetro.betsim.android.lib.config.App

object BetfairFirebaseDatabaseService: FirebaseDatabaseService {
    //database URL
    override val database: FirebaseDatabase =
            FirebaseDatabase.getInstance("https://betfair-database.example/")

    // GETTERS DATABASE REFERENCE


    val eventTypes: Query
        get() = reference.child("event_type")
                .orderByChild("eventCount")
                .startAt(1.0)

    /**
     * Reads event_type_<id> once. On cancellation it gives App.newAttempt the error, the current
     * attempt count and a rerun of this same request with attempt + 1.
     */
    @Deprecated("")
    fun getEventType(id: Int, callbackComplete: (eventType: EventType) -> Unit, attempt: Int = 1) {
        reference.child("event_type").child("event_type_" + id)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(data: DataSnapshot) {
                        callbackComplete(EventType().build(data))
                    }

                    override fun onCancelled(error: DatabaseError) {
                        App.newAttempt(error, { ->
                            getEventType(id, callbackComplete, (attempt + 1))
                        }, attempt)
                    }
                }
                )
    }

    /**
     * Competitions are stored under the event type key and returned ordered by their region child.
     */
    fun getCompetitions(eventTypeKeyId: String): Query {
        return reference.child("competition")
                .child(eventTypeKeyId)
                .orderByChild("region")
    }

    /**
     * Compares the stored status child with the enum constant's name, so a constant X matches only
     * entries whose status is exactly the string "X".
     */
    fun getEvents(eventTypeKeyId: String, competitionKeyId: String, status: Event.Status): Query {
        return reference.child("event")
                .child(eventTypeKeyId)
                .child(competitionKeyId)
                .orderByChild("status")
                .equalTo(status.name)
    }

    /**
     * Converts numeric ids to the stored key form, so eventTypeId 7 gives the path
     * event_type/event_type_7. The key-based methods expect such full keys instead.
     */
    fun getQueryEventType(eventTypeId: Int): Query {
        return reference.child("event_type/event_type_" + eventTypeId)
    }

    fun getQueryCompetition(eventTypeId: Int, competitionId: Int): Query {
        return reference.child("competition/event_type_" + eventTypeId
                + "/competition_" + competitionId)
    }

    /**
     * For ids 7, 12 and 345 the path becomes event/event_type_7/competition_12/event_345.
     */
    fun getQueryEvent(eventTypeId: Int, competitionId: Int, eventId: Int): Query {
        return reference.child("event/event_type_" + eventTypeId
                + "/competition_" + competitionId
                + "/event_" + eventId)
    }

    /**
     * Points straight at one event's status child, with no ordering or filter.
     */
    fun getStatusEvent(eventTypeKeyId: String, competitionKeyId: String, eventKeyId: String): Query {
        return reference.child("event").child(eventTypeKeyId)
                .child(competitionKeyId)
                .child(eventKeyId)
                .child("status")
    }

    /**
     * Firebase orders ascending, so markets come back from least to most totalMatched.
     */
    fun getMarkets(eventTypeKeyId: String, competitionKeyId: String, eventKeyId: String): Query? {
        return reference.child("event").child(eventTypeKeyId)
                .child(competitionKeyId)
                .child(eventKeyId)
                .child("market")
                .orderByChild("totalMatched")
    }

    val inPlayEvents: Query
        get() {
            val query = reference.child("events_play")
            // Runs on every read of the getter and keeps the local copy of events_play updated
            // even while nothing is listening to it.
            query.keepSynced(true)

            // Entries are ordered by their keys, not by any child value.
            return query.orderByKey()
        }

    val upcomingEvents: Query
        get() {
            val query = reference.child("events_upcoming")
            query.keepSynced(true)

            return query.orderByKey()
        }

    fun getEventTypeImageRef(eventTypeKeyId: String): DatabaseReference? {
        return reference.child("event_type").child(eventTypeKeyId).child("_image")
    }

    /**
     * The child key is the event id as a string, so the listener sees changes to that one event's
     * children.
     */
    fun addChildEventListenerInPlayEvents(event: Event, childEventListener: ChildEventListener) {
        reference.child("events_play").child(event.id.toString())
                .addChildEventListener(childEventListener)
    }

    /**
     * Detaching needs the same event id and listener instance that was passed when adding.
     */
    fun removeEventListenerInPlayEvents(event: Event, childEventListener: ChildEventListener) {
        reference.child("events_play").child(event.id.toString())
                .removeEventListener(childEventListener)
    }
}
