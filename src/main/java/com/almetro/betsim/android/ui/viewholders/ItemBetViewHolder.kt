/*
 * Holds the views of one list row for a single bet selection and renders its label, background
 * colour, resolved marker and signed result amount from a Selection.Status plus three flags.
 * inPlay takes precedence over status in both the label and the background. isBetResolved
 * separates provisional "in process" labels from final ones and picks the resolved icon. When
 * isBetMultiple is true, the fee and result amount are hidden. Views are looked up once in the
 * constructor, and each render call sets only its own views, so a caller reusing the row must call
 * every one to avoid stale content.
 */
package com.almetro.betsim.android.ui.viewholders

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Selection
import com.almetro.betsim.android.data.network.models.betfair.Selection.Status.ACTIVE
import com.almetro.betsim.android.data.network.models.betfair.Selection.Status.LOSER
import com.almetro.betsim.android.data.network.models.betfair.Selection.Status.REJECTED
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
class ItemBetViewHolder(val view: View) {
    private val textViewDateResult = view.findViewById<TextView>(R.id.date_result)
    private val textViewSelectionName = view.findViewById<TextView>(R.id.selection_name)
    private val textViewSelectionValue = view.findViewById<TextView>(R.id.bet_value)
    private val textViewSelectionFee = view.findViewById<TextView>(R.id.bet_fee)
    private val textViewMarketName = view.findViewById<TextView>(R.id.market_name)
    private val textViewEventName = view.findViewById<TextView>(R.id.ad_headline)
    private val textViewResultValue = view.findViewById<TextView>(R.id.result_value)
    private val imageStatusResolved = view.findViewById<ImageView>(R.id.status_resolved)
    private val imageEventTypeIcon = view.findViewById<ImageView>(R.id.event_type_icon)
    private val layoutResultStatus = view.findViewById<RelativeLayout>(R.id.result_state)

    /**
     * The label is chosen in three tiers. In play, it is the determining string or the in-play
     * string. Otherwise, an unresolved non-ACTIVE bet gets a provisional string. Otherwise, the
     * final string for the status is used, or displayDate when none applies.
     */
    fun renderDateResult(displayDate: String, status: Selection.Status, inPlay: Boolean, isBetResolved: Boolean, inDetermineStatus: Boolean) {
        if (inPlay)
            textViewDateResult.text = view.resources.getString(
                if (inDetermineStatus) R.string.ui_label_determining_bets
                else R.string.ui_label_in_play
            )
        else if (!isBetResolved && status != ACTIVE)
            // REJECTED and any status other than the three named fall to the generic in-process
            // label here, and ACTIVE never reaches this branch.
            textViewDateResult.text = when (status) {
                WINNER -> view.resources.getString(R.string.ui_label_bet_winner_in_process)
                LOSER -> view.resources.getString(R.string.ui_label_bet_loser_in_process)
                REMOVED -> view.resources.getString(R.string.ui_label_bet_canceled_in_process)
                else -> view.resources.getString(R.string.ui_label_bet_in_process)
            }
        else
            textViewDateResult.text = when (status) {
                // This branch is reached when the bet is not in play and is either resolved or
                // ACTIVE. ACTIVE and any unnamed status show displayDate, so an ACTIVE bet that is
                // not in play shows its date.
                WINNER -> view.resources.getString(R.string.ui_label_bet_winner)
                LOSER -> view.resources.getString(R.string.ui_label_bet_loser)
                REMOVED -> view.resources.getString(R.string.ui_label_bet_canceled)
                REJECTED -> view.resources.getString(R.string.ui_label_bet_rejected)
                else -> displayDate
            }
    }

    fun renderSelectionName(text: String) {
        textViewSelectionName.text = text
    }

    fun renderSelectionValue(text: String) {
        textViewSelectionValue.text = text
    }

    /**
     * The text is written even when the view is hidden, so it is already in place if a later call
     * shows the fee.
     */
    fun renderSelectionFee(text: String, isBetMultiple: Boolean) {
        textViewSelectionFee.text = text
        if (isBetMultiple)
            textViewSelectionFee.gone()
        else
            textViewSelectionFee.visible()
    }

    fun renderMarketName(text: String) {
        textViewMarketName.text = text
    }

    fun renderEventName(text: String) {
        textViewEventName.text = text
    }

    fun renderEventTypeIcon(drawable: Int) {
        imageEventTypeIcon.setImageResource(drawable)
    }

    /**
     * In play, the colour depends only on inDetermineStatus and status is ignored. The final else
     * arm only covers statuses other than the five named.
     */
    fun renderResultStatus(status: Selection.Status, inPlay: Boolean, inDetermineStatus: Boolean) {
        if (inPlay)
            layoutResultStatus.setBackgroundResource(
                if (inDetermineStatus) R.color.colorPrimaryPalette3
                else R.color.colorAccent
            )
        else
            layoutResultStatus.setBackgroundResource(
                when (status) {
                    WINNER -> R.color.colorSuccess
                    LOSER -> R.color.colorDanger
                    REMOVED -> R.color.colorFifth
                    REJECTED -> R.color.colorRed
                    ACTIVE -> R.color.colorPrimaryPalette1
                    else -> R.color.colorPrimaryPalette3
                }
            )
    }

    /**
     * Only the icon changes here; this setter never alters visibility.
     */
    fun renderStatusResolved(isBetResolved: Boolean) {
        imageStatusResolved.setImageResource(
            if (isBetResolved) R.drawable.ic_radio_button_checked
            else R.drawable.ic_radio_button_unchecked
        )
    }

    fun renderResultValue(value: Long, bonusRate: Double, revenue: Int, status: Selection.Status, isBetResolved: Boolean, isBetMultiple: Boolean) {
        textViewResultValue.text = when(status) {
            // For revenue 150 and bonusRate 2.5, 150 * 0.025 = 3.75 rounds up to 4, so the text is
            // "+" followed by formatValue(154). The sum is Long because the bonus is converted
            // with toLong.
            WINNER -> {
                // bonus is a percentage of the revenue, rounded up
                val bonus = ceil(revenue * (bonusRate / 100.0)).toLong()
                "+" + formatValue(revenue + bonus)
            }
            LOSER -> "-" + formatValue(value)
            REMOVED -> formatValue(value)
            else -> "---"
        }
        // && binds tighter than ||, so this reads as (ACTIVE and unresolved) or multiple. A
        // multiple bet's amount is always hidden, while a resolved ACTIVE bet still shows "---".
        if (status == ACTIVE && !isBetResolved || isBetMultiple)
            textViewResultValue.gone()
        else {
            textViewResultValue.visible()
        }
    }

    /**
     * The listener is set on the whole row view, replacing any earlier one.
     */
    fun setOnClickListener(listener: View.OnClickListener) {
        view.setOnClickListener(listener)
    }
}
