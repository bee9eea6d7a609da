/*
 * Fills an event group header made of a title, a date status icon, an expand icon and top and
 * bottom border lines. Each render method takes the color it applies, so the caller decides how
 * the header text, the icons and the borders are colored.
 */
package com.almetro.betsim.android.ui.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.almetro.betsim.android.R

class GroupEventViewHolder(val view: View) {
    private val textViewHeader: TextView = view.findViewById(R.id.list_group_event_header_title)
    private val iconStatusExpand: ImageView = view.findViewById(R.id.icon_expand_status)
    private val iconStatusDate: ImageView = view.findViewById(R.id.icon_status_date)

    /**
     * The borders are looked up by tag, not by id. If a tag is missing, findViewWithTag returns
     * null, and assigning that to this non-null property throws when the holder is built.
     */
    private val layoutBorderTop: LinearLayout = view.findViewWithTag("line_border_top")
    private val layoutBorderBottom: LinearLayout = view.findViewWithTag("line_border_bottom")

    fun renderBorders(color: Int) {
        layoutBorderTop.setBackgroundColor(color)
        layoutBorderBottom.setBackgroundColor(color)
    }
    fun renderHeader(text: String, color: Int) {
        textViewHeader.setText(text)
        textViewHeader.setTextColor(color)
    }
    fun renderIconStatusDate(drawable: Int, color: Int) {
        iconStatusDate.setImageResource(drawable)
        // setColorFilter tints the drawable with the given color, so one icon resource can be
        // shown in any header color.
        iconStatusDate.setColorFilter(color)
    }
    fun renderIconStatusExpand(drawable: Int, color: Int) {
        iconStatusExpand.setImageResource(drawable)
        iconStatusExpand.setColorFilter(color)
    }
}
