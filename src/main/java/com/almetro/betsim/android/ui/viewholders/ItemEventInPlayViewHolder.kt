/*
 * Binds one in-play event row, looking up each child view once when constructed and then writing a
 * single text or icon per render call. Time and status setters also show their container layouts,
 * while the two hide methods collapse them. This lets the caller pick which block appears by which
 * methods it calls. Visibility persists between calls on the same view, so each bind should set
 * both blocks explicitly.
 */
package com.almetro.betsim.android.ui.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.visible

class ItemEventInPlayViewHolder(val view: View) {

    private val textViewEventName: TextView = view.findViewById(R.id.litem_event_name)
    private val textViewEventTime: TextView = view.findViewById(R.id.event_time)
    private val textViewEventScore: TextView = view.findViewById(R.id.event_score)
    private val textViewEventStatus: TextView = view.findViewById(R.id.event_status)
    private val textViewCompetitionName: TextView = view.findViewById(R.id.litem_competition_name)
    private val iconCompetition: ImageView = view.findViewById(R.id.litem_competition_icon)
    private val layoutContentTime: LinearLayout = view.findViewById(R.id.content_time)
    private val layoutContentLive: LinearLayout = view.findViewById(R.id.content_live)

    fun renderEventName(name: String) {
        textViewEventName.text = name
    }

    /**
     * Showing layoutContentTime here undoes an earlier hideContentLayoutTime on the same view.
     */
    fun renderEventTime(time: String) {
        textViewEventTime.text = time
        layoutContentTime.visible()
    }

    fun renderEventScore(score: String) {
        textViewEventScore.text = score
    }

    /**
     * Showing layoutContentLive here undoes an earlier hideContentLayoutLive on the same view.
     */
    fun renderEventStatus(status: String) {
        textViewEventStatus.text = status
        layoutContentLive.visible()
    }

    fun renderCompetitionName(name: String) {
        textViewCompetitionName.text = name
    }

    /**
     * The icon is first made visible and only then hidden for the transparent case, so a reused
     * view always ends in the right state. setImageResource runs either way, so a hidden icon
     * still holds the transparent resource.
     */
    fun renderCompetitionIcon(icon: Int) {
        iconCompetition.visible()
        // A transparent resource means the competition has no icon
        if (icon == android.R.color.transparent) {
            iconCompetition.gone()
        }
        iconCompetition.setImageResource(icon)
    }

    fun hideContentLayoutTime() {
        layoutContentTime.gone()
    }

    fun hideContentLayoutLive() {
        layoutContentLive.gone()
    }

    fun setOnClickListener(onClickListener: View.OnClickListener) {
        view.setOnClickListener(onClickListener)
    }

}
