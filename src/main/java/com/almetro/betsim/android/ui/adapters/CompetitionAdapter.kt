/*
 * Drives a two-level expandable list in which groups are region names and children are the
 * competitions stored under each name in a map. A group header has only a name string, so
 * getGroupView renders it from the group's first competition, which gives the title and flag.
 * getChildView shows each competition's name and sends taps to the listener. Lookups by position
 * that fall outside the data return a placeholder string or null instead of throwing, and the
 * views that receive null skip rendering.
 */
package com.almetro.betsim.android.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Competition
import com.almetro.betsim.android.extensions.inflateLayout
import com.almetro.betsim.android.lib.config.App
import com.almetro.betsim.android.ui.interfaces.OnClickCompetitionListener
import com.almetro.betsim.android.ui.viewholders.GroupCompetitionViewHolder
import com.almetro.betsim.android.ui.viewholders.ItemCompetitionViewHolder

/**
 * Adaptador responsável por gerenciar a listagem de competições
 */
class CompetitionAdapter(val context: Context) : BaseExpandableListAdapter() {

    private var onClickListener: OnClickCompetitionListener? = null
    private var groupItems = ArrayList<String>()
    /**
     * Keys must equal entries of groupItems; a region with no key gets zero children and an
     * unrendered header.
     */
    private var childrenItems: HashMap<String, ArrayList<Competition>> = HashMap()

    fun setItems(groupItems: ArrayList<String>, childrenItems: HashMap<String, ArrayList<Competition>>) {
        this.groupItems = groupItems
        this.childrenItems = childrenItems

        this.notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnClickCompetitionListener) {
        onClickListener = listener
    }

    /**
     * Ids come from the region name and the competition id, so they follow an item when the list
     * changes.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int) = getChild(groupPosition, childPosition)?.id?.toLong() ?: childPosition.toLong()

    /**
     * Equal region names give equal ids, and an out-of-range position hashes the "???"
     * placeholder.
     */
    override fun getGroupId(groupPosition: Int) = getGroup(groupPosition).hashCode().toLong()

    /**
     * Returning true lets the list match groups and children across data changes by the ids above.
     */
    override fun hasStableIds(): Boolean = true

    override fun isChildSelectable(groupPosition: Int, childPosition: Int) = true

    // retorna a posição do grupo de acordo com o nome da região
    fun getGroupPosition(region: String) = groupItems.indexOf(region)

    override fun getGroup(pos: Int): String {
        if (pos >= 0 && pos < groupItems.size)
            return groupItems[pos]

        // Placeholder for positions outside groupItems, so callers such as getGroupId never see an
        // index error.
        return "???"
    }

    // retorna a quantidade de itens filhos
    override fun getChildrenCount(groupPosition: Int): Int {
        if (groupPosition >= groupItems.size)
            return groupItems.size - 1

        // A region with no entry in the map counts as having 0 children.
        val childrenItem = childrenItems[groupItems[groupPosition]]

        return if (childrenItem != null) childrenItem.size else 0
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Competition? {
        return try {
            // A missing region key makes `!!` throw and a child index past the end throws too;
            // both are caught and give null. A region with 2 competitions asked for child 5 gives
            // null.
            childrenItems[groupItems[groupPosition]]!![childPosition]
        } catch (e: Exception) {
            null
        }
    }

    /* Grupos */
    override fun getGroupCount() = groupItems.size

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        // Child 0 is used because the header needs a Competition for its region name and flag.
        val item = getChild(groupPosition, 0)
        val view: View
        val viewHolder: GroupCompetitionViewHolder

        if (convertView == null) {
            view = parent.inflateLayout(R.layout.list_group_competition)

            // cache view component
            viewHolder = GroupCompetitionViewHolder(view)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = view.tag as GroupCompetitionViewHolder
        }

        // Without a first competition the view is returned as it came, with nothing rendered.
        if (item != null)
            renderGroup(item, viewHolder, isExpanded)

        return view
    }

    // renderiza o componente de região
    private fun renderGroup(competition: Competition, viewHolder: GroupCompetitionViewHolder, isExpanded: Boolean) {
        viewHolder.renderTitle(competition.getRegionName(context))
        viewHolder.renderIconExpandStatus(isExpanded)

        // mostra o ícone da bandeira apenas para dispositivos com memória RAM superior ou igual a 819.2
        if (App.getDeviceRAMSize(context) >= 819.2)
            // Calling hideFlag in the other branch matters for recycled headers that showed a flag
            // before.
            viewHolder.showFlag(competition.getResourceDrawableRegion(context))
        else
            viewHolder.hideFlag()
    }
    /* fim dos grupo */


    /* Itens */
    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val item = getChild(groupPosition, childPosition)
        val view: View
        val viewHolder: ItemCompetitionViewHolder

        if (convertView == null) {
            view = parent.inflateLayout(R.layout.list_item_competition)

            // cache view component
            viewHolder = ItemCompetitionViewHolder(view)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = view.tag as ItemCompetitionViewHolder
        }

        if (item != null) {
            renderItem(item, viewHolder)
            // The click listener is attached only when there is a competition to report.
            viewHolder.setOnClickListener { onClickListener?.onClick(item) }
        }

        return view
    }

    // renderiza o componente de competições
    private fun renderItem(competition: Competition, viewHolder: ItemCompetitionViewHolder) {
        viewHolder.renderName(competition.getDisplayName(context))
    }
    /* fim dos itens */

    fun clear() {
        // If setItems ran, these are the caller's list and map, which are emptied in place.
        this.groupItems.clear()
        this.childrenItems.clear()
        this.notifyDataSetChanged()
    }
}
