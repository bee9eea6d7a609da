/*
 * Shows the user's confirmed purchase transactions and lets them consume the power-up items inside
 * one. onViews requests the confirmed transactions and builds one reusable full-width dialog whose
 * list holds a single transaction's items, and onResponse renders the transactions when they
 * arrive. Tapping a transaction stores it in transactionSelected and opens that dialog, and a
 * later consume click sends that stored transaction with the item. A successful consume refreshes
 * both lists, logs a user activity, builds the power-up and routes it to an initial-bank or
 * loot-box request, whose view-model callbacks close the dialogs and show a result message.
 */
package com.almetro.betsim.android.ui.activities.shop

import android.widget.ListView
import androidx.lifecycle.Observer
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.enums.TransactionStatus
import com.almetro.betsim.android.data.enums.TypeProduct
import com.almetro.betsim.android.data.factories.PowerUpFactory
import com.almetro.betsim.android.data.network.models.shop.ItemProduct
import com.almetro.betsim.android.data.network.models.shop.UserTransactionPayment
import com.almetro.betsim.android.data.powerups.InitialBankPowerUp
import com.almetro.betsim.android.data.powerups.LootBoxPowerUp
import com.almetro.betsim.android.data.services.firebase.UserActivityFirebaseDatabaseService
import com.almetro.betsim.android.extensions.showToast
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.user.UserActivity
import com.almetro.betsim.android.lib.utils.DateUtil
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.activities.BaseActivity
import com.almetro.betsim.android.ui.adapters.AdapterItemUserTransaction
import com.almetro.betsim.android.ui.adapters.ProductPowerUpAdapter
import com.almetro.betsim.android.ui.dialogs.modalview.MessageProfitModalViewDialog
import com.almetro.betsim.android.ui.dialogs.modalview.MessageSuccessModalViewDialog
import com.almetro.betsim.android.ui.dialogs.modalview.ModalViewDialog
import com.almetro.betsim.android.ui.interfaces.OnClickConsumeItemProductListener
import com.almetro.betsim.android.ui.interfaces.OnClickUserTransactionPaymentListener
import com.almetro.betsim.android.viewmodel.ShopBaseViewModel

