package com.almetro.betsim.android.ui.interfaces

import com.almetro.betsim.android.lib.user.UserBetSelection

/**
 * Interface that defines Confirm Bet/Bets Simple Adapter Listener methods.
 */
interface OnActionHookConfirmBetSimpleAdapterListener {
    /**
     * Action that is performed to remove a item.
     * @param userBetSelection UserBetSelection that is to be removed.
     */
    fun onItemRemoved(userBetSelection: UserBetSelection)

    /**
     * Perform actions when there are no items.
     */
    fun onEmpty()

    /**
     * Perform actions when the form is valid.
     */
    fun onValidForm()

    /**
     * Perform actions when the form is invalid.
     */
    fun onInvalidForm()
}
