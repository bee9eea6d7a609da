/*
 * Holds the views of one event type row (a name, a count text and an icon) and lets the caller
 * fill them and react to taps on the whole row. It is a plain holder rather than a
 * RecyclerView.ViewHolder, so the caller keeps and reuses it.
 */
package com.almetro.betsim.android.ui.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.almetro.betsim.android.R

class EventTypeViewHolder(val view: View) {
    private val textViewName: TextView    = view.findViewById(R.id.litem_event_type_name)
    private val textViewEventCount: TextView    = view.findViewById(R.id.litem_event_type_count)
    private val imageIcon: ImageView   = view.findViewById(R.id.litem_event_type_icon)

    fun renderName(name: String) {
        textViewName.setText(name)
    }
    fun renderDisplayEventCount(displayText: String) {
        textViewEventCount.setText(displayText)
    }
    fun renderIcon(icon: Int) {
        imageIcon.setImageResource(icon)
    }
    fun setOnClickListener(listener: View.OnClickListener) {
        view.setOnClickListener(listener)
    }
}
