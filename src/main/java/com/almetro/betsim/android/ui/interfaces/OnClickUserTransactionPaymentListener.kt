package com.almetro.betsim.android.ui.interfaces

import com.almetro.betsim.android.data.network.models.shop.UserTransactionPayment

/**
 * Interface that defines a method to select a item.
 */
interface OnClickUserTransactionPaymentListener {
    /**
     * Action that is performed when a transaction is clicked.
     * @param transaction UserTransactionPayment that was clicked.
     */
    fun onClick(transaction: UserTransactionPayment)
}
