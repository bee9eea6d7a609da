/*
 * A no-argument callback that, when called, runs the stored Firebase query through
 * BetfairManager.executeQueryByFirebase, passing on the event-type factory, the success and
 * failure callbacks and the pre-processor unchanged.
 */
package com.almetro.betsim.android.data.managers

import com.google.firebase.database.Query
import com.almetro.betsim.android.data.network.models.betfair.EventType
import com.almetro.betsim.android.data.network.models.factory.BetfairFactory

internal class BetfairManagerGetEventTypesCallbackCacheFailure(
    private val firebaseQuery: Query,
    private val factory: BetfairFactory<EventType>,
    private val callbackSuccess: (ArrayList<EventType>) -> Unit,
    private val callbackFailure: () -> Unit,
    private val preProcessor: (ArrayList<EventType>) -> ArrayList<EventType>
) : () -> Unit {

    override fun invoke() {
        // All arguments are fixed at construction, so each call reruns the same query with the
        // same callbacks.
        BetfairManager.executeQueryByFirebase(firebaseQuery, factory, callbackSuccess, callbackFailure, preProcessor)
    }
}
