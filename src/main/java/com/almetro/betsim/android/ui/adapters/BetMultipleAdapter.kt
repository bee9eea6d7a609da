/*
 * Lists multiple bets, with each row filled from a Multiple through a recycled
 * ItemBetMultipleViewHolder. Besides the item list it keeps a list of bet ids, which add fills and
 * has reads, so the caller can skip a bet that is already shown. setItems swaps in the caller's
 * list and clear empties both lists. A tap on a row passes that row's Multiple to the registered
 * listener.
 */
package com.almetro.betsim.android.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Bet.Multiple
import com.almetro.betsim.android.extensions.inflateLayout
import com.almetro.betsim.android.lib.config.data.Odds
import com.almetro.betsim.android.lib.utils.DateUtil
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.interfaces.OnClickBetMultipleListener
import com.almetro.betsim.android.ui.viewholders.ItemBetMultipleViewHolder

/**
 * Adaptador responsável por gerenciar a lista de apostas Múltiplas
 */
class BetMultipleAdapter(private val context: Context, private val oddsType: Odds.Type) : BaseAdapter() {

    /**
     * Only add fills this and only clear empties it, so setItems leaves it unchanged and has sees
     * only bets added one at a time.
     */
    private val ids = ArrayList<String>()
    private var items = ArrayList<Multiple>()
    private var onClickBetMultipleListener: OnClickBetMultipleListener? = null

    fun setItems(items: ArrayList<Multiple>) {
        this.items = items

        this.notifyDataSetChanged()
    }

    fun setOnClickItemListener(listener: OnClickBetMultipleListener) {
        onClickBetMultipleListener = listener
    }

    override fun getCount() = items.size

    override fun getItem(pos: Int) = items[pos]

    override fun getItemId(pos: Int) = pos.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = getItem(position)

        val view: View
        val holder: ItemBetMultipleViewHolder

        if (convertView == null) {
            view = parent.inflateLayout(R.layout.list_item_bet_multiple)

            // cache view component
            holder = ItemBetMultipleViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ItemBetMultipleViewHolder
        }

        // render data
        render(item, holder)

        // onclick
        holder.setOnClickListener {
            // The closure captures this row's Multiple and is set again on each bind, so a
            // recycled row reports the bet it now shows.
            onClickBetMultipleListener?.onClick(item)
        }

        return view
    }

    // renderizar os dados recebidos na view
    private fun render(item: Multiple, viewHolder: ItemBetMultipleViewHolder) {
        // contador de seleções
        val countSelection = item.counters.countSelection

        // valor a receber
        val valuePrize = Math.ceil(item.value * item.fee - item.value).toInt()

        // data/hora
        val dateTime = DateUtil(item.timestamp!!)

        // The prize is the return minus the stake, rounded up: value 10 at fee 2.5 gives ceil(25 −
        // 10) = 15, and value 3 at fee 1.55 gives ceil(1.65) = 2. The `!!` on timestamp throws if
        // the bet has none.
        with(viewHolder) {
            // Gives the count label with the selection count in parentheses after it, for example
            // the label followed by "(3)" for three selections.
            renderName("${Multiple.getDisplayCount(context, countSelection)}($countSelection)")
            renderValue(Util.formatValue(item.value))
            renderFee(Odds.getTypeDisplayFormat(item.fee, oddsType))
            renderDate("${dateTime.getDateFriendly(context)} - ${dateTime.getTimeString()}")
            renderCounterWinner("${item.counters.winners}")
            renderCounterLosers("${item.counters.losers}")
            renderCounterCanceled(item.counters.canceled)
            // Status, stake, bonus rate and prize are all passed so the holder chooses how the
            // result is shown.
            renderResultValue(item.status, item.value, item.bonus_rate, valuePrize)
        }
    }

    fun clear() {
        this.items.clear()
        this.ids.clear()
        this.notifyDataSetChanged()
    }

    fun add(bet: Multiple) {
        this.items.add(bet)
        // The `!!` throws when the bet has no id, and by then the bet is already in items.
        this.ids.add(bet.id!!)

        this.notifyDataSetChanged()
    }

    /**
     * This is a linear search over ids.
     */
    fun has(bet: Multiple) = ids.contains(bet.id)
}
