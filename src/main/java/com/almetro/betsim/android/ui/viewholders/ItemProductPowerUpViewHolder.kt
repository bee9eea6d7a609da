/*
 * Binds a power-up product card with a name, a styled description, a drawable icon, a use button
 * and a container for attribute rows. The button's color and label reflect whether the power-up is
 * already used. The only click listener here goes on that button.
 */
package com.almetro.betsim.android.ui.viewholders

import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.almetro.betsim.android.R
import com.almetro.betsim.android.lib.utils.Util

class ItemProductPowerUpViewHolder(val view: View) {

    private val textName: TextView = view.findViewById(R.id.itemProductPowerUp_textName)
    private val textDescription: TextView = view.findViewById(R.id.itemProductPowerUp_textDescription)
    private val buttonActionUse: Button = view.findViewById(R.id.itemProductPowerUp_buttonUse)
    private val imageIcon: ImageView = view.findViewById(R.id.itemProductPowerUp_typeIcon)
    private val layoutAttrs: LinearLayout = view.findViewById(R.id.itemProductPowerUp_layoutContentAttributes)

    fun renderName(name: String) {
        textName.text = name
    }

    fun renderDescription(description: Spanned) {
        textDescription.text = description
    }

    fun renderIcon(@DrawableRes drawable: Int) {
        imageIcon.setImageResource(drawable)
    }

    /**
     * Backgrounds are color resources applied through setBackgroundResource, paired with the
     * matching used or use label.
     */
    fun renderButton(isUsed: Boolean) {
        if (isUsed) {
            buttonActionUse.setBackgroundResource(R.color.textDarkContent)
            buttonActionUse.setText(R.string.ui_action_used)
        } else {
            buttonActionUse.setBackgroundResource(R.color.colorSuccess)
            buttonActionUse.setText(R.string.ui_action_use)
        }
    }

    /**
     * The parameter shadows the view property, so view.context here is the passed group's context.
     * The group replaces everything in layoutAttrs, and its child count is read before it is
     * attached. For example, 3 children give 75dp converted to pixels, and an empty group gives
     * height 0. A group that already has a parent makes addView throw.
     */
    fun renderViewAttributes(view: ViewGroup) {
        val countAttr = view.childCount
        layoutAttrs.removeAllViews()
        layoutAttrs.addView(view)
        // 25dp of height per attribute row
        layoutAttrs.layoutParams.height = Util.convertDpToPx(view.context, (countAttr * 25)).toInt()
    }

    fun setOnClickListener(listener: View.OnClickListener) {
        buttonActionUse.setOnClickListener(listener)
    }

}
