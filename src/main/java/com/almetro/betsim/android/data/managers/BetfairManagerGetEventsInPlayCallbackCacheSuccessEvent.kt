/*
 * Turns one JsonObject into an Event by delegating to BetfairManager.factoryConstructorEvent.
 */
package com.almetro.betsim.android.data.managers

import com.google.gson.JsonObject
import com.almetro.betsim.android.data.network.models.betfair.Event

internal object BetfairManagerGetEventsInPlayCallbackCacheSuccessEvent : (JsonObject) -> Event {

    override fun invoke(it: JsonObject): Event {
        return BetfairManager.factoryConstructorEvent(it)
    }
}
