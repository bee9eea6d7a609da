/*
 * Success path for the markets cache request. BetfairManager.buildList turns the cached JsonObject
 * into Markets, and preprocessor filters them before they reach onSuccess.
 */
package com.almetro.betsim.android.data.managers

import com.google.gson.JsonObject
import com.almetro.betsim.android.data.network.models.betfair.Market

internal class MarketsCacheSuccess(
    private val onSuccess: (List<Market>) -> Unit,
    private val preprocessor: (List<Market>) -> List<Market>
) : (JsonObject) -> Unit {
    override fun invoke(jsonResponse: JsonObject) {
        val markets = BetfairManager.buildList(Market::class.java, jsonResponse)
        this.onSuccess(preprocessor(markets))
    }
}
