/*
 * A no-argument callback that runs the stored Firebase query through
 * BetfairManager.executeQueryByFirebase. Unlike the other query callbacks, it also passes a
 * per-snapshot Event constructor, along with the factory, the callbacks and the pre-processor.
 */
package com.almetro.betsim.android.data.managers

import com.google.firebase.database.Query
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.factory.BetfairFactory

internal class BetfairManagerGetEventsInPlayCallbackCacheFailure(
    private val firebaseQuery: Query,
    private val factory: BetfairFactory<Event>,
    private val callbackSuccess: (ArrayList<Event>) -> Unit,
    private val callbackFailure: () -> Unit,
    private val preProcessor: (ArrayList<Event>) -> ArrayList<Event>
) : () -> Unit {

    override fun invoke() {
        // BetfairManagerGetEventsInPlayCallbackCacheFailureEvent builds each Event from a
        // DataSnapshot.
        BetfairManager.executeQueryByFirebase(
            firebaseQuery,
            factory,
            BetfairManagerGetEventsInPlayCallbackCacheFailureEvent,
            callbackSuccess,
            callbackFailure,
            preProcessor
        )
    }
}
