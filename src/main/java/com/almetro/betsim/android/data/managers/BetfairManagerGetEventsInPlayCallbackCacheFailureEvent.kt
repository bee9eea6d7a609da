/*
 * Turns one Firebase DataSnapshot into an Event by delegating to
 * BetfairManager.factoryConstructorEvent.
 */
package com.almetro.betsim.android.data.managers

import com.google.firebase.database.DataSnapshot
import com.almetro.betsim.android.data.network.models.betfair.Event

internal object BetfairManagerGetEventsInPlayCallbackCacheFailureEvent : (DataSnapshot) -> Event {

    override fun invoke(it: DataSnapshot): Event {
        return BetfairManager.factoryConstructorEvent(it)
    }
}
