package com.almetro.betsim.android.data.managers

import com.google.firebase.database.DataSnapshot
import com.almetro.betsim.android.data.network.models.factory.BetfairFactory

/**
 * Like the list builder, but builds items through factory.builder with the given constructor.
 */
internal class ExecuteQueryByFirebaseBuilder(
    private val callbackSuccess          : (ArrayList<*>) -> Unit,
    private val preProcessor             : (ArrayList<*>) -> ArrayList<*>,
    private val factory                  : BetfairFactory,
    private val factoryConstructor : (Any?) -> Any?
) : Function1<DataSnapshot, Unit> {

    override fun invoke(data: DataSnapshot) {

        // A missing snapshot yields an empty list, and the preprocessor is not run on it.
        callbackSuccess(
            if (data.exists())
                preProcessor(factory.builder(data, factoryConstructor))
            else
                ArrayList()
        )
    }
}
