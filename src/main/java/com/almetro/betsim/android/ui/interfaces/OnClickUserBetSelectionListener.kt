package com.almetro.betsim.android.ui.interfaces

import com.almetro.betsim.android.lib.user.UserBetSelection

/**
 * Interface that defines methods to select a user bet.
 */
interface OnClickUserBetSelectionListener {
    /**
     * Perform actions when a user bet is selected.
     * @param userBet UserBetSelection that was clicked.
     */
    fun onSelect(userBet: UserBetSelection)

    /**
     * Perform actions when a user bet is unselected.
     * @param userBet UserBetSelection that was clicked.
     */
    fun onUnselected(userBet: UserBetSelection)
}
