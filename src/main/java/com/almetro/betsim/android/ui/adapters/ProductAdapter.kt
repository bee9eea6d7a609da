/*
 * Lists shop products in a RecyclerView, binding each product's name, display price and image to
 * an ItemProductViewHolder. A click on a row hands that row's ItemProduct to the listener set
 * through setOnClickListener; with none set, clicks are ignored.
 */
package com.almetro.betsim.android.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.shop.ItemProduct
import com.almetro.betsim.android.ui.interfaces.OnClickItemProductListener
import com.almetro.betsim.android.ui.viewholders.ItemProductViewHolder

class ProductAdapter : RecyclerView.Adapter<ItemProductViewHolder>() {

    private var items: ArrayList<ItemProduct> = ArrayList()
    private var onClickItemProductListener: OnClickItemProductListener? = null

    fun setOnClickListener(listener: OnClickItemProductListener) {
        this.onClickItemProductListener = listener
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list are drawn
     * only after another notify call.
     */
    fun setItems(items: ArrayList<ItemProduct>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * Plain index access: a position outside 0 until size throws IndexOutOfBoundsException.
     */
    fun getItem(position: Int): ItemProduct {
        return items[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemProductViewHolder {
        val inflatedView = getInflatedView(parent, R.layout.item_shop_product)
        return ItemProductViewHolder(inflatedView)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ItemProductViewHolder, position: Int) {
        val item = this.getItem(position)

        holder.renderProductName(item.name)
        holder.renderProductPrice(item.getDisplayPrice())
        holder.loadProductImage(item.imageUrl)
        // The listener captures the item bound at this position, so a recycled holder gets a fresh
        // listener on each bind and never reports the old product.
        holder.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onClickItemProductListener?.onClick(item)
            }
        })
    }

    private fun getInflatedView(parent: ViewGroup, resourceLayout: Int): View {
        val inflater = LayoutInflater.from(parent.context)
        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        return inflater.inflate(resourceLayout, parent, false)
    }

}
