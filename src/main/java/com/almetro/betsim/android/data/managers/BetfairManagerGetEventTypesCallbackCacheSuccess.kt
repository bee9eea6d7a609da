/*
 * Turns a JSON response into event types and delivers them: the factory builds the list, the
 * pre-processor filters or reorders it, and the result goes to the success callback.
 */
package com.almetro.betsim.android.data.managers

import com.google.gson.JsonObject
import com.almetro.betsim.android.data.network.models.betfair.EventType
import com.almetro.betsim.android.data.network.models.factory.BetfairFactory

internal class BetfairManagerGetEventTypesCallbackCacheSuccess(
    private val callbackSuccess: (ArrayList<EventType>) -> Unit,
    private val preProcessor: (ArrayList<EventType>) -> ArrayList<EventType>,
    private val factory: BetfairFactory<EventType>
) : (JsonObject) -> Unit {

    override fun invoke(jsonResponse: JsonObject) {
        // The pre-processor sees the whole built list before callbackSuccess receives anything.
        callbackSuccess(preProcessor(factory.buildList(jsonResponse)))
    }
}
