/*
 * Builds one event type from a JSON response with the factory and hands it directly to the success
 * callback. Nothing is checked before the build, and there is no failure path.
 */
package com.almetro.betsim.android.data.managers

import com.google.gson.JsonObject
import com.almetro.betsim.android.data.network.models.betfair.EventType
import com.almetro.betsim.android.data.network.models.factory.BetfairFactory

internal class GetEventTypeCacheSuccess(
    private val callbackSuccess: (betfairModel: EventType) -> Unit,
    private val factory: BetfairFactory<EventType>
) : Function1<JsonObject, Unit> {

    override fun invoke(jsonResponse: JsonObject) {
        callbackSuccess(factory.build(jsonResponse))
    }
}
