/*
 * Backs an expandable list of betting events grouped under header keys, with each key mapped to
 * its list of events in childrenItems. setItems installs the caller's group list and map. The list
 * then calls getGroupView and getChildView, which bind recycled rows through view holders stored
 * in each view's tag. A group key that parses as an integer is treated as the in-play label's
 * resource id and drawn in in-play colors with a translated title, while other keys are shown as
 * text. addEvent, removeEvent and updateMatchScore edit the lists inside the map in place and
 * refresh the list.
 */
package com.almetro.betsim.android.ui.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter

import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.EventType
import com.almetro.betsim.android.extensions.inflateLayout
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.interfaces.OnClickEventListener
import com.almetro.betsim.android.ui.viewholders.GroupEventViewHolder
import com.almetro.betsim.android.ui.viewholders.ItemEventViewHolder

class EventAdapter(val context: Context) : BaseExpandableListAdapter() {

    /**
     * Optional; while unset, taps on event rows do nothing.
     */
    private var onItemClickListener: OnClickEventListener? = null
    private var groupItems = ArrayList<String>()
    /**
     * Maps each group key to that group's events; a key missing from this map gives its group zero
     * children.
     */
    private var childrenItems = HashMap<String, ArrayList<Event>>()

    /**
     * Keeps references to the passed collections rather than copies, so later addEvent,
     * removeEvent and clear calls modify the caller's objects too.
     */
    fun setItems(groupItems: ArrayList<String>, childrenItems: HashMap<String, ArrayList<Event>>) {
        this.groupItems = groupItems
        this.childrenItems = childrenItems
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnClickEventListener) {
        this.onItemClickListener = listener
    }

    override fun getGroup(pos: Int): String {
        return groupItems[pos]
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Event {
        val child = childrenItems[groupItems[groupPosition]]
        return (child ?: arrayListOf())[childPosition]
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return childrenItems[groupItems[groupPosition]]?.size ?: 0
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getGroupCount(): Int {
        return groupItems.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val groupItem = getGroup(groupPosition)
        // The in-play group key is the decimal string of the R.string.ui_label_in_play id, so the
        // key is checked for being numeric before it is compared with that id; ordinary date
        // headers fail the integer check and render as plain text.
        val isInPlay = Util.isInteger(groupItem) && groupItem.toInt() == R.string.ui_label_in_play
        val view: View
        val viewHolder: GroupEventViewHolder
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder is kept in the tag for later reuse.
        if (convertView == null) {
            view = parent.inflateLayout(R.layout.list_group_event)
            viewHolder = GroupEventViewHolder(view)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = convertView.tag as GroupEventViewHolder
        }
        renderGroup(groupItem, isInPlay, isExpanded, viewHolder)
        return view
    }

    @SuppressLint("SetTextI18n")
    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val itemData = getChild(groupPosition, childPosition)
        val view: View
        val viewHolder: ItemEventViewHolder
        if (convertView == null) {
            view = parent.inflateLayout(R.layout.list_item_event)
            viewHolder = ItemEventViewHolder(view)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = convertView.tag as ItemEventViewHolder
        }
        renderItem(itemData, viewHolder)
        // The listener is reassigned on every bind because the holder is reused, so a tap reports
        // the event currently shown in this row rather than one bound earlier.
        viewHolder.setOnClickListener(View.OnClickListener { onItemClickListener?.onClick(itemData) })
        return view
    }

    /**
     * Render HeaderItem and HeaderIcon
     *
     * @param groupItem
     * @param viewHolder
     */
    private fun renderGroup(groupItem: String, isInPlay: Boolean, isExpanded: Boolean, viewHolder: GroupEventViewHolder) {
        val color = Util.getColor(context, if (isInPlay) R.color.colorFourth else R.color.colorPrimary)
        // For in-play groups the key is turned back into a resource id and resolved to the
        // localized label.
        val headerText = if (isInPlay) context.resources.getString(groupItem.toInt()) else groupItem
        val headerIcon = if (isInPlay) R.drawable.ic_time else R.drawable.ic_event_date
        val iconStatus = if (isExpanded) R.drawable.ic_expand_down else R.drawable.ic_expand_up
        viewHolder.renderBorders(color)
        viewHolder.renderHeader(headerText, color)
        viewHolder.renderIconStatusDate(headerIcon, color)
        viewHolder.renderIconStatusExpand(iconStatus, color)
    }

    /**
     * Render event name, time, score and status color
     *
     * @param item
     * @param viewHolder
     */
    private fun renderItem(item: Event, viewHolder: ItemEventViewHolder) {
        val isInPlay = item.status == Event.Status.IN_PLAY
        val itemName = item.getDisplayName(context)
        var itemTime = if (isInPlay) "" else item.date.getTimeString()
        val color = Util.getColor(context, if (isInPlay) R.color.colorFourth else R.color.colorAccent)
        // Resets score and time so a recycled row does not keep values from the event it showed
        // before; only soccer events with match data get a score again below.
        viewHolder.hideTextScore()
        viewHolder.hideTextTime()

        if (item.eventType.isSport(EventType.Companion.Soccer()) && item.match != null) {
            // The match property is mutable, so it is copied into a local before use instead of
            // relying on the null check above.
            val match = item.match ?: return
            if (match.inLive()) {
                // A live match shows its running minute in place of the start time, for example
                // minute 37 becomes "37'".
                itemTime = match.time!!.min.toString() + "'"
            } else {
                itemTime = match.getDisplayStatus(context)
            }

            // Home score comes first, so 2 and 1 give "2-1".
            val itemScore = match.scoreHome.toString() + "-" + match.scoreAway.toString()
            viewHolder.renderScore(itemScore)
        }
        viewHolder.renderName(itemName)
        viewHolder.renderTime(itemTime)
        viewHolder.renderBackgroundStatus(color)
    }

    fun updateMatchScore(event: Event, match: Event.Match) {
        // Only the in-play group is searched, using the same resource-id string key that
        // getGroupView recognizes; without that group nothing happens.
        val key = R.string.ui_label_in_play.toString()
        val data = childrenItems[key] ?: return

        var index = 0
        for (item in data) {
            // The passed event, with the new match attached, replaces the stored item matched by
            // id, and the search stops at the first hit.
            if (item.id == event.id) {
                event.match = match
                data[index] = event
                childrenItems[key] = data
                notifyDataSetChanged()
                return
            }
            index++
        }
    }

    fun removeEvent(event: Event) {
        // Events are grouped by their friendly date string, so the key must be computed the same
        // way the groups were built.
        val key = event.date.getDateFriendly(context)
        val data = childrenItems[key] ?: return
        data.remove(event)
        childrenItems[key] = data
        notifyDataSetChanged()
    }

    fun addEvent(event: Event) {
        val key = event.date.getDateFriendly(context)
        val data = childrenItems[key]
        // Events are only added to a group that already exists, and an event already in that group
        // is not added twice.
        if (data == null || data.contains(event)) return
        data.add(event)
        childrenItems[key] = data
        notifyDataSetChanged()
    }

    fun clear() {
        // Empties the same collection objects installed by setItems, so a caller still holding
        // them sees them cleared too.
        groupItems.clear()
        childrenItems.clear()
        notifyDataSetChanged()
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }
}
