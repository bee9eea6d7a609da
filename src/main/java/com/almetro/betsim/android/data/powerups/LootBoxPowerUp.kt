/*
 * Models the loot-box power-up, which holds a minimum and a maximum amount. It publishes them as a
 * data map under the "amount-min" and "amount-max" keys. It also supplies a chest icon and a
 * layout with two labelled attribute rows.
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
 * Loot Box
 * """"""""
 * This PowerUp holds a minimum and a maximum amount
 *
 */
class LootBoxPowerUp(
    override var context: Context,
    val amountMin: Long,
    val amountMax: Long) : PowerUp {

    override val type: TypeProduct
        get() = TypeProduct.LOOT_BOX

    /**
     * A fresh map is built on every read, so it always mirrors the two constructor values.
     */
    override val data: Map<String, Any>
        get() = mutableMapOf(
            "amount-min" to amountMin,
            "amount-max" to amountMax
        )

    override val icon: Int
        get() = R.drawable.ic_chest

    override fun getDisplayLayoutAttributes(): LinearLayout {
        val ll = ViewElement.getLinearLayout(context)
        // The maximum row is added before the minimum, so it appears first. Unlike the
        // initial-bank rows, these pass a text label and no icon.
        ll.addView(getAttributeLayout(context.getString(R.string.attr_tp_loot_box_max), Util.formatValue(amountMax)))
        ll.addView(getAttributeLayout(context.getString(R.string.attr_tp_loot_box_min), Util.formatValue(amountMin)))
        return ll
    }
}
