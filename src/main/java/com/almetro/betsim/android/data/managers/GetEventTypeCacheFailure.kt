/*
 * Fallback for fetching a single event type: invoking it runs the stored Firebase query through
 * BetfairManager.executeQueryByFirebase with the factory and both callbacks. The caller then
 * learns the result through the callbacks it supplied.
 */
package com.almetro.betsim.android.data.managers

import com.google.firebase.database.Query
import com.almetro.betsim.android.data.network.models.betfair.EventType
import com.almetro.betsim.android.data.network.models.factory.BetfairFactory

internal class GetEventTypeCacheFailure(
    private val firebaseQuery: Query,
    private val factory: BetfairFactory<EventType>,
    private val callbackSuccess: (betfairModel: EventType) -> Unit,
    private val callbackFailure: () -> Unit
) : () -> Unit {

    override fun invoke() {
        BetfairManager.executeQueryByFirebase(
            firebaseQuery,
            factory,
            callbackSuccess,
            callbackFailure
        )
    }
}
