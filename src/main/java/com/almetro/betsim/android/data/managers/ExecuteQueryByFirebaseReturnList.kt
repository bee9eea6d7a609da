package com.almetro.betsim.android.data.managers

/**
 * Star-projected singleton that hands back the same list it receives, unchanged.
 */
internal object ExecuteQueryByFirebaseReturnList : Function1<ArrayList<*>, ArrayList<*>> {
    override fun invoke(it: ArrayList<*>) = it
}
