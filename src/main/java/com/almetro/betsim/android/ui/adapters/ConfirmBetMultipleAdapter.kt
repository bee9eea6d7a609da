/*
 * Lists the selections of a multiple bet, one row per event, with each row's market, selection,
 * event name and odds. setItems splits the given map into two index-aligned lists, and
 * onBindViewHolder reads both lists at the same position to fill a row. A row's remove button only
 * reports the event and selection to the listener; rows leave the list only when removeItem is
 * called.
 */
package com.almetro.betsim.android.ui.adapters

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.extensions.inflateLayout
import com.almetro.betsim.android.lib.config.data.Odds
import com.almetro.betsim.android.lib.user.UserBetSelection
import com.almetro.betsim.android.ui.interfaces.OnActionHookConfirmBetMultipleAdapterListener
import com.almetro.betsim.android.ui.viewholders.ConfirmBetMultipleViewHolder

class ConfirmBetMultipleAdapter(
    private val event: Event,
    private var oddsType: Odds.Type = Odds.Type.DECIMAL
) : RecyclerView.Adapter<ConfirmBetMultipleViewHolder>() {

    /**
     * The market name of every row is resolved with this constructor event's type id, even though
     * each row has its own event.
     */
    private val eventType = event.eventType

    /**
     * This list and eventItems are parallel, so index i in both must always describe the same
     * pair; setItems and removeItem keep them aligned.
     */
    private var userBetSelectionItems: ArrayList<UserBetSelection> = arrayListOf()
    private var eventItems: ArrayList<Event> = arrayListOf()

    private var onActionHookListener: OnActionHookConfirmBetMultipleAdapterListener? = null

    fun setItems(items: Map<Event, UserBetSelection>) {
        val itemsUserBetSelection: ArrayList<UserBetSelection> = arrayListOf()
        val itemsEvent: ArrayList<Event> = arrayListOf()

        // Row order follows the iteration order of the map that is passed in.
        items.forEach { (event, userBetSelection) ->
            itemsUserBetSelection.add(userBetSelection)
            itemsEvent.add(event)
        }
        eventItems = itemsEvent
        userBetSelectionItems = itemsUserBetSelection
        notifyDataSetChanged()
    }

    private fun getEventItem(position: Int) = eventItems[position]

    private fun getUserBetSelectionItem(position: Int) = userBetSelectionItems[position]

    fun removeItem(event: Event, userBetSelection: UserBetSelection) {
        // The position is found by event equality and applied to both lists. The event must be
        // present, since an index of -1 would make removeAt throw.
        val position = eventItems.indexOf(event)
        eventItems.removeAt(position)
        userBetSelectionItems.removeAt(position)
        // A multiple bet needs at least two selections
        if (eventItems.size < 2) {
            // With three rows, removing one leaves two and stays silent; with two rows, removing
            // one leaves one and fires onEmpty, before the removal is announced to RecyclerView.
            onActionHookListener?.onEmpty()
        }
        notifyItemRemoved(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConfirmBetMultipleViewHolder {
        return ConfirmBetMultipleViewHolder(parent.inflateLayout(R.layout.item_bet_multiple_selection))
    }

    override fun getItemCount(): Int = eventItems.size

    override fun onBindViewHolder(viewHolder: ConfirmBetMultipleViewHolder, position: Int) {
        val eventItem = getEventItem(position)
        val userBetSelection = getUserBetSelectionItem(position)
        val market = userBetSelection.market
        val selection = userBetSelection.selection
        val context = viewHolder.context

        viewHolder.renderMarketName(market.getDisplayName(context, eventType.id))
        viewHolder.renderSelectionName(selection.getDisplayName(context, eventItem.getHomeTeam(context), eventItem.getAwayTeam(context)))
        viewHolder.renderEventName(eventItem.getDisplayName(context))
        // The fee is formatted for the odds type chosen at construction, so it is decimal unless
        // another type was passed.
        viewHolder.renderSelectionFee(Odds.getTypeDisplayFormat(selection.fee, oddsType))
        // Clicking only hands the pair to the listener, so the row stays until removeItem is
        // called.
        viewHolder.setOnClickRemove(object: View.OnClickListener {
            override fun onClick(view: View) {
                onActionHookListener?.onItemRemoved(eventItem, userBetSelection)
            }
        })
    }

    fun setOnActionHookListener(listener: OnActionHookConfirmBetMultipleAdapterListener) {
        onActionHookListener = listener
    }
}
