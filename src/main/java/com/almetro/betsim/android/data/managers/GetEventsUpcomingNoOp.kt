package com.almetro.betsim.android.data.managers

/**
 * Does nothing when called; fills a () -> Unit slot that needs no action.
 */
internal object GetEventsUpcomingNoOp : () -> Unit {

    override fun invoke() {
    }
}
