/*
 * Lists single bets, filling each row from a Bet through a recycled ItemBetViewHolder. render
 * works out per-row values (whether the event is in progress, whether bets can now be settled, the
 * rounded-up prize) and passes them with the raw fields to the holder. As with the multiple-bet
 * list, add also records the bet id so has can detect bets already shown, and clear empties both
 * lists. A tap on a row passes its Bet to the registered listener.
 */
package com.almetro.betsim.android.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Bet
import com.almetro.betsim.android.data.network.models.betfair.Selection
import com.almetro.betsim.android.extensions.inflateLayout
import com.almetro.betsim.android.lib.config.data.Odds
import com.almetro.betsim.android.lib.utils.DateUtil
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.interfaces.OnClickBetListener
import com.almetro.betsim.android.ui.viewholders.ItemBetViewHolder

/**
 * Adaptador responsável por gerenciar a lista de apostas Simples
 */
class BetSimpleAdapter(private val context: Context, private val oddsType: Odds.Type) : BaseAdapter() {

    /**
     * Only add fills this and only clear empties it; setItems does not touch it.
     */
    private val ids = ArrayList<String>()
    private var items = ArrayList<Bet>()
    private var onClickBetListener: OnClickBetListener? = null

    fun setItems(items: ArrayList<Bet>) {
        this.items = items

        this.notifyDataSetChanged()
    }

    fun setOnClickItemListener(onClickBetListener: OnClickBetListener) {
        this.onClickBetListener = onClickBetListener
    }

    override fun getCount() = items.size

    override fun getItem(pos: Int) = items[pos]

    /**
     * Ids are plain positions, so they move whenever the list changes.
     */
    override fun getItemId(pos: Int) = pos.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val bet = getItem(position)

        val view: View
        val holder: ItemBetViewHolder

        if (convertView == null) {
            view = parent.inflateLayout(R.layout.list_item_bet)

            // cache view component
            holder = ItemBetViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ItemBetViewHolder
        }

        // render data
        render(bet, holder)

        // onclick
        holder.setOnClickListener { onClickBetListener?.onClick(bet) }

        return view
    }

    // renderizar os dados recebidos na view
    private fun render(bet: Bet, viewHolder: ItemBetViewHolder) {
        // evento em andamento?
        val isInProgress = DateUtil().getTimeStamp() > (bet.event.date.getTimeStamp()) && bet.selection.status == Selection.Status.ACTIVE

        // o evento entrou em andamento agora e está apta a determinar as apostas
        val isDetermineBet = bet.event.inStatusDetermineBets()
        // The in-progress flag above is true only while the current time is past the event start
        // and the selection status is still ACTIVE, so a settled selection never counts as in
        // progress.
        val resultBet = bet.selection.status
        // Gives the event time first and then the friendly date, joined by " - ".
        val eventDateTime = bet.event.date.getTimeString() + " - " + bet.event.date.getDateFriendly(context)
        val resolved = bet.resolved

        // valor a receber
        val valuePrize = Math.ceil(bet.selection.value * bet.selection.fee - bet.selection.value).toInt()

        // renderiza os dados da aposta
        viewHolder.renderDateResult(eventDateTime, resultBet, isInProgress, resolved, isDetermineBet)
        // The home and away team names are passed so the selection's display name can be built
        // from them.
        viewHolder.renderSelectionName(bet.selection.getDisplayName(context, bet.event.getHomeTeam(context), bet.event.getAwayTeam(context)))
        viewHolder.renderSelectionValue(Util.formatValue(bet.selection.value))
        // The multiple flag lets the holder show the odds differently for a bet that belongs to a
        // multiple.
        viewHolder.renderSelectionFee(Odds.getTypeDisplayFormat(bet.selection.fee, oddsType), bet.isMultiple())
        viewHolder.renderMarketName(bet.market.getDisplayName(context, bet.eventType.id))
        viewHolder.renderEventName(bet.event.getDisplayName(context))
        viewHolder.renderEventTypeIcon(bet.eventType.getIcon())
        viewHolder.renderResultStatus(resultBet, isInProgress, isDetermineBet)
        // The prize here comes from the selection's stake and fee, so stake 10 at fee 2.5 yields
        // 15. For a bet in a multiple, the renderSelectionValue call that follows replaces the
        // stake text set earlier with the formatted odds, so those two calls must stay in this
        // order.
        viewHolder.renderResultValue(bet.selection.value, bet.bonus_rate.toDouble(), valuePrize, resultBet, resolved, bet.isMultiple())

        // renderiza o valor da aposta de acordo com o tipo de odds
        if (bet.isMultiple()) viewHolder.renderSelectionValue(Odds.getTypeDisplayFormat(bet.selection.fee, oddsType))

        // status de liquidação da aposta
        viewHolder.renderStatusResolved(resolved)
    }

    fun clear() {
        this.items.clear()
        this.ids.clear()
        this.notifyDataSetChanged()
    }

    fun add(bet: Bet) {
        this.items.add(bet)
        // Unlike the multiple-bet list there is no `!!` here, and has matches bets only by this
        // id.
        this.ids.add(bet.id)

        this.notifyDataSetChanged()
    }

    fun has(bet: Bet) = ids.contains(bet.id)
}
