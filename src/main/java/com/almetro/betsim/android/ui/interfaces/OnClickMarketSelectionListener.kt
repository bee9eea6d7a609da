package com.almetro.betsim.android.ui.interfaces

import com.almetro.betsim.android.data.network.models.betfair.Selection

/**
 * Interface that defines methods to select/unselect a runner (i.e. 'Chelsea', 'Barcelona', 'Draw', etc.).
 */
interface OnClickMarketSelectionListener {
    /**
     * Action that is performed when a runner (i.e. 'Chelsea', 'Barcelona', 'Draw', etc.) is selected.
     * @param selection Market Selection
     */
    fun onSelect(selection: Selection)

    /**
     * Action that is performed when a runner (i.e. 'Chelsea', 'Barcelona', 'Draw', etc.) is unselected.
     * @param selection Market Selection
     */
    fun onUnselect(selection: Selection)
}
