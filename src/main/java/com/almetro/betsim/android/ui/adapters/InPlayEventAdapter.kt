/*
 * Feeds an expandable list with in-play events grouped by event type: each group row is an
 * EventType from groupItems, and its children are found in childrenItems under that type's id.
 * Rows are inflated once and then reused through a view holder kept in the view's tag, and
 * renderGroup or renderItem fills them. setItems replaces both collections at once, while
 * updateMatchScore, removeEvent and addEvent edit child lists in place and then call
 * notifyDataSetChanged. Taps on child rows go to the listener given to
 * setOnClickItemEventListener.
 */
package com.almetro.betsim.android.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.EventType
import com.almetro.betsim.android.extensions.inflateLayout
import com.almetro.betsim.android.lib.config.App
import com.almetro.betsim.android.ui.interfaces.OnClickEventListener
import com.almetro.betsim.android.ui.viewholders.GroupEventInPlayViewHolder
import com.almetro.betsim.android.ui.viewholders.ItemEventInPlayViewHolder

class InPlayEventAdapter(val context: Context) : BaseExpandableListAdapter() {

    private var onClickItemEventListener: OnClickEventListener? = null

    private var groupItems = ArrayList<EventType>()
    /**
     * Keyed by EventType id. A group whose id has no entry reports zero children.
     */
    private var childrenItems = HashMap<Int, ArrayList<Event>>()

    fun setOnClickItemEventListener(listener: OnClickEventListener) {
        onClickItemEventListener = listener
    }

    /**
     * Keeps the given collections by reference, so the edits made by addEvent, removeEvent and
     * clear also change the caller's lists and map.
     */
    fun setItems(groupItems: ArrayList<EventType>, childrenItems: HashMap<Int, ArrayList<Event>>) {
        this.groupItems = groupItems
        this.childrenItems = childrenItems
        this.notifyDataSetChanged()
    }

    override fun getGroup(pos: Int): EventType = groupItems[pos]

    override fun getChildrenCount(groupPosition: Int): Int {
        val eventType = groupItems[groupPosition]
        val events: ArrayList<Event>? = this.childrenItems[eventType.id]
        return events?.size ?: 0
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Event {
        val eventType = groupItems[groupPosition]
        this.childrenItems[eventType.id]?.let {
            return it[childPosition]
        }
        // Reached only when the group's id has no child list. getChildrenCount reports 0 in that
        // case, so the list does not normally ask for such a child.
        return Event()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    override fun getGroupCount(): Int = this.groupItems.size

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val group = getGroup(groupPosition)
        val view: View
        val viewHolder: GroupEventInPlayViewHolder
        // A null convertView means there is no recycled row, so a new row is inflated and its
        // holder is stored in the tag. The cast in the else branch relies on recycled group rows
        // having been built here.
        if (convertView == null) {
            view = parent.inflateLayout(R.layout.list_group_event_type)
            viewHolder = GroupEventInPlayViewHolder(view)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = convertView.tag as GroupEventInPlayViewHolder
        }
        renderGroup(group, viewHolder, isExpanded)
        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val item = getChild(groupPosition, childPosition)
        val view: View
        val viewHolder: ItemEventInPlayViewHolder
        if (convertView == null) {
            view = parent.inflateLayout(R.layout.list_item_event_in_play)
            viewHolder = ItemEventInPlayViewHolder(view)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = convertView.tag as ItemEventInPlayViewHolder
        }
        renderItem(item, viewHolder)
        // The listener is bound again on every call, so a recycled row reports the event it now
        // shows. Taps are ignored while no listener is set.
        viewHolder.setOnClickListener(View.OnClickListener { onClickItemEventListener?.onClick(item) })
        return view
    }

    private fun renderGroup(eventType: EventType, viewHolder: GroupEventInPlayViewHolder, isExpanded: Boolean) {
        viewHolder.renderTitle(eventType.getName(context))
        viewHolder.renderIconEventType(eventType.getIcon())
        // An expanded group shows ic_expand_down and a collapsed one shows ic_expand_up.
        viewHolder.renderIconExpandStatus(if (isExpanded) R.drawable.ic_expand_down else R.drawable.ic_expand_up)
    }

    private fun renderItem(event: Event, viewHolder: ItemEventInPlayViewHolder) {
        val deviceRAMSize = App.getDeviceRAMSize(context)
        val eventName = event.getDisplayName(context)
        val competitionName = event.competition.getDisplayName(context)

        // Region icons are skipped on low-memory devices
        val iconId = if (deviceRAMSize < 819.2) android.R.color.transparent
        else event.competition.getResourceDrawableRegion(context)

        // Both layouts are reset first, so a recycled row starts without the live and time content
        // of the event it showed before.
        viewHolder.hideContentLayoutLive()
        viewHolder.hideContentLayoutTime()
        // Score and status are drawn only for Soccer events that have a match. The minute is drawn
        // only while inLive is true: min 37 gives "37'", and a null time gives "---".
        if (event.eventType.isSport(EventType.Companion.Soccer())) {
            event.match?.let { match ->
                if (match.inLive()) {
                    val time = match.time
                    viewHolder.renderEventTime(if (time == null) "---" else "${time.min}'")
                }
                viewHolder.renderEventScore("${match.scoreHome}-${match.scoreAway}")
                viewHolder.renderEventStatus(match.getDisplayStatus(context))
            }
        }
        viewHolder.renderEventName(eventName)
        viewHolder.renderCompetitionName(competitionName)
        viewHolder.renderCompetitionIcon(iconId)
    }

    /**
     * Looks in the event type's list for the first child with the same id. It sets match on the
     * passed event and puts that event at the found index, then stops. If the list is missing or
     * no id matches, nothing changes and nothing redraws.
     */
    fun updateMatchScore(event: Event, match: Event.Match) {
        childrenItems[event.eventType.id]?.forEachIndexed { index, childEvent ->
            if (childEvent.id == event.id) {
                event.match = match
                childrenItems[event.eventType.id]?.let {
                    it[index] = event
                    childrenItems[event.eventType.id] = it
                    this.notifyDataSetChanged()
                }
                return
            }
        }
    }

    /**
     * Removal relies on Event equality. The list redraws even when nothing matched. If the type
     * has no list, nothing happens.
     */
    fun removeEvent(event: Event) {
        childrenItems[event.eventType.id]?.let {
            it.remove(event)
            childrenItems[event.eventType.id] = it
            this.notifyDataSetChanged()
        }
    }

    /**
     * Adds only to a type that already has a child list. An event of any other type is dropped,
     * and an event the list already contains is skipped.
     */
    fun addEvent(event: Event) {
        childrenItems[event.eventType.id]?.let {
            if (!it.contains(event)) {
                it.add(event)
                childrenItems[event.eventType.id] = it
                this.notifyDataSetChanged()
            }
        }
    }

    /**
     * Empties the stored collections in place, which also empties the ones passed to setItems.
     */
    fun clear() {
        this.groupItems.clear()
        this.childrenItems.clear()
        this.notifyDataSetChanged()
    }
}
