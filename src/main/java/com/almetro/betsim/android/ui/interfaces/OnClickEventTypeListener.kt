package com.almetro.betsim.android.ui.interfaces

import com.almetro.betsim.android.data.network.models.betfair.EventType

/**
 * Interface that defines a method to select a sport event.
 */
interface OnClickEventTypeListener {
    /**
     * Action that is performed when a sport is clicked.
     * @param eventType Sport that was clicked.
     */
    fun onClick(eventType: EventType) {}
}
