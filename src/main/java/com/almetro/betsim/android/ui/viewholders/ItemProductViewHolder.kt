/*
 * Holds a shop product tile in a RecyclerView, showing its name, price and an image loaded by URL
 * through the loadImageUrl extension. Clicks are taken on the content layout rather than the root
 * view.
 */
package com.almetro.betsim.android.ui.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.loadImageUrl

class ItemProductViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    val contentLayout: View = view.findViewById(R.id.layout_itemShopProduct_content)
    val textProductName: TextView = view.findViewById(R.id.text_itemShopProduct_productName)
    val textProductPrice: TextView = view.findViewById(R.id.text_itemShopProduct_productPrice)
    val imageProduct: ImageView = view.findViewById(R.id.image_itemShopProduct_productImage)

    fun renderProductName(name: String) {
        textProductName.text = name
    }

    fun renderProductPrice(price: String) {
        textProductPrice.text = price
    }

    fun loadProductImage(imageUrl: String) {
        imageProduct.loadImageUrl(imageUrl)
    }

    /**
     * Only the content layout receives taps, so areas of the root outside it are not clickable.
     */
    fun setOnClickListener(listener: View.OnClickListener) {
        contentLayout.setOnClickListener(listener)
    }

}
