package com.almetro.betsim.android.ui.interfaces

import com.almetro.betsim.android.data.network.models.betfair.Competition

/**
 * Interface that defines a method to select a competition.
 */
interface OnClickCompetitionListener {
    /**
     * Action that is performed when a competition is clicked.
     * @param competition Competition that was clicked.
     */
    fun onClick(competition: Competition)
}
