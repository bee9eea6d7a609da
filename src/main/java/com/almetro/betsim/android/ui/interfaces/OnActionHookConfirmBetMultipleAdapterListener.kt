package com.almetro.betsim.android.ui.interfaces

import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.lib.user.UserBetSelection

/**
 * Interface that defines Confirm Bet/Bets Multiple Adapter Listener methods.
 */
interface OnActionHookConfirmBetMultipleAdapterListener {
    /**
     * Action that is performed to remove a item.
     * @param event Event
     * @param userBetSelection UserBetSelection that is to be removed.
     */
    fun onItemRemoved(event: Event, userBetSelection: UserBetSelection)

    /**
     * Perform actions when there are no items.
     */
    fun onEmpty()
}
