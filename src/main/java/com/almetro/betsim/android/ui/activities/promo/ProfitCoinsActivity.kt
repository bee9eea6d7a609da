/*
 * Shows the profit-coins screen without the banner. It forwards the activity's resume and pause
 * events to the IronSource SDK, which that SDK expects for each activity that shows its content.
 */
package com.almetro.betsim.android.ui.activities.promo

import com.ironsource.mediationsdk.IronSource
import com.almetro.betsim.android.R
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.ui.activities.BaseActivity
import com.almetro.betsim.android.viewmodel.BaseViewModel

@RequireViewModel(BaseViewModel::class)
class ProfitCoinsActivity : BaseActivity<BaseViewModel>(
    R.layout.content_profit_coins, R.id.menu_main_item_profit_coins, R.string.ui_item_menu_profit_coins
) {
    override fun onViews() {
        hideBanner()
    }

    override fun onListeners() {}

    override fun onResponse() {}

    override fun onResume() {
        super.onResume()
        // Called after super.onResume so the SDK sees the activity already resumed.
        IronSource.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        IronSource.onPause(this)
    }
}
