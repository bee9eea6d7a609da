/*
 * Adapts a single-object Firebase read to the caller's callbacks: when invoked with a snapshot, it
 * builds one model through the factory if data exists, and otherwise calls the failure callback
 * with no arguments.
 */
package com.almetro.betsim.android.data.managers

import com.google.firebase.database.DataSnapshot
import com.almetro.betsim.android.data.network.models.betfair.BetfairObject
import com.almetro.betsim.android.data.network.models.factory.BetfairFactory

internal class ExecuteQueryByFirebaseBuild<BetfairClass : BetfairObject>(
    private val callbackSuccess: (BetfairClass) -> Unit,
    private val factory: BetfairFactory<BetfairClass>,
    private val callbackFailure: () -> Unit
) : Function1<DataSnapshot, Unit> {

    override fun invoke(data: DataSnapshot) {
        if (data.exists())
            callbackSuccess(factory.build(data))
        else
            callbackFailure.invoke()
    }
}
