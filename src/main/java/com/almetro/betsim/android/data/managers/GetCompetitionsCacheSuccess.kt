/*
 * Builds a competition list from a JSON response with the factory, runs it through the
 * pre-processor and delivers the result to the success callback. The constructor takes the
 * pre-processor before the factory, so check argument order when creating one.
 */
package com.almetro.betsim.android.data.managers

import com.google.gson.JsonObject
import com.almetro.betsim.android.data.network.models.betfair.Competition
import com.almetro.betsim.android.data.network.models.factory.BetfairFactory

internal class GetCompetitionsCacheSuccess(
    private val callbackSuccess: (betfairModel: ArrayList<Competition>) -> Unit,
    private val preProcessor: (ArrayList<Competition>) -> ArrayList<Competition>,
    private val factory: BetfairFactory<Competition>
) : Function1<JsonObject, Unit> {

    override fun invoke(jsonResponse: JsonObject) {
        callbackSuccess(
            preProcessor(
                factory.buildList(jsonResponse)
            )
        )
    }
}
