package com.almetro.betsim.android.data.managers

/**
 * Identity preprocessor: passes the list through as the same instance, with no copy or filtering.
 */
internal object ExecuteQueryByFirebaseIdentityList : Function1<ArrayList<*>, ArrayList<*>> {
    override fun invoke(it: ArrayList<*>) = it
}
