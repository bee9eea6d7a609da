package com.almetro.betsim.android.data.managers

/**
 * Zero-argument singleton callback whose invocation does nothing and returns Unit.
 */
internal object GetEventTypeNoOp : () -> Unit {
    override fun invoke() = Unit
}
