/*
 * Builds events from a JSON response through factory.builder with an explicit per-item Event
 * constructor instead of buildList, then passes them through the pre-processor and on to the
 * success callback.
 */
package com.almetro.betsim.android.data.managers

import com.google.gson.JsonObject
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.factory.BetfairFactory

internal class BetfairManagerGetEventsInPlayCallbackCacheSuccess(
    private val callbackSuccess: (ArrayList<Event>) -> Unit,
    private val preProcessor: (ArrayList<Event>) -> ArrayList<Event>,
    private val factory: BetfairFactory<Event>
) : (JsonObject) -> Unit {

    override fun invoke(jsonResponse: JsonObject) {
        // BetfairManagerGetEventsInPlayCallbackCacheSuccessEvent builds each Event from its
        // JsonObject.
        callbackSuccess(preProcessor(
            factory.builder(jsonResponse,
                BetfairManagerGetEventsInPlayCallbackCacheSuccessEvent)))
    }
}
