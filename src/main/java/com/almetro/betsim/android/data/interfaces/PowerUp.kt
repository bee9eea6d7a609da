/*
 * Describes a power-up by its data, context, product type and icon, and provides a shared helper
 * that inflates one name/value attribute row. getAttributeLayout reads the mutable context to
 * inflate the row and resolve the tint colour, so context must be set before it is called.
 * Implementers build their attribute display in getDisplayLayoutAttributes.
 */
package com.almetro.betsim.android.data.interfaces

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.enums.TypeProduct
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.lib.utils.Util

interface PowerUp {
    val data: Map<String,Any>

    var context: Context
    val type: TypeProduct
    val icon: Int
    fun getDisplayLayoutAttributes(): LinearLayout

    fun getAttributeLayout(attrName: String, attrValue: String, icon: Int? = null, tintIcon: Int? = null): LinearLayout {
        val layout = LayoutInflater.from(context).inflate(R.layout.item_type_product_attr, null) as LinearLayout

        val attrIconImageView: ImageView = layout.findViewById(R.id.attr_icon)
        val attrNameTextView: TextView = layout.findViewById(R.id.attr_name)
        val attrValueTextView: TextView = layout.findViewById(R.id.attr_value)

        attrValueTextView.text = attrValue
        attrNameTextView.text = attrName

        // With an icon, the icon takes the place of the name label; without one, both views keep
        // the visibility they were inflated with.
        if(icon != null) {
            attrIconImageView.setImageResource(icon)
            attrNameTextView.gone()
            attrIconImageView.visible()
        }

        // A tint takes effect only together with an icon; SRC_IN fills the icon's own shape with
        // the tint colour.
        if((icon != null) && (tintIcon != null)) {
            attrIconImageView.setColorFilter(Util.getColor(context, tintIcon), PorterDuff.Mode.SRC_IN)
        }

        return layout
    }
}
