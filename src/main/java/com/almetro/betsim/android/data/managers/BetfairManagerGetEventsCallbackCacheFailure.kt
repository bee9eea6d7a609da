/*
 * A no-argument callback that, when called, runs the stored Firebase query through
 * BetfairManager.executeQueryByFirebase, passing on the Event factory, the success and failure
 * callbacks and the pre-processor unchanged.
 */
package com.almetro.betsim.android.data.managers

import com.google.firebase.database.Query
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.factory.BetfairFactory

internal class BetfairManagerGetEventsCallbackCacheFailure(
    private val firebaseQuery: Query,
    private val factory: BetfairFactory<Event>,
    private val callbackSuccess: (ArrayList<Event>) -> Unit,
    private val callbackFailure: () -> Unit,
    private val preProcessor: (ArrayList<Event>) -> ArrayList<Event>
) : () -> Unit {

    override fun invoke() {
        // All arguments are fixed at construction, so repeated calls rerun the identical query.
        BetfairManager.executeQueryByFirebase(firebaseQuery, factory, callbackSuccess, callbackFailure, preProcessor)
    }
}
