/*
 * Holds the views of one user activity row, found once at construction; callers then set the icon,
 * a styled description and a date through separate render methods.
 */
package com.almetro.betsim.android.ui.viewholders

import android.graphics.Color
import android.graphics.PorterDuff
import android.text.Spanned
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.lib.user.UserActivity

class ItemUserActivityViewHolder (view : View) {

    private val icon = view.findViewById<ImageView>(R.id.user_act_icon)!!
    private val description = view.findViewById<TextView>(R.id.user_act_description)!!
    private val date = view.findViewById<TextView>(R.id.user_act_date)!!

    fun renderIcon(typeActivity : UserActivity.Type.Activity) {
        // A non-positive resource id is skipped, so the image set earlier stays, while both tints
        // below are still applied.
        if (typeActivity.getIcon() > 0) icon.setImageResource(typeActivity.getIcon())
        icon.setColorFilter(Color.WHITE)
        icon.background.setColorFilter(typeActivity.getIconColor(), PorterDuff.Mode.SRC_IN)
    }

    fun renderTextDescription(text : Spanned?) {
        description.text = text
    }

    fun renderTextDate(text: String) {
        date.text = text
    }
}
