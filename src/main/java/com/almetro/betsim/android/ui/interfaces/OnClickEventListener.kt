package com.almetro.betsim.android.ui.interfaces

import com.almetro.betsim.android.data.network.models.betfair.Event

/**
 * Interface that defines a method to select a betting event.
 */
interface OnClickEventListener {
    /**
     * Action that is performed when a betting event is clicked.
     */
    fun onClick(event: Event)
}
