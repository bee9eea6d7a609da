/*
 * Fallback run when the upcoming-events cache request fails. Invoking it reruns the query against
 * Firebase through BetfairManager, builds each Event with the factory and factoryConstructorEvent,
 * and sends the results through the same preProcessor and callbacks.
 */
package com.almetro.betsim.android.data.managers

import com.google.firebase.database.Query
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.factory.BetfairFactory

internal class EventsUpcomingCacheFailure(
    private val firebaseQuery: Query,
    private val factory: BetfairFactory<Event>,
    private val callbackSuccess: (ArrayList<Event>) -> Unit,
    private val callbackFailure: () -> Unit,
    private val preProcessor: (ArrayList<Event>) -> ArrayList<Event>
) : () -> Unit {
    override fun invoke() {
        BetfairManager.executeQueryByFirebase<Event>(
            firebaseQuery,
            factory,
            { BetfairManager.factoryConstructorEvent(it) },
            callbackSuccess,
            callbackFailure,
            preProcessor
        )
    }
}
