/*
 * Fills the header row of a competition group with a title, an optional region flag and an arrow
 * that shows whether the group is open.
 */
package com.almetro.betsim.android.ui.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.visible

class GroupCompetitionViewHolder(val view: View) {
    private val textViewTitle: TextView           = view.findViewById(R.id.list_group_competition_title)
    private val imageFlag: ImageView               = view.findViewById(R.id.litem_competition_region)
    private val iconExpandStatus: ImageView        = view.findViewById(R.id.icon_expand_status)

    private fun renderFlag(drawableFlag: Int) {
        imageFlag.setImageResource(drawableFlag)
    }
    fun renderTitle(text: String) {
        textViewTitle.setText(text)
    }
    fun renderIconExpandStatus(isExpanded: Boolean) {
        // An expanded group shows ic_expand_down and a collapsed one shows ic_expand_up.
        iconExpandStatus.setImageResource(if (isExpanded) R.drawable.ic_expand_down else R.drawable.ic_expand_up)
    }

    fun hideFlag() {
        // Clearing the drawable as well as hiding the view stops a reused row from keeping its
        // previous flag; showFlag makes the view visible again before it sets the new flag.
        imageFlag.gone()
        imageFlag.setImageResource(android.R.color.transparent)
    }
    fun showFlag(drawableFlag: Int) {
        imageFlag.visible()
        renderFlag(drawableFlag)
    }
}
