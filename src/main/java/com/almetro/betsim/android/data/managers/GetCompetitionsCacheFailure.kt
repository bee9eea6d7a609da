/*
 * List counterpart of the single-competition fallback: invoking it runs the stored Firebase query
 * through BetfairManager.executeQueryByFirebase and forwards the factory, both callbacks and the
 * pre-processor. Competitions fetched this way therefore get the same filtering or ordering the
 * caller chose.
 */
package com.almetro.betsim.android.data.managers

import com.google.firebase.database.Query
import com.almetro.betsim.android.data.network.models.betfair.Competition
import com.almetro.betsim.android.data.network.models.factory.BetfairFactory

internal class GetCompetitionsCacheFailure(
    private val firebaseQuery: Query,
    private val factory: BetfairFactory<Competition>,
    private val callbackSuccess: (betfairModel: ArrayList<Competition>) -> Unit,
    private val callbackFailure: () -> Unit,
    private val preProcessor:  (ArrayList<Competition>) -> ArrayList<Competition>
) : () -> Unit {

    override fun invoke() {
        BetfairManager.executeQueryByFirebase(
            firebaseQuery,
            factory,
            callbackSuccess,
            callbackFailure,
            preProcessor
        )
    }
}
