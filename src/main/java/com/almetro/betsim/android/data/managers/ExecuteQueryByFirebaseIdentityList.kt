package com.almetro.betsim.android.data.managers

/**
 * Pre-processor that returns the very list it receives, neither filtered nor sorted.
 */
internal class ExecuteQueryByFirebaseIdentityList<T> : Function1<ArrayList<T>, ArrayList<T>> {
    override fun invoke(it: ArrayList<T>) = it
}
