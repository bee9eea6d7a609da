/*
 * Holds a market row in a RecyclerView: a name plus a nested RecyclerView of its selections. The
 * caller supplies the nested list's adapter and its linear layout direction.
 */
package com.almetro.betsim.android.ui.viewholders

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.almetro.betsim.android.R

class ItemMarketViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    val context: Context = view.context

    private val textViewName: TextView = view.findViewById(R.id.textViewMarketItemName)
    private val recyclerSelections: RecyclerView = view.findViewById(R.id.recyclerMarketItemSelections)

    fun renderName(name: String) {
        textViewName.text = name
    }

    fun setAdapterSelections(adapter: RecyclerView.Adapter<*>) {
        recyclerSelections.adapter = adapter
    }

    /**
     * The orientation goes to LinearLayoutManager, so it should be its HORIZONTAL or VERTICAL
     * constant. Each call replaces the layout manager, and setHasFixedSize(true) tells the
     * recycler that adapter changes do not resize it.
     */
    fun setOrientationSelections(orientation: Int) {
        recyclerSelections.setHasFixedSize(true)
        recyclerSelections.layoutManager = LinearLayoutManager(view.context, orientation, false)
    }

}
