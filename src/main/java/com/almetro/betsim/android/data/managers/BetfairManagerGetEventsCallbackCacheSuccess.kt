/*
 * Turns a JSON response into events: the factory builds the list, the pre-processor adjusts it,
 * and the result goes to the success callback.
 */
package com.almetro.betsim.android.data.managers

import com.google.gson.JsonObject
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.factory.BetfairFactory

internal class BetfairManagerGetEventsCallbackCacheSuccess(
    private val callbackSuccess: (ArrayList<Event>) -> Unit,
    private val preProcessor: (ArrayList<Event>) -> ArrayList<Event>,
    private val factory: BetfairFactory<Event>
) : (JsonObject) -> Unit {

    override fun invoke(jsonResponse: JsonObject) {
        // The pre-processor runs on the full built list before callbackSuccess receives anything.
        callbackSuccess(preProcessor(factory.buildList(jsonResponse)))
    }
}
