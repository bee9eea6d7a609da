/*
 * Binds a list of user payment transactions to rows of an Android list, reusing rows through the
 * BaseAdapter recycling pattern. The screen that owns it fills the list with setItems, can replace
 * one entry by matching keyId with setItem, and registers a listener that receives the tapped
 * transaction. Each getView call inflates or reuses a row, gets the
 * ItemTransactionPaymentViewHolder cached in its tag, and fills it through render.
 */
package com.almetro.betsim.android.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.enums.TransactionStatus
import com.almetro.betsim.android.data.network.models.shop.UserTransactionPayment
import com.almetro.betsim.android.ui.interfaces.OnClickUserTransactionPaymentListener
import com.almetro.betsim.android.ui.viewholders.ItemTransactionPaymentViewHolder

class AdapterItemUserTransaction(val context: Context) : BaseAdapter() {
    private var onClickListener: OnClickUserTransactionPaymentListener? = null
    /**
     * After setItems this is the caller's own list object, so clear empties that same list.
     */
    private var items = ArrayList<UserTransactionPayment>()

    fun setOnClickItemListener(listener: OnClickUserTransactionPaymentListener) {
        onClickListener = listener
    }

    override fun getCount() = items.size

    override fun getItem(pos: Int) = items[pos]

    override fun getItemId(pos: Int) = pos.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val item = getItem(position)

        val view: View
        val holder: ItemTransactionPaymentViewHolder

        if (convertView == null) {
            view = getInflateView(parent)

            // cache view component
            holder = ItemTransactionPaymentViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ItemTransactionPaymentViewHolder
        }

        // render data
        render(item, holder)

        // onclick
        view.setOnClickListener {
            // The closure captures this row's item, and it is set again on every bind because a
            // recycled row may now show a different transaction.
            onClickListener?.onClick(item)
        }

        return view
    }

    private fun render(transaction: UserTransactionPayment, viewHolder: ItemTransactionPaymentViewHolder) {
        viewHolder.renderStatus(transaction.getDisplayState(viewHolder.view.context))
        viewHolder.renderBackgroundStatus(transaction.status.color)
        viewHolder.renderCountItems(transaction.getDisplayCountItems(viewHolder.view.context))

        var date = "-------"

        // Any exception from reading or formatting the creation time leaves the dashed placeholder
        // in the row instead of failing it.
        try {
            date = transaction.getCreatedAt().getDateString("yyyy MMMM dd - HH:mm a")
        } catch (e: Exception) {
        }

        viewHolder.renderDate(date)
        viewHolder.renderValue(transaction.getDisplayValue())

        // only show text count items if transaction is confirmed
        viewHolder.hideTextCountItems()
        // The hide call above resets a recycled row that may still show the count of an earlier
        // confirmed transaction.
        if (transaction.status == TransactionStatus.CONFIRMED)
            viewHolder.showTextCountItems()
    }

    private fun getInflateView(parent: ViewGroup?): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return inflater.inflate(R.layout.item_user_transaction_payment, parent, false)
    }


    fun setItems(items: ArrayList<UserTransactionPayment>) {
        this.items = items

        this.notifyDataSetChanged()
    }

    fun setItem(userTransaction: UserTransactionPayment) {
        // index of the item with the same key
        var found = 0
        val iterator = items.iterator()
        // The loop stops at the first matching keyId and leaves found at its index: with keys [a,
        // b, c] and b to update, found ends at 1. If nothing matches, found reaches items.size and
        // the guard below skips the write.
        while (iterator.hasNext() && iterator.next().keyId != userTransaction.keyId)
            found++

        if (found < items.size) items[found] = userTransaction
        notifyDataSetChanged()
    }

    fun clear() {
        this.items.clear()
        this.notifyDataSetChanged()
    }
}
