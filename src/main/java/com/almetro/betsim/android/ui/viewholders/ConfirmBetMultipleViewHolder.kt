/*
 * Holds the views of one list row for a bet selection. It exposes setters for the market,
 * selection, event and fee text and for the remove action, so an adapter can fill the row on each
 * bind.
 */
package com.almetro.betsim.android.ui.viewholders

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.almetro.betsim.android.R

class ConfirmBetMultipleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Construction throws if the view reports no context.
     */
    val context: Context = view.context ?: throw Exception("Context not attached in View!")

    private val textViewMarketName: TextView = view.findViewById(R.id.market_name)
    private val textViewSelectionName: TextView = view.findViewById(R.id.selection_name)
    private val textViewSelectionFee: TextView = view.findViewById(R.id.selection_fee)
    private val textViewEventName: TextView = view.findViewById(R.id.selection_event_name)
    /**
     * The remove target is a view group, so the whole container takes the click.
     */
    private val buttonSelectionRemove: ViewGroup = view.findViewById(R.id.selection_btn_remove)

    fun renderMarketName(name: String) {
        textViewMarketName.text = name
    }

    fun renderSelectionName(name: String) {
        textViewSelectionName.text = name
    }

    fun renderSelectionFee(displayFee: String) {
        textViewSelectionFee.text = displayFee
    }

    fun renderEventName(name: String) {
        textViewEventName.text = name
    }

    /**
     * Replaces any earlier listener, so rebinding a recycled holder drops the previous row's click
     * handler.
     */
    fun setOnClickRemove(listener: View.OnClickListener) {
        buttonSelectionRemove.setOnClickListener(listener)
    }
}
