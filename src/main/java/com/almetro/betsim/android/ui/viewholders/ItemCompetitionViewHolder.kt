/*
 * Wraps a row view with a single name label, setting its text and attaching click listeners to the
 * whole row.
 */
package com.almetro.betsim.android.ui.viewholders

import android.view.View
import android.widget.TextView
import com.almetro.betsim.android.R

class ItemCompetitionViewHolder(val view: View) {
    private val textViewName = view.findViewById<TextView>(R.id.litem_competition_name)

    fun renderName(name: String) {
        textViewName.text = name
    }

    fun setOnClickListener(listener: View.OnClickListener) {
        view.setOnClickListener(listener)
    }
}
