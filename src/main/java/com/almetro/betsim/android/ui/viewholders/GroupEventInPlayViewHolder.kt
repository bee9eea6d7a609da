/*
 * Fills the header row of an in-play event type group with a title, an event type icon and an
 * expand arrow. Unlike the competition header, this holder takes the arrow drawable directly, so
 * the caller chooses the drawable for open and closed groups.
 */
package com.almetro.betsim.android.ui.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.almetro.betsim.android.R

class GroupEventInPlayViewHolder(val view: View) {
    private val textViewTitle: TextView   = view.findViewById(R.id.list_group_event_type_header_title)
    private val icon: ImageView            = view.findViewById(R.id.list_group_event_type_header_icon)
    private val iconExpandStatus: ImageView        = view.findViewById(R.id.icon_expand_status)

    fun renderTitle(title: String) {
        textViewTitle.setText(title)
    }
    fun renderIconEventType(drawable: Int) {
        icon.setImageResource(drawable)
    }

    fun renderIconExpandStatus(drawable: Int) {
        iconExpandStatus.setImageResource(drawable)
    }


}
