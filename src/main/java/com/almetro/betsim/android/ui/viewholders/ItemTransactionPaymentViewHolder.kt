/*
 * Binds a payment transaction row with a date, a value, an item count and a status label on a
 * colored background. The item count text is filled and shown separately. showTextCountItems or
 * hideTextCountItems decides on each bind whether it appears.
 */
package com.almetro.betsim.android.ui.viewholders

import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.visible

class ItemTransactionPaymentViewHolder(val view: View) {

    private val textDate: TextView = view.findViewById(R.id.itemTransaction_date)
    private val textValue: TextView = view.findViewById(R.id.itemTransaction_value)
    private val textCountItems: TextView = view.findViewById(R.id.itemTransaction_display_items)
    private val textStatus: TextView = view.findViewById(R.id.itemTransaction_status)

    /**
     * The listener covers the whole row view.
     */
    fun setOnClickListener(listener: View.OnClickListener) {
        view.setOnClickListener(listener)
    }

    fun renderStatus(status: String) {
        textStatus.text = status
    }

    /**
     * Expects a color resource id, which setBackgroundResource resolves, not a raw ARGB value.
     */
    fun renderBackgroundStatus(@ColorRes color: Int) {
        textStatus.setBackgroundResource(color)
    }

    fun renderValue(value: String) {
        textValue.text = value
    }

    fun renderDate(date: String) {
        textDate.text = date
    }

    fun renderCountItems(count: String) {
        textCountItems.text = count
    }

    fun showTextCountItems() {
        textCountItems.visible()
    }

    fun hideTextCountItems() {
        textCountItems.gone()
    }

}
