/*
 * Handles a JSON response for one competition by building the model with the factory and passing
 * it straight to the success callback. This path has no existence check and no failure callback.
 */
package com.almetro.betsim.android.data.managers

import com.google.gson.JsonObject
import com.almetro.betsim.android.data.network.models.betfair.Competition
import com.almetro.betsim.android.data.network.models.factory.BetfairFactory

internal class GetCompetitionCacheSuccess(
    private val callbackSuccess: (betfairModel: Competition) -> Unit,
    private val factory        : BetfairFactory<Competition>
) : Function1<JsonObject, Unit> {

    override fun invoke(jsonResponse: JsonObject) {
        callbackSuccess(factory.build(jsonResponse))
    }
}
