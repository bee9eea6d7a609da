/*
 * Fallback for a failed markets cache request. Invoking it runs the Firebase query instead, builds
 * each Market from a raw result with the Market constructor, and passes the list through
 * preprocessor before onSuccess.
 */
package com.almetro.betsim.android.data.managers

import com.google.firebase.database.Query
import com.almetro.betsim.android.data.network.models.betfair.Market

internal class MarketsCacheFailure(
    private val firebaseQuery: Query,
    private val onSuccess: (List<Market>) -> Unit,
    private val preprocessor: (List<Market>) -> List<Market>,
    private val onFailure: () -> Unit
) : () -> Unit {
    override fun invoke() {
        BetfairManager.executeQueryByFirebase(
            firebaseQuery,
            { Market(it) },
            { onSuccess(preprocessor(it)) },
            onFailure
        )
    }
}
