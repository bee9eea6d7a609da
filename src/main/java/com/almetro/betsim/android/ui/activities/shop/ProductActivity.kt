/*
 * Shows one shop product, looked up by the key id in the launching intent, and hands it on to
 * checkout. onViews asks the view model for the product. onResponse observes the live data and
 * renders each non-null result. Rendering stores the product in itemProduct so the buy button can
 * pass it to CheckoutActivity. Until a product has been rendered, the buy button does nothing.
 */
package com.almetro.betsim.android.ui.activities.shop

import android.content.Intent
import androidx.lifecycle.Observer
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.shop.ItemProduct
import com.almetro.betsim.android.extensions.loadImageUrl
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.activities.BaseActivity
import com.almetro.betsim.android.viewmodel.ShopBaseViewModel
import kotlinx.android.synthetic.main.content_shop_product.*

@RequireViewModel(ShopBaseViewModel::class)
class ProductActivity: BaseActivity<ShopBaseViewModel>(R.layout.content_shop_product) {

    // Set only by renderProductData. The buy listener checks isInitialized before reading it,
    // because reading an unset lateinit throws.
    lateinit var itemProduct: ItemProduct

    // region Life Cycle

    override fun onViews() {
        // "productKeyId" is the extra name ShopActivity uses when a list item is tapped.
        viewModel.requestGetProductByKeyId(intent.getStringExtra("productKeyId"))
    }

    override fun onResponse() {
        viewModel.liveDataItemProduct.observe(this, Observer {
            // Null emissions are skipped, so whatever was rendered before stays on screen.
            if(it == null) return@Observer
            renderProductData(it)
        })
    }

    override fun onListeners() {
        button_product_action_buy.setOnClickListener {
            if(!this::itemProduct.isInitialized) return@setOnClickListener
            val intent = Intent(this, CheckoutActivity::class.java)
            // The whole product object travels as an extra, so ItemProduct must be a type an
            // Intent can carry.
            intent.putExtra("itemProduct", itemProduct)
            startActivity(intent)
        }
    }

    // endregion

    // region Render

    fun renderProductData(itemProduct: ItemProduct) {
        this.itemProduct = itemProduct
        product_name?.text = itemProduct.name
        product_description?.text = Util.getHtmlString(itemProduct.description)
        product_price?.text = itemProduct.getDisplayPrice()
        product_image.loadImageUrl(itemProduct.imageUrl)
    }

    // endregion
}
