/*
 * Success path for the upcoming-events cache request. The factory turns the cached JsonObject into
 * Events using factoryConstructorEvent, preProcessor filters and sorts them, and the result goes
 * to callbackSuccess.
 */
package com.almetro.betsim.android.data.managers

import com.google.gson.JsonObject
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.factory.BetfairFactory

internal class EventsUpcomingCacheSuccess(private val callbackSuccess: (ArrayList<Event>) -> Unit, private val preProcessor: (ArrayList<Event>) -> ArrayList<Event>, private val factory: BetfairFactory<Event>) : (JsonObject) -> Unit {
    override fun invoke(jsonResponse: JsonObject) {
        this.callbackSuccess(this.preProcessor(this.factory.builder(jsonResponse, { BetfairManager.factoryConstructorEvent(it) })))
    }
}
