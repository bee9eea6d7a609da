/*
 * Lists shop products in a vertical RecyclerView and opens ProductActivity for the tapped one.
 * onViews shows the loader and requests products in the current user profile's language.
 * onResponse feeds each live-data emission into the adapter and hides the loader. onListeners
 * connects adapter taps to the product screen. Only the product's key id goes to the next screen,
 * which fetches the product itself.
 */
package com.almetro.betsim.android.ui.activities.shop

import android.annotation.SuppressLint
import android.content.Intent
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.shop.ItemProduct
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.ui.activities.BaseActivity
import com.almetro.betsim.android.ui.adapters.ProductAdapter
import com.almetro.betsim.android.ui.interfaces.OnClickItemProductListener
import com.almetro.betsim.android.viewmodel.ShopBaseViewModel
import kotlinx.android.synthetic.main.content_shop.*

@RequireViewModel(ShopBaseViewModel::class)
class ShopActivity: BaseActivity<ShopBaseViewModel>(R.layout.content_shop, R.id.menu_main_item_shop, R.string.ui_item_menu_shop) {

    // Built with the activity, so the adapter already exists whichever lifecycle hook reaches it
    // first.
    private val adapterProducts: ProductAdapter = ProductAdapter()

    // region Life Cycle

    @SuppressLint("WrongConstant")
    override fun onViews() {
        // The loader stays visible until loadProducts hides it.
        showLoader()
        viewModel.requestGetProducts(viewModel.getCurrentUserProfile().lang)
        recyclerProducts?.adapter = adapterProducts
        recyclerProducts?.layoutManager = LinearLayoutManager(this,
            LinearLayoutManager.VERTICAL,false)
    }

    override fun onListeners() {
        adapterProducts.setOnClickListener(object : OnClickItemProductListener {
            override fun onClick(itemProduct: ItemProduct) {
                val intent = Intent(this@ShopActivity, ProductActivity::class.java)
                // Sent under the same "productKeyId" name that ProductActivity reads back.
                intent.putExtra("productKeyId", itemProduct.keyId)
                startActivity(intent)
            }
        })
    }

    override fun onResponse() {
        viewModel.liveDataProducts.observe(this, Observer {
            // A null emission becomes an empty list, so the adapter still gets items and the
            // loader is still hidden.
            loadProducts(it ?: arrayListOf())
        })
    }

    // endregion

    // region Methods

    private fun loadProducts(products: ArrayList<ItemProduct>) {
        adapterProducts.setItems(products)
        hideLoader()
    }

    // endregion
}
