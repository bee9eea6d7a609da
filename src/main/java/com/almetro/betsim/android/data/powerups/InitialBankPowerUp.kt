/*
 * Models the initial-bank power-up, which carries a money amount and an expiration period in days.
 * It exposes them as a data map, a rocket icon and a vertical set of attribute rows built from the
 * app's view helpers.
 */
package com.almetro.betsim.android.data.powerups

import android.content.Context
import android.widget.LinearLayout

import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.enums.TypeProduct
import com.almetro.betsim.android.data.interfaces.PowerUp
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.helpers.ViewElement

/**
 * Initial bank for the Simulator
 *
 */
class InitialBankPowerUp(
    override var context: Context,
    val amount: Long,
    val expirationDays: Int) : PowerUp {

    override val type: TypeProduct
        get() = TypeProduct.INITIAL_BANK

    /**
     * The getter builds a new map with the "amount" and "expiration-days" keys on every read, so
     * each access gets its own copy of the current values.
     */
    override val data: Map<String, Any>
        get() = mutableMapOf(
            "amount" to amount,
            "expiration-days" to expirationDays
        )

    override val icon: Int
        get() = R.drawable.ic_rocket

    override fun getDisplayLayoutAttributes(): LinearLayout {
        val ll = ViewElement.getLinearLayout(context)
        // The label is empty, so the row shows only the formatted amount next to the currency
        // icon.
        ll.addView(getAttributeLayout("", Util.formatValue(amount), R.drawable.ic_currency))
        // The plural form is chosen by expirationDays, which is also passed as the format
        // argument, so 1 and 30 can resolve to different wordings.
        val daysLabel = context.resources.getQuantityString(R.plurals.ui_msg_days, expirationDays, expirationDays)
        ll.addView(getAttributeLayout("", daysLabel, R.drawable.ic_event_date))
        return ll
    }
}
