/*
 * Shows each betting market of one event as a row, and each row has its own
 * MarketSelectionsAdapter for that market's selections. setItems builds one BetMarketController
 * per market and links every selections adapter to all the others. The public bet methods find the
 * controller whose market holds the given selection and pass select, unselect, lock or locker
 * calls to that controller's adapter. In multiple-bet mode, selecting a bet disables every other
 * selection across all markets, and unselecting re-enables them. Clicks in a row are wrapped as a
 * UserBetSelection and handed to the listener set by setOnClickItemListener.
 */
package com.almetro.betsim.android.ui.adapters

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.Market
import com.almetro.betsim.android.data.network.models.betfair.Selection
import com.almetro.betsim.android.extensions.inflateLayout
import com.almetro.betsim.android.lib.config.data.Odds
import com.almetro.betsim.android.lib.user.UserBetSelection
import com.almetro.betsim.android.ui.interfaces.OnClickMarketSelectionListener
import com.almetro.betsim.android.ui.interfaces.OnClickUserBetSelectionListener
import com.almetro.betsim.android.ui.viewholders.ItemMarketViewHolder

class MarketsAdapter(
    private val context: Context,
    private val event: Event,
    private val oddsType: Odds.Type
) : RecyclerView.Adapter<ItemMarketViewHolder>() {

    /**
     * One controller per market, in the order given to setItems; an index in this list is the
     * adapter position of that market's row.
     */
    private var items: List<BetMarketController> = ArrayList()
    private var onClickItemListener: OnClickUserBetSelectionListener? = null
    /**
     * When true, a selected bet leaves only its own selection enabled across all markets; it is
     * changed through setIsModeBetMultiple.
     */
    private var isModeBetMultiple: Boolean = false

    fun setOnClickItemListener(listener: OnClickUserBetSelectionListener) {
        this.onClickItemListener = listener
    }

    /**
     * Turning the mode on disables every selection, including selected ones; turning it off
     * enables them all again and re-applies the selected ones.
     */
    fun setIsModeBetMultiple(isModeBetMultiple: Boolean) {
        this.isModeBetMultiple = isModeBetMultiple

        if (isModeBetMultiple) {
            disableAllSelections()
        } else {
            enableAllSelections()
        }
    }

    fun setItems(markets: List<Market>) {
        val arrayController = ArrayList<BetMarketController>()

        for (item in markets) {
            // "Double Chance" markets list their selections one under another, each row laid out
            // horizontally; every other market lists them side by side, each laid out vertically.
            val orientation = if (item.isType("Double Chance")) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL
            val isVertical = !item.isType("Double Chance")
            // A new selections adapter is built for each market on every call, so selection state
            // held by earlier adapters is dropped together with the old controllers.
            val marketSelectionsAdapter = MarketSelectionsAdapter(context, event, item, oddsType, isVertical)
            val betMarketController = BetMarketController(item, isVertical, orientation, marketSelectionsAdapter)
            arrayController.add(betMarketController)
        }

        // Links each adapter to every adapter of a different market id. For example, 3 markets
        // give each adapter 2 links, 6 in total; markets sharing an id are not linked to each
        // other.
        for (controller1 in arrayController) {
            for (controller2 in arrayController) {
                if (controller1.market.id != controller2.market.id) {
                    controller1.adapter.addLinkedAdapter(controller2.adapter)
                }
            }
        }

        this.items = arrayController
        notifyDataSetChanged()
    }

    /**
     * If no market holds the selection, the position is -1, getItem returns null and the call does
     * nothing.
     */
    fun selectBet(userBetSelection: UserBetSelection) {
        getItem(getPositionItemByUserBetSelection(userBetSelection))?.let {
            it.adapter.selectItem(userBetSelection.selection)

            // In multiple-bet mode the chosen selection becomes the only enabled one across all
            // markets.
            if (isModeBetMultiple) {
                disableAllSelectionsExceptOne(userBetSelection)
            }
        }
    }

    fun unselectBet(userBetSelection: UserBetSelection) {
        getItem(getPositionItemByUserBetSelection(userBetSelection))?.let {
            it.adapter.unselectItem(userBetSelection.selection)

            // Unselecting in multiple-bet mode re-enables every selection in every market, not
            // just this market's.
            if (isModeBetMultiple) {
                enableAllSelections()
            }
        }
    }

    fun lockSelection(userBetSelection: UserBetSelection) {
        getItem(getPositionItemByUserBetSelection(userBetSelection))?.let { it.adapter.lockItem(userBetSelection.selection) }
    }

    fun applyLocker(userBetSelection: UserBetSelection) {
        getItem(getPositionItemByUserBetSelection(userBetSelection))?.let {
            it.adapter.applyLockerBySelection(userBetSelection.selection)
        }
    }

    /**
     * Clears each selections adapter first, then rebinds every row so the cleared state is drawn.
     */
    fun unselectAll() {
        items.forEach { it.adapter.clean() }
        notifyDataSetChanged()
    }

    /**
     * Returns the index of the controller whose market id matches the bet's market and which holds
     * a selection with the bet's selection id. Position is incremented before the check, so the
     * first controller is 0; a bet on the third market yields 2.
     */
    private fun getPositionItemByUserBetSelection(userBetSelection: UserBetSelection): Int {
        var position = -1
        val selectionId = userBetSelection.selection.id

        items.forEach { controller ->
            position++
            if (controller.market.id == userBetSelection.market.id) {
                controller.market.selections.forEach { selection ->
                    if (selection.id == selectionId) {
                        return position
                    }
                }
            }
        }

        // Not found: no valid position
        return -1
    }

    private fun getItem(position: Int): BetMarketController? {
        return items.getOrNull(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemMarketViewHolder {
        return ItemMarketViewHolder(parent.inflateLayout(R.layout.market_item))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Runs on every bind, so the row's selections adapter gets its items and click listener set
     * again each time the row is shown.
     */
    override fun onBindViewHolder(viewHolder: ItemMarketViewHolder, position: Int) {
        getItem(position)?.let { item ->
            val market = item.market
            val adapterSelections = item.adapter
            val context = viewHolder.context

            viewHolder.renderName(market.getDisplayName(context, event.eventType.id))
            viewHolder.setOrientationSelections(item.orientation)
            renderSelections(market, viewHolder, adapterSelections)
        }
    }

    /**
     * Each click becomes a UserBetSelection pairing this market with the clicked selection before
     * it reaches the outer listener; with no listener set, clicks are ignored.
     */
    private fun renderSelections(market: Market, viewHolder: ItemMarketViewHolder, adapterSelections: MarketSelectionsAdapter) {
        adapterSelections.setItems(market.selections)
        viewHolder.setAdapterSelections(adapterSelections)
        adapterSelections.setOnClickItemListener(object : OnClickMarketSelectionListener {
            override fun onSelect(item: Selection) {
                val userBetSelection = UserBetSelection(market, item)
                onClickItemListener?.onSelect(userBetSelection)
            }

            override fun onUnselect(item: Selection) {
                val userBetSelection = UserBetSelection(market, item)
                onClickItemListener?.onUnselected(userBetSelection)
            }
        })
    }

    /**
     * Skips only the selection matching both the bet's market id and selection id; every other
     * selection in every market is disabled.
     */
    private fun disableAllSelectionsExceptOne(userBetSelection: UserBetSelection) {
        for (controller in items) {
            for (selection in controller.market.selections) {
                if (userBetSelection.market.id == controller.market.id && userBetSelection.selection.id == selection.id) {
                    continue
                }

                controller.adapter.disableItem(selection)
            }
        }
    }

    private fun enableAllSelections() {
        for (controller in items) {
            for (selection in controller.market.selections) {
                controller.adapter.enableItem(selection)
            }
        }

        // After enabling, each selected item is unselected and then selected again on its own
        // adapter, which re-applies its selected state.
        for (controller in items) {
            for (itemSelected in controller.adapter.getSelectedItems()) {
                controller.adapter.unselectItem(itemSelected)
                controller.adapter.selectItem(itemSelected)
            }
        }
    }

    private fun disableAllSelections() {
        for (controller in items) {
            for (item in controller.market.selections) {
                controller.adapter.disableItem(item)
            }
        }
    }

    /**
     * Pairs a market with its layout flags and its own selections adapter; the orientation is read
     * when the row is bound.
     */
    private class BetMarketController(val market: Market, val isVertical: Boolean, val orientation: Int, val adapter: MarketSelectionsAdapter)

}
