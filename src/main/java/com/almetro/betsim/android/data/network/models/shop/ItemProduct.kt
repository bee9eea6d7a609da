/*
 * Describes a shop product as a Firebase model, with a default for every field, so a new product
 * starts disabled and unused. It also formats its own price for display.
 */
package com.almetro.betsim.android.data.network.models.shop

import com.almetro.betsim.android.data.enums.TypeProduct
import com.almetro.betsim.android.data.network.models.FirebaseModel
import java.text.DecimalFormat

class ItemProduct(
    var name: String = "?",
    var description: String = "?",
    var type: String = TypeProduct.INITIAL_BANK.asAttribute,
    var price: Float = 0.0f,
    var currency: String = "USD",
    var imageUrl: String = "",
    var gateways: String = "",
    var lang: String = "en",
    var attrs: Map<String, Any> = mutableMapOf(),
    var enable: Boolean = false,
    var used: Boolean = false
) : FirebaseModel() {

    /**
     * Always prefixes a dollar sign and keeps at least one integer digit and two decimals, so a
     * price of 0.5 gives "$0.50 USD".
     */
    fun getDisplayPrice (): String {
        return "$" + DecimalFormat ("#0.00").format (price) + " " + currency
    }
}