@RequireViewModel(ShopBaseViewModel::class)
class MyPurchasesActivity :
    BaseActivity<ShopBaseViewModel>(
        layoutContent = R.layout.content_my_purchases,
        menuItemSelected = R.id.menu_main_item_my_purchases,
        title = R.string.ui_item_menu_my_purchases
    ) {

    private lateinit var adapterTransactions: AdapterItemUserTransaction

    private lateinit var adapterProductsAdapter: ProductPowerUpAdapter

    private lateinit var modalViewDialogProducts: ModalViewDialog

    private lateinit var listViewProducts: ListView

    /**
     * Lateinit and read by requestConsumeItemProduct, so showDialogItemProducts must assign it
     * before the first consume click, or Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var transactionSelected: UserTransactionPayment

    override fun onViews() {
        // The loader stays up until liveDataUserTransactionPayments emits, where onResponse hides
        // it.
        showLoader()
        viewModel.requestGetUserTransactionPayments(viewModel.getUserKeyId(), TransactionStatus.CONFIRMED)

        // Inflated once with no parent because it becomes the dialog's content, and it is reused
        // for every transaction opened later.
        val viewContentModalProducts = layoutInflater.inflate(R.layout.layout_list_items, null)

        adapterTransactions = AdapterItemUserTransaction(this)
        adapterProductsAdapter = ProductPowerUpAdapter(this)
        // The dialog is created once here; showDialogItemProducts only changes its title and shows
        // it.
        modalViewDialogProducts = ModalViewDialog(this).also {
            it.isFullWidth = true
            it.padding = 0
            it.withView(viewContentModalProducts)
            it.build()
        }
        // Looked up on the inflated dialog content, not on the activity layout, because the list
        // lives inside the dialog.
        listViewProducts = viewContentModalProducts.findViewById<ListView>(R.id.layoutItems_items)

        listViewProducts.adapter = adapterProductsAdapter
        findViewById<ListView>(R.id.listview_transactions).adapter = adapterTransactions
    }

    override fun onListeners() {
        adapterTransactions.setOnClickItemListener(object : OnClickUserTransactionPaymentListener {
            override fun onClick(item: UserTransactionPayment) {
                showDialogItemProducts(item)
            }
        })

        adapterProductsAdapter.setOnClickConsume(object : OnClickConsumeItemProductListener {
            override fun onClick(item: ItemProduct) {
                requestConsumeItemProduct(item)
            }
        })
    }

    override fun onResponse() {
        viewModel.liveDataUserTransactionPayments.observe(this, Observer { items ->
            hideLoader()
            // A null emission is rendered as an empty list, which clears the transactions adapter.
            renderTransactions(items ?: arrayListOf())
        })

        viewModel.liveDataConsumeItemProduct.observe(this, Observer {
            // The payload is a triple of transaction, item and success flag; a null triple and a
            // false flag both count as failure.
            val isConsume = it?.third ?: false
            if (it == null || !isConsume) {
                // Closes the loader opened by requestConsumeItemProduct before the error toast.
                dismissDialogLoader()
                showToast(R.string.msg_error_system_request)
                return@Observer
            }

            // The transaction comes back from the consume response and replaces the stored row in
            // assignPowerUp.
            val transaction = it.first
            val itemProduct = it.second
            assignPowerUp(transaction, itemProduct)
        })

        // These callbacks finish the two power-up flows started from assignPowerUp.
        viewModel.onResponseLootBoxConsumed { itemProduct, bonusValue ->
            onResponseLootBoxConsumed(itemProduct, bonusValue)
        }

        viewModel.onResponseInitialBankConsumed { itemProduct, powerUp, date ->
            onResponseInitialBankConsumed(itemProduct, powerUp, date)
        }
    }

    // region CONSUME ITEM BUY
    private fun requestConsumeItemProduct(item: ItemProduct) {
        // Clicks on used items do nothing: no loader and no request.
        if (item.used) {
            return
        }
        showDialogLoader()
        viewModel.requestConsumeItemProduct(transactionSelected, item)
    }
    // endregion

    // region RENDER DATA
    private fun renderTransactions(transactions: ArrayList<UserTransactionPayment>) {
        adapterTransactions.setItems(transactions)
    }
    // endregion

    private fun showDialogItemProducts(transaction: UserTransactionPayment) {
        // Only confirmed transactions open the dialog, even though the list was requested with
        // that status.
        if (transaction.status != TransactionStatus.CONFIRMED) {
            return
        }

        // With more than one item the list takes the full display height; a single item keeps the
        // layout's own height.
        if (transaction.items.size > 1) {
            listViewProducts.layoutParams.height = Util.getDisplayHeight(this)
        }

        transactionSelected = transaction
        adapterProductsAdapter.setItems(transaction.items)
        modalViewDialogProducts.setTitle(transaction.getDisplayCountItems(this)).show()
    }

    private fun assignPowerUp(transaction: UserTransactionPayment, itemProduct: ItemProduct) {
        // Updates the row for this transaction and reloads the open dialog's list from the
        // returned transaction.
        adapterTransactions.setItem(transaction)
        adapterProductsAdapter.setItems(transaction.items)

        // The consume is logged before the power-up is built, so every consumed item is logged
        // whatever its type.
        UserActivityFirebaseDatabaseService.add(
            UserActivity(
                UserActivity.Type.PowerUpConsume(
                    itemProduct.name,
                    itemProduct.type,
                    itemProduct.attrs.toMutableMap()
                )
            )
        )

        // The stored type string is turned into the enum, and attrs supply the power-up's
        // parameters.
        val powerUp = PowerUpFactory.build(this, TypeProduct.convertToEnum(itemProduct.type), itemProduct.attrs)
        when (powerUp.type) {
            TypeProduct.INITIAL_BANK -> consumeInitialBank(itemProduct, powerUp as InitialBankPowerUp)
            TypeProduct.LOOT_BOX -> consumeLootBox(itemProduct, powerUp as LootBoxPowerUp)
            else -> { }
        }
    }

    // region CONSUME INITIAL BANK
    private fun consumeInitialBank(itemProduct: ItemProduct, powerUp: InitialBankPowerUp) {
        showDialogLoader()
        viewModel.requestConsumeInitialBank(itemProduct, powerUp)
    }
    // endregion

    // region CONSUME LOOT BOX
    private fun consumeLootBox(itemProduct: ItemProduct, powerUp: LootBoxPowerUp) {
        // The bounds are converted with toInt and form an inclusive Kotlin range, so min 10 and
        // max 50 pass 10..50 to Util.rand.
        val amount = Util.rand(powerUp.amountMin.toInt()..powerUp.amountMax.toInt())
        viewModel.requestConsumeLootBox(itemProduct, amount)
    }
    // endregion

    // region ON RESPONSE POWER UP
    private fun onResponseLootBoxConsumed(itemProduct: ItemProduct, bonusValue: Int) {
        // Both the loader and the products dialog close before the profit dialog opens.
        dismissDialogLoader()
        modalViewDialogProducts.dismiss()

        // The profit dialog is built and shown inside runOnUiThread, which runs it on the main
        // thread.
        runOnUiThread {
            MessageProfitModalViewDialog(this, bonusValue)
                .setMessage(String.format(getString(R.string.msg_profit_item_product_use_success), itemProduct.name))
                .build()
                .show()
        }
    }

    private fun onResponseInitialBankConsumed(
        itemProduct: ItemProduct,
        powerUp: InitialBankPowerUp,
        dateExpiration: DateUtil
    ) {
        dismissDialogLoader()
        modalViewDialogProducts.dismiss()

        // The item name fills the message's format placeholder, and the result is parsed as HTML.
        val message = Util.getHtmlString(String.format(getString(R.string.msg_profit_item_product_use_success), itemProduct.name))
        val messageExtra = getString(R.string.ui_help_item_product_initial_bank)
        // The arguments fill the help text in order: expiration as "date - time", currency symbol,
        // then the amount; for example, amount 1500 picks the plural form for 1500 and shows
        // Util.formatValue(1500).
        val extra = Util.getHtmlString(
            String.format(
                messageExtra,
                "${dateExpiration.getDateString()} - ${dateExpiration.getTimeString()}",
                getString(R.string.app_currency),
                resources.getQuantityString(
                    R.plurals.currency_value,
                    powerUp.amount.toInt(),
                    Util.formatValue(powerUp.amount.toInt())
                )
            )
        )

        // Unlike the loot-box result, this dialog is shown directly, without runOnUiThread.
        MessageSuccessModalViewDialog(this, message)
            .setExtra(extra)
            .build()
            .show()
    }
    // endregion
}
