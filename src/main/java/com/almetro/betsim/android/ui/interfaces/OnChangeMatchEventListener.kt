package com.almetro.betsim.android.ui.interfaces

import com.almetro.betsim.android.data.network.models.betfair.Event

/**
 * Interface that defines methods to change Live Match Event.
 */
interface OnChangeMatchEventListener {
    /**
     * Performed when a runner (i.e. 'Chelsea', 'Barcelona', 'Draw', etc.) is added to an match event.
     * @param match Match
     */
    fun onAdded(match: Event.Match)

    /**
     * Action that is performed when a runner (i.e. 'Chelsea', 'Barcelona', 'Draw', etc.) is changed to a match event.
     * @param match Match
     */
    fun onChanged(match: Event.Match)

    /**
     * Action that is performed when a runner (i.e. 'Chelsea', 'Barcelona', 'Draw', etc.) is removed to a match event.
     */
    fun onRemoved()
}
