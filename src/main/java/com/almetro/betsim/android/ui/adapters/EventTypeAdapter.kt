/*
 * Shows one row per sport type, each with its name, a pluralized event count and an icon, and
 * forwards taps on a row to the registered OnClickEventTypeListener. setItems replaces the list
 * and refreshes the view. getView reuses inflated rows through a holder kept in the view tag.
 */
package com.almetro.betsim.android.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.EventType
import com.almetro.betsim.android.extensions.inflateLayout
import com.almetro.betsim.android.ui.interfaces.OnClickEventTypeListener
import com.almetro.betsim.android.ui.viewholders.EventTypeViewHolder

class EventTypeAdapter(private val context: Context) : BaseAdapter() {

    private var onClickEventTypeListener: OnClickEventTypeListener? = null
    /**
     * Read-only list supplied by the caller; setItems and clear swap in a new list rather than
     * modifying this one.
     */
    private var items: List<EventType> = listOf()

    fun setItems(items: List<EventType>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun setOnClickListener(listener: OnClickEventTypeListener) {
        this.onClickEventTypeListener = listener
    }

    fun clear() {
        items = listOf()
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): EventType {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val itemData = getItem(position)
        val result: View
        val viewHolder: EventTypeViewHolder
        if (view == null) {
            result = parent.inflateLayout(R.layout.list_item_event_type)
            viewHolder = EventTypeViewHolder(result)
            result.tag = viewHolder
        } else {
            result = view
            viewHolder = view.tag as EventTypeViewHolder
        }
        render(itemData, viewHolder)
        // Reset on each bind so a recycled row reports the event type it currently shows.
        viewHolder.setOnClickListener(View.OnClickListener {
            onClickEventTypeListener?.onClick(itemData)
        })
        return result
    }

    /**
     * Render name, event count and icon
     *
     * @param item
     * @param viewHolder
     */
    private fun render(item: EventType, viewHolder: EventTypeViewHolder) {
        viewHolder.renderName(item.getName(context))
        // eventCount both selects the plural form and fills its placeholder, so in English a count
        // of 1 uses the singular wording and 5 the plural one.
        viewHolder.renderDisplayEventCount(context.resources.getQuantityString(R.plurals.ui_msg_events, item.eventCount, item.eventCount))
        viewHolder.renderIcon(item.getIcon())
    }
}
