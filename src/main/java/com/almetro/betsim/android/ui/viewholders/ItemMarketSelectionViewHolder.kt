/*
 * Holds one selectable market option in a RecyclerView, showing its name and value inside a card
 * and resolving colors through Util.getColor with the view's context. Enabled state sets both
 * colors, while selected state only overrides the name background. renderIsEnabled should
 * therefore run before renderIsSelected on each bind, or the selected color is replaced.
 */
package com.almetro.betsim.android.ui.viewholders

import android.content.Context
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.lib.utils.Util

class ItemMarketSelectionViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    val context: Context = view.context

    private val cardViewContent: CardView = view.findViewById(R.id.cardViewMarketSelectionItemContent)
    private val textViewName: TextView = view.findViewById(R.id.textViewMarketSelectionItemName)
    private val textViewValue: TextView = view.findViewById(R.id.textViewMarketSelectionItemValue)

    fun renderName(name: String) {
        textViewName.text = name
    }

    fun renderValue(value: String) {
        textViewValue.text = value
    }

    fun renderIsEnabled(isEnable: Boolean) {
        textViewName.setBackgroundColor(Util.getColor(context, if (isEnable) R.color.colorAccent else R.color.colorAccentDark))
        textViewValue.setTextColor(Util.getColor(context, if (isEnable) R.color.textDark else R.color.textDarkSub))
    }

    /**
     * Does nothing when false, so the unselected name background comes from renderIsEnabled.
     */
    fun renderIsSelected(isSelected: Boolean) {
        if(isSelected) textViewName.setBackgroundColor(Util.getColor(context, R.color.colorAccentLight))
    }

    /**
     * Wraps the listener so each tap plays the touch_vibrate animation on the card before
     * forwarding the click.
     */
    fun setOnClickListener(listener: View.OnClickListener) {
        cardViewContent.setOnClickListener {
            it.startAnimation(AnimationUtils.loadAnimation(context, R.anim.touch_vibrate))
            listener.onClick(it)
        }
    }

    /**
     * Clearing the card's listener also drops the tap animation, since both live in the same
     * wrapper.
     */
    fun removeOnClickListener() {
        cardViewContent.setOnClickListener(null)
    }

}
