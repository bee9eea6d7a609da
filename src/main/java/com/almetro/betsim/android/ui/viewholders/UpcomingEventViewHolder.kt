/*
 * Binds one upcoming event to a RecyclerView row. The constructor finds the type icon, event name,
 * countdown, competition name and icon, and a state-colour layout once. The caller then fills
 * these views through the render methods and sets a click listener on the whole row.
 */
package com.almetro.betsim.android.ui.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.visible

/**
 * Class wrapper of holder view
 */
class UpcomingEventViewHolder (val view : View) : RecyclerView.ViewHolder(view) {

    private val iconEventType = view.findViewById<ImageView>(R.id.event_type_icon)!!
    private val eventName = view.findViewById<TextView>(R.id.ad_headline)!!
    private val countDown = view.findViewById<TextView>(R.id.event_time_countdown)!!
    private val competitionName = view.findViewById<TextView>(R.id.competition_name)!!
    private val competitionIcon = view.findViewById<ImageView>(R.id.competition_icon)!!
    private val layoutStateColor = view.findViewById<LinearLayout>(R.id.layout_state_color)!!

    fun renderEventName(name: String) {
        eventName.text = name
    }

    fun renderCompetitionName(name: String) {
        competitionName.text = name
    }

    fun renderCompetitionIcon(drawable: Int) {
        // The icon is made visible first because a recycled row may have been hidden by an earlier
        // transparent binding.
        competitionIcon.visible()
        competitionIcon.setImageResource(drawable)
        // Passing android.R.color.transparent hides the icon entirely, so it takes no space in the
        // row.
        if (drawable == android.R.color.transparent) competitionIcon.gone()
    }

    fun renderEventTypeIcon(drawable: Int) {
        iconEventType.setImageResource(drawable)
    }

    fun renderCountDown(text: String) {
        countDown.text = text
    }

    fun setOnClickListener(onClickListener: View.OnClickListener) {
        view.setOnClickListener(onClickListener)
    }

}
