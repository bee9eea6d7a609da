/*
 * Holds the views of one list row that summarises a bet made of several selections. It looks each
 * child view up once in the constructor and then fills it through render calls, which the caller
 * may make in any order. Most setters copy a caller-formatted string straight into a TextView.
 * Only the canceled counter and the result value add logic, hiding views and picking colour, sign
 * and amount from a Selection.Status. Each setter touches only its own views, so a reused row
 * keeps stale values for any setter the caller skips.
 */
package com.almetro.betsim.android.ui.viewholders

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Selection
import com.almetro.betsim.android.data.network.models.betfair.Selection.Status.ACTIVE
import com.almetro.betsim.android.data.network.models.betfair.Selection.Status.LOSER
import com.almetro.betsim.android.data.network.models.betfair.Selection.Status.REMOVED
import com.almetro.betsim.android.data.network.models.betfair.Selection.Status.WINNER
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.lib.utils.Util.Companion.formatValue
import kotlin.math.ceil

/**
 * SetTextI18n is suppressed because the result text is built by joining a sign with a formatted
 * amount.
 */
@SuppressLint("SetTextI18n")
class ItemBetMultipleViewHolder(val view: View) {
    private val textViewDate = view.findViewById<TextView>(R.id.date)
    private val textViewName = view.findViewById<TextView>(R.id.name)
    private val textViewValue = view.findViewById<TextView>(R.id.value)
    private val textViewFee = view.findViewById<TextView>(R.id.fee)
    private val textViewResultValue = view.findViewById<TextView>(R.id.result_value)
    private val textViewCounterWinners = view.findViewById<TextView>(R.id.counter_winners)
    private val textViewCounterLosers = view.findViewById<TextView>(R.id.counter_losers)
    private val textViewCounterCanceled = view.findViewById<TextView>(R.id.counter_canceled)
    private val imageCanceledIcon = view.findViewById<ImageView>(R.id.icon_canceled)

    fun renderDate(text: String) {
        textViewDate.text = text
    }

    fun renderName(text: String) {
        textViewName.text = text
    }

    fun renderValue(text: String) {
        textViewValue.text = text
    }

    fun renderFee(text: String) {
        textViewFee.text = text
    }

    fun renderCounterWinner(text: String) {
        textViewCounterWinners.text = text
    }

    fun renderCounterLosers(text: String) {
        textViewCounterLosers.text = text
    }

    /**
     * A zero count hides both the icon and the number, so the indicator appears only when at least
     * one selection was canceled.
     */
    fun renderCounterCanceled(countCanceled: Int) {
        if (countCanceled == 0) {
            imageCanceledIcon.gone()
            textViewCounterCanceled.gone()
        } else {
            imageCanceledIcon.visible()
            textViewCounterCanceled.visible()
            textViewCounterCanceled.text = countCanceled.toString()
        }
    }

    /**
     * bonusRate and revenue matter only for WINNER; value is shown with a minus for LOSER and
     * unsigned for REMOVED.
     */
    fun renderResultValue(status: Selection.Status, value: Long, bonusRate: Int, revenue: Int) {
        // ACTIVE hides the result, and every other status, including ones not named below, shows
        // it.
        if (status == ACTIVE) textViewResultValue.gone() else textViewResultValue.visible()
        textViewResultValue.setBackgroundResource(
            when (status) {
                WINNER -> R.color.colorSuccess
                LOSER -> R.color.colorDanger
                REMOVED -> R.color.textDarkSub
                else -> R.color.colorPrimary
            }
        )
        textViewResultValue.text = when (status) {
            // For revenue 150 and bonusRate 5, 150 * 0.05 = 7.5 rounds up to 8, so the text is "+"
            // followed by formatValue(158), summed in Int arithmetic.
            WINNER -> {
                // bonus is a percentage of the revenue, rounded up
                val bonus = ceil(revenue * (bonusRate / 100.0)).toInt()
                "+" + formatValue(revenue + bonus)
            }
            LOSER -> "-" + formatValue(value)
            REMOVED -> formatValue(value)
            else -> "---"
        }
    }

    /**
     * The listener is set on the whole row view, replacing any earlier one.
     */
    fun setOnClickListener(onClick: View.OnClickListener) {
        view.setOnClickListener(onClick)
    }
}
