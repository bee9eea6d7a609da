/*
 * Backs a list of quizzes with BaseAdapter, recycling rows through a QuizViewHolder kept in each
 * view's tag. Each row shows the quiz name and its reward formatted by Util.formatValue. A click
 * passes that Quiz to the listener set through setOnClickQuizListener, if one is set.
 */
package com.almetro.betsim.android.ui.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.inflateLayout
import com.almetro.betsim.android.lib.admin.Quiz
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.interfaces.OnClickQuizListener
import com.almetro.betsim.android.ui.viewholders.QuizViewHolder

class QuizAdapter : BaseAdapter() {

    private var items: List<Quiz> = ArrayList()
    private var onClickItemListener: OnClickQuizListener? = null

    /**
     * Stores the given list itself and redraws; getItem then indexes into it directly and throws
     * for positions out of range.
     */
    fun setItems(items: List<Quiz>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun setOnClickQuizListener(listener: OnClickQuizListener) {
        this.onClickItemListener = listener
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Quiz {
        return items[position]
    }

    /**
     * Positions double as ids, so an id does not follow a quiz when the list changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Inflates and tags a new row only when no recycled view is given; a recycled view's tag must
     * hold a QuizViewHolder or the cast fails.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = this.getItem(position)
        var view = convertView
        val viewHolder: QuizViewHolder

        if (view == null) {
            view = parent.inflateLayout(R.layout.list_item_quiz)
            viewHolder = QuizViewHolder(view)
            view.tag = viewHolder
        } else {
            viewHolder = view.tag as QuizViewHolder
        }

        render(item, viewHolder)

        return view
    }

    private fun render(item: Quiz, viewHolder: QuizViewHolder) {
        viewHolder.renderTextName(item.name)
        viewHolder.renderTextReward(Util.formatValue(item.reward))
        // A new listener is attached on every render, capturing the quiz for this position so a
        // recycled row never reports the old quiz.
        viewHolder.onClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onClickItemListener?.onClick(item)
            }
        })
    }

}
