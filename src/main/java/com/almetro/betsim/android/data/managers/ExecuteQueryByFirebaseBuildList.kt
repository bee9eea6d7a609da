/*
 * Turns a Firebase snapshot into a model list for the caller, and the success callback always
 * fires. If data exists, the callback gets the factory's list after the pre-processor has run on
 * it. If not, it gets an empty list that skips the pre-processor.
 */
package com.almetro.betsim.android.data.managers

import com.google.firebase.database.DataSnapshot
import com.almetro.betsim.android.data.network.models.betfair.BetfairObject
import com.almetro.betsim.android.data.network.models.factory.BetfairFactory

internal class ExecuteQueryByFirebaseBuildList<BetfairClass : BetfairObject>(
    private val callbackSuccess: (ArrayList<BetfairClass>) -> Unit,
    private val preProcessor: (ArrayList<BetfairClass>) -> ArrayList<BetfairClass>,
    private val factory: BetfairFactory<BetfairClass>
) : Function1<DataSnapshot, Unit> {

    override fun invoke(data: DataSnapshot) {
        callbackSuccess(
            if (data.exists())
                preProcessor(factory.buildList(data))
            else
                ArrayList()
        )
    }
}
