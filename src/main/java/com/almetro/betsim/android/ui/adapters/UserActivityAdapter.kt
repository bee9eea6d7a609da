/*
 * Feeds a ListView with user activity rows, reusing recycled views through a holder kept in each
 * view's tag. Rows come from setItems or add, and only add records keys for has().
 */
package com.almetro.betsim.android.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.inflateLayout
import com.almetro.betsim.android.lib.user.UserActivity
import com.almetro.betsim.android.ui.viewholders.ItemUserActivityViewHolder

class UserActivityAdapter(private val context: Context) : BaseAdapter() {

    /**
     * Filled only by add; setItems neither fills nor clears it.
     */
    private val ids = ArrayList<String>()
    private var items = ArrayList<UserActivity>()

    fun setItems(items: List<UserActivity>) {
        // Copies the list, so later changes to the caller's list do not reach the adapter.
        this.items = ArrayList(items)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): UserActivity {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = getItem(position)
        var view = convertView
        val viewHolder: ItemUserActivityViewHolder

        // No recycled row, so inflate one and store its holder in the tag for later reuse.
        if (view == null) {

            view = parent.inflateLayout(R.layout.list_item_user_activity)
            viewHolder = ItemUserActivityViewHolder(view)

            view.tag = viewHolder
        } else {
            viewHolder = view.tag as ItemUserActivityViewHolder
        }

        render(item, viewHolder)

        return view
    }

    private fun render(item: UserActivity, viewHolder: ItemUserActivityViewHolder) {

        val typeActivity = item.typeActivity

        viewHolder.renderIcon(typeActivity)
        viewHolder.renderTextDescription(typeActivity.getDescription(context))

        // The dashes stay when the date is null or formatting throws, because the exception is
        // swallowed.
        var date = "-------"
        try {
            date = item.date!!.getDateString("HH:mm a - dd MMMM yyyy")
        } catch (e: Exception) {
        }
        viewHolder.renderTextDate(date)
    }

    fun has(userActivity: UserActivity): Boolean {
        return ids.contains(userActivity.keyId)
    }

    fun add(userActivity: UserActivity) {
        // Does not check for duplicates; calling has() first avoids adding the same keyId twice.
        this.items.add(userActivity)
        this.ids.add(userActivity.keyId)

        notifyDataSetChanged()
    }
}
