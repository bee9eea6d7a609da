package com.almetro.betsim.android.data.managers

/**
 * Zero-argument singleton callback whose invocation does nothing and returns Unit.
 */
internal object GetCompetitionNoOp : () -> Unit {
    override fun invoke() = Unit
}
