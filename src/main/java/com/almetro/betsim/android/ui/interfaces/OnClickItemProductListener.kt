package com.almetro.betsim.android.ui.interfaces

import com.almetro.betsim.android.data.network.models.shop.ItemProduct

/**
 * Interface that defines a method to select a item.
 */
interface OnClickItemProductListener {
    /**
     * Action that is performed when a shop item is clicked.
     * @param itemProduct Item in the shop that was clicked.
     */
    fun onClick(itemProduct: ItemProduct)
}
