package com.almetro.betsim.android.data.managers

import com.google.gson.JsonObject
import com.almetro.betsim.android.data.network.models.factory.BetfairFactory

/**
 * Builds a list from the JSON object and runs the preprocessor before the callback sees it.
 */
internal class GetCompetitionsCacheSuccess(
    private val callbackSuccess: (betfairModel: Any?) -> Unit,
    private val preProcessor: (Any?) -> Any?,
    private val factory: BetfairFactory
) : Function1<JsonObject, Unit> {

    override fun invoke(jsonResponse: JsonObject) {
        callbackSuccess(
            preProcessor(
                factory.buildList(jsonResponse)
            )
        )
    }
}
