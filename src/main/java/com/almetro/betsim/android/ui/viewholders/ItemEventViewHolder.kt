/*
 * Binds a plain event row with name, time, score and a colored status strip. The time and score
 * render methods show their text, while the hide methods collapse it. For each bind, the caller
 * picks one of the two per field.
 */
package com.almetro.betsim.android.ui.viewholders

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.visible

class ItemEventViewHolder(val view: View) {

    private val textViewName: TextView = view.findViewById(R.id.litem_event_name)
    private val textViewTime: TextView = view.findViewById(R.id.litem_event_time)
    private val textViewScore: TextView = view.findViewById(R.id.litem_event_score)
    private val layoutStatus: LinearLayout = view.findViewById(R.id.layout_state)


    fun hideTextScore() = textViewScore.gone()

    fun hideTextTime() = textViewTime.gone()

    fun setOnClickListener(onClickListener: View.OnClickListener) = view.setOnClickListener(onClickListener)

    fun renderTime(text: String) {
        textViewTime.text = text
        textViewTime.visible()
    }

    fun renderScore(text: String) {
        textViewScore.text = text
        textViewScore.visible()
    }

    fun renderName(name: String) {
        textViewName.text = name
    }

    /**
     * Takes a resolved color value, not a resource id, because setBackgroundColor applies the int
     * directly as ARGB.
     */
    fun renderBackgroundStatus(color: Int) {
        layoutStatus.setBackgroundColor(color)
    }

}
