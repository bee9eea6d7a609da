/*
 * Models a user's payment transaction for a gateway, built either in code or from a Firebase
 * DataSnapshot. Products are added one at a time through addItem, which keeps the running value,
 * the item list and a per-key counter in step. The display methods then read that state to format
 * the total, the unused-item count and the status for the UI.
 */
package com.almetro.betsim.android.data.network.models.shop

import android.content.Context
import com.google.firebase.database.DataSnapshot
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.enums.Gateway
import com.almetro.betsim.android.data.enums.TransactionStatus
import com.almetro.betsim.android.data.enums.payu.Currency
import com.almetro.betsim.android.data.network.models.FirebaseModel

class UserTransactionPayment(
    val userId: String,
    val currency: Currency = Currency.USD,
    val status: TransactionStatus = TransactionStatus.PENDING,
    val gateway: Gateway = Gateway.PAYU
) : FirebaseModel () {

    /**
     * Reads each enum from its child's string form; a missing child becomes "null", and a name
     * that matches no constant makes valueOf throw.
     */
    constructor (data: DataSnapshot) : this (
        userId = data.child ("user_id").value.toString (),
        currency = Currency.valueOf (data.child ("currency").value.toString ()),
        status = TransactionStatus.valueOf (data.child ("status").value.toString ()),
        gateway = Gateway.valueOf (data.child ("gateway").value.toString ())
    ) {
        keyId = data.key

        // The initializer for value runs with the primary constructor, before this body, so the
        // amount set here stays; non-numeric text makes toFloat throw.
        value = data.child ("value").value.toString ().toFloat ()
        setCreatedAt(data.child ("created_at").value.toString ().toLong ())
        setUpdatedAt(data.child ("updated_at").value.toString ().toLong ())
    }

    var value: Float = 0f

    var items = ArrayList <ItemProduct> ()

    private val counterItems = mutableMapOf <String, ItemProductCounter> ()

    /**
     * Counts repeats of the same product key, adds the price to value and appends the product, so
     * two items at 2.5 raise value by 5.0.
     */
    fun addItem (itemProduct: ItemProduct) {
        val counterItem = counterItems [itemProduct.keyId] ?: ItemProductCounter (itemProduct)
        counterItem.count++
        counterItems [itemProduct.keyId ?: ""] = counterItem

        value += itemProduct.price

        items.add (itemProduct)
    }

    fun getIndex (): String {
        return "${userId}-${status}"
    }

    fun getDisplayCountItems (context: Context): String {
        val countItemUnused = getCountItemUnused ()
        return context.resources.getQuantityString (
            R.plurals.ui_msg_items_unused,
            countItemUnused,
            countItemUnused
        )
    }

    fun getDisplayValue (): String {
        return "${String.format("%.2f", value)} ${currency}"
    }

    fun getDisplayState (context: Context): String {
        return status.getDisplayMessage (context)
    }

    /**
     * Counts items whose used flag is false; each entry in items counts separately, even a
     * repeated product.
     */
    private fun getCountItemUnused (): Int {
        var count = 0
        items.forEach {
            if (!it.used) {
                count++
            }
        }
        return count
    }

    inner class ItemProductCounter (
        val itemProduct: ItemProduct,
        var count: Int = 0
    )
}
