/*
 * Shows a RecyclerView list that mixes native ads and upcoming events, picking the row layout by
 * whether each entry is a NativeAd. setItems installs the list and redraws everything. Binding
 * either passes the ad to its holder or wires the click listener and fills the event row through
 * render.
 */
package com.almetro.betsim.android.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.NativeAd
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.extensions.inflateLayout
import com.almetro.betsim.android.lib.config.App
import com.almetro.betsim.android.lib.utils.DateUtil
import com.almetro.betsim.android.ui.interfaces.OnClickEventListener
import com.almetro.betsim.android.ui.viewholders.NativeAdListEventViewHolder
import com.almetro.betsim.android.ui.viewholders.UpcomingEventViewHolder
import java.util.concurrent.TimeUnit

class UpcomingEventAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Keeps ads and events in display order; any entry that is not a NativeAd is cast to Event
     * when bound.
     */
    private var items: ArrayList<Any> = arrayListOf()
    private val ITEM_AD: Int = 0
    private val ITEM_EVENT: Int = 1

    /**
     * Used only by event rows; tapping one before setOnClickItemListener has run throws, because
     * the property is lateinit.
     */
    private lateinit var listener: OnClickEventListener

    fun setItems(items: ArrayList<Any>) {
        // Keeps the caller's list by reference rather than copying it, so removeItem later changes
        // that same list.
        this.items = items
        notifyDataSetChanged()
    }

    fun setOnClickItemListener(listener: OnClickEventListener) {
        this.listener = listener
    }

    override fun getItemViewType(position: Int): Int {
        return if (this.items[position] is NativeAd)
            ITEM_AD
        else
            ITEM_EVENT
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun getItem(position: Int): Any? {
        // Returns null instead of throwing for an index outside the list, such as -1 or size.
        return if (position < 0 || position >= items.size) null else items[position]
    }

    fun removeItem(event: Event) {
        // indexOf and remove both match the first equal entry, so the notified position is the one
        // removed; an absent event changes nothing.
        val position: Int = this.items.indexOf(event)

        if (position < 0) return

        this.items.remove(event)
        notifyItemRemoved(position)
    }

    val events: List<Event>
        get() {
            val events = ArrayList<Event>()
            for (item in this.items) {
                if (item is Event) {
                    events.add(item)
                }
            }
            return events
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type: Int = getItemViewType(position)
        val item: Any = this.items[position]

        if (type == ITEM_AD) {
            holder as NativeAdListEventViewHolder
            holder.render(item as NativeAd)
            return
        }

        val event: Event = item as Event
        val viewHolder = holder as UpcomingEventViewHolder

        // Reattached on every bind so that a recycled holder reports the event it now shows.
        viewHolder.setOnClickListener(View.OnClickListener {
            listener.onClick(event)
        })

        render(event, viewHolder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == ITEM_AD) {
            val layout: View = parent.inflateLayout(R.layout.ad_native_content_event)
            return NativeAdListEventViewHolder(layout)
        }

        val layout = parent.inflateLayout(R.layout.list_item_event_upcoming)
        return UpcomingEventViewHolder(layout)
    }

    private fun render(event: Event, viewHolder: UpcomingEventViewHolder) {

        val memory = App.getDeviceRAMSize(context)
        val seconds = DateUtil.getDiff(event.date, DateUtil(), TimeUnit.SECONDS)
        // Rounds up to whole minutes, so 90 seconds gives 1.5 and shows as 2'.
        val minutes = Math.ceil(seconds / 60.0).toInt()
        // Stays transparent when the RAM check below fails, so no flag is drawn.
        var competitionIcon = android.R.color.transparent

        // Competition flags are only loaded on devices with enough RAM
        if (memory >= 819.2) {
            competitionIcon = event.competition.getResourceDrawableRegion(context)
        }

        viewHolder.renderEventName(event.getDisplayName(context))
        viewHolder.renderCompetitionName(event.competition.getDisplayName(context))
        viewHolder.renderCompetitionIcon(competitionIcon)
        viewHolder.renderEventTypeIcon(event.eventType.getIcon())
        viewHolder.renderCountDown("$minutes'")
    }
}
