/*
 * Works like the list variant, but it builds items through the factory's builder and passes it a
 * function that maps a snapshot to one model. Missing data still reaches the success callback, as
 * an empty list that never goes through the pre-processor.
 */
package com.almetro.betsim.android.data.managers

import com.google.firebase.database.DataSnapshot
import com.almetro.betsim.android.data.network.models.betfair.BetfairObject
import com.almetro.betsim.android.data.network.models.factory.BetfairFactory

internal class ExecuteQueryByFirebaseBuilder<BetfairClass : BetfairObject>(
    private val callbackSuccess          : (ArrayList<BetfairClass>) -> Unit,
    private val preProcessor             : (ArrayList<BetfairClass>) -> ArrayList<BetfairClass>,
    private val factory                  : BetfairFactory<BetfairClass>,
    private val factoryConstructor : (DataSnapshot) -> BetfairClass
) : Function1<DataSnapshot, Unit> {

    override fun invoke(data: DataSnapshot) {

        callbackSuccess(
            if (data.exists())
                preProcessor(factory.builder(data, factoryConstructor))
            else
                ArrayList()
        )
    }
}
