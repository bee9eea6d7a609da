/*
 * Displays FAQ entries as an expandable list in which every entry is both a group, showing its
 * name, and the single child under it, showing its description. Rows are inflated once and reused
 * through small holder classes kept in each view's tag. The group row also swaps its arrow icon
 * according to the expanded state. The entry list is the one passed to the constructor, and clear
 * empties it in place.
 */
package com.almetro.betsim.android.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView

import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.inflateLayout
import com.almetro.betsim.android.lib.admin.support.TopicFAQ
import com.almetro.betsim.android.lib.utils.Util

class FaqAdapter(val context: Context, val items: ArrayList<TopicFAQ.Item>) : BaseExpandableListAdapter() {

    override fun getGroup(pos: Int): TopicFAQ.Item {
        return items[pos]
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // Each valid entry has exactly one child, its own description; positions past the end
        // report none.
        return if (groupPosition < items.size) 1 else 0
    }

    override fun getChild(groupPosition: Int, childPosition: Int): TopicFAQ.Item {
        // childPosition is ignored because the only child of a group is the group's own entry.
        return items[groupPosition]
    }

    override fun getGroupCount(): Int {
        return items.size
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val viewHolder: ViewHolderGroup
        val view: View
        if (convertView == null) {
            view = parent.inflateLayout(R.layout.list_group_faq)
            viewHolder = ViewHolderGroup()
            viewHolder.txv_header = view.findViewById(R.id.title) as TextView
            viewHolder.icon_expand_status = view.findViewById(R.id.icon_expand_status) as ImageView
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = convertView.tag as ViewHolderGroup
        }
        viewHolder.txv_header.text = getGroup(groupPosition).name
        // Expanded groups show the down arrow, collapsed ones the up arrow.
        viewHolder.icon_expand_status.setImageResource(when {
            isExpanded -> R.drawable.ic_expand_down
            else -> R.drawable.ic_expand_up
        })
        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val childText = getChild(groupPosition, childPosition).description
        val view: View
        val viewHolder: ViewHolderItem
        if (convertView == null) {
            // Inflates with the parent for layout parameters but without attaching, as the list
            // attaches the returned view itself.
            val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.list_item_faq, parent, false)
            viewHolder = ViewHolderItem()
            viewHolder.txv_description = view.findViewById(R.id.description) as TextView
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = convertView.tag as ViewHolderItem
        }
        // The description text goes through Util.getHtmlString before it is shown.
        viewHolder.txv_description.text = Util.getHtmlString(childText)
        return view
    }

    fun clear() {
        // Clears the constructor's list itself, so the caller's reference becomes empty too.
        items.clear()
        notifyDataSetChanged()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * Fields are lateinit and set right after inflation in getGroupView, before any read.
     */
    private class ViewHolderGroup {
        internal lateinit var txv_header: TextView
        internal lateinit var icon_expand_status: ImageView
    }

    private class ViewHolderItem {
        internal lateinit var txv_description: TextView
    }
}
