/*
 * Feeds a list-style view of shop power-up products through BaseAdapter, reusing row views through
 * a view holder stored in each view's tag. For each row, a power-up object built from the
 * product's type and attributes supplies the icon and an attributes layout. The product itself
 * supplies the name, the HTML description and the used state of the button. A click registered on
 * the row's holder passes the product to the consume listener, and both setItems and clear notify
 * the view so it redraws.
 */
package com.almetro.betsim.android.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.enums.TypeProduct
import com.almetro.betsim.android.data.factories.PowerUpFactory
import com.almetro.betsim.android.data.network.models.shop.ItemProduct
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.interfaces.OnClickConsumeItemProductListener
import com.almetro.betsim.android.ui.viewholders.ItemProductPowerUpViewHolder

class ProductPowerUpAdapter(private val context: Context) : BaseAdapter() {

    private var items: ArrayList<ItemProduct> = ArrayList()
    private var onClickConsumeItemProductListener: OnClickConsumeItemProductListener? = null

    fun setOnClickConsume(onClickConsumeItemProductListener: OnClickConsumeItemProductListener) {
        this.onClickConsumeItemProductListener = onClickConsumeItemProductListener
    }

    /**
     * Keeps the caller's list rather than a copy, so clear later empties that same list.
     */
    fun setItems(items: ArrayList<ItemProduct>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): ItemProduct {
        return items[position]
    }

    /**
     * A null convertView means there is no recycled row, so one is inflated and its holder stored
     * in the tag. Otherwise the holder is read back from the tag, so every view passed in must
     * come from this adapter.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val item = this.getItem(position)
        val viewHolder: ItemProductPowerUpViewHolder
        var view: View? = convertView

        if (view == null) {
            view = getInflateView(parent)

            viewHolder = ItemProductPowerUpViewHolder(view)
            view.tag = viewHolder
        } else {
            viewHolder = (view.tag as ItemProductPowerUpViewHolder)
        }

        render(item, viewHolder)

        return view
    }

    private fun render(item: ItemProduct, viewHolder: ItemProductPowerUpViewHolder) {
        val context = viewHolder.view.context
        // The product's type string is converted to TypeProduct and combined with the product's
        // attrs by PowerUpFactory to get the icon and the attribute layout.
        val powerUp = PowerUpFactory.build(context, TypeProduct.convertToEnum(item.type), item.attrs)

        viewHolder.renderName(item.name)
        viewHolder.renderIcon(powerUp.icon)
        viewHolder.renderDescription(Util.getHtmlString(item.description))
        viewHolder.renderButton(item.used)
        // The cast throws ClassCastException if the returned view is not a ViewGroup.
        viewHolder.renderViewAttributes(powerUp.getDisplayLayoutAttributes() as ViewGroup)
        viewHolder.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onClickConsumeItemProductListener?.onClick(item)
            }
        })
    }

    private fun getInflateView(parent: ViewGroup?): View {
        // Inflates with the constructor's context, with attachToRoot false so the list view adds
        // the row itself.
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return inflater.inflate(R.layout.item_shop_product_power_up, parent, false)
    }

    fun clear() {
        this.items.clear()
        this.notifyDataSetChanged()
    }

    /**
     * Ids are just positions, so an id does not stay with a product when the list changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

}
