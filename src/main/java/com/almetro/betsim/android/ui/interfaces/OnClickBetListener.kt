package com.almetro.betsim.android.ui.interfaces

import com.almetro.betsim.android.data.network.models.betfair.Bet

/**
 * Interface that defines a method to select a betting event.
 */
interface OnClickBetListener {
    /**
     * Action that is performed when a betting event is clicked.
     * @param bet Bet that was clicked.
     */
    fun onClick(bet: Bet)
}
