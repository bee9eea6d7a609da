/*
 * Lists single-bet selections for one event and lets the user enter a stake on each row, through
 * either a text field or a seek bar, depending on inputType. Each stake change is written into
 * that row's UserBetSelection.value, and then validateValues checks the whole form and reports
 * valid or invalid to the listener. Min and max stake values and the bank's available total bound
 * each stake and the sum of stakes. minValue is read at bind time, so it should be set before rows
 * are bound. Removing a row reports the selection to the listener, and reports onEmpty once no
 * rows remain.
 */
package com.almetro.betsim.android.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.extensions.inflateLayout
import com.almetro.betsim.android.lib.config.data.InputType
import com.almetro.betsim.android.lib.config.data.Odds
import com.almetro.betsim.android.lib.user.Bank
import com.almetro.betsim.android.lib.user.UserBetSelection
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.interfaces.OnActionHookConfirmBetSimpleAdapterListener
import com.almetro.betsim.android.ui.viewholders.ConfirmBetSimpleViewHolder

import kotlin.math.ceil

class ConfirmBetSimpleAdapter(
    val event: Event,
    private var userBank: Bank,
    private var bonusRate: Int = 0,
    private var oddsType: Odds.Type = Odds.Type.DECIMAL,
    private var inputType: InputType.Option = InputType.Option.INPUT
) : RecyclerView.Adapter<ConfirmBetSimpleViewHolder>() {

    /**
     * Assigning a new list rebinds every row; removeItem changes the list in place and does not go
     * through this setter.
     */
    var items: ArrayList<UserBetSelection> = arrayListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    private val eventType = event.eventType
    private var onActionHookListener: OnActionHookConfirmBetSimpleAdapterListener? = null
    private fun getItem(position: Int) = items[position]

    /**
     * Both limits start at 0, so until they are set only a stake of exactly 0 passes validation.
     */
    private var minValue: Long = 0
    private var maxValue: Long = 0

    fun setBonusRate(value: Int){
        bonusRate = value
        // A rebind refreshes the bonus shown in each row's revenue label; the revenue callback
        // itself reads bonusRate when it runs.
        notifyDataSetChanged()
    }

    fun setMaxValue(value: Long) {
        // Neither setter rebinds, so rows that are already bound keep the minValue that was baked
        // into their hint or slider.
        maxValue = value
    }

    fun setMinValue(value: Long) {
        minValue = value
    }

    private fun removeItem(userBetSelection: UserBetSelection) {
        // The index is taken before removal so notifyItemRemoved can still point at the vacated
        // row.
        val position = items.indexOf(userBetSelection)
        items.remove(userBetSelection)
        onActionHookListener?.onItemRemoved(userBetSelection)
        if (items.isEmpty()) {
            onActionHookListener?.onEmpty()
        }
        notifyItemRemoved(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConfirmBetSimpleViewHolder {
        return ConfirmBetSimpleViewHolder(parent.inflateLayout(R.layout.item_bet_simple_selection))
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(viewHolder: ConfirmBetSimpleViewHolder, position: Int) {
        val item = getItem(position)
        val market = item.market
        val selection = item.selection
        val context = viewHolder.context

        viewHolder.renderBonusRateInLabelRevenue(bonusRate)
        viewHolder.renderMarketName(market.getDisplayName(context, eventType.id))
        viewHolder.renderSelectionName(selection.getDisplayName(context, event.getHomeTeam(context), event.getAwayTeam(context)))
        viewHolder.renderEventName(event.getDisplayName(context))
        viewHolder.renderSelectionFee(Odds.getTypeDisplayFormat(selection.fee, oddsType))
        viewHolder.setOnClickRemove(object: View.OnClickListener {
            override fun onClick(view: View) { removeItem(item) }
        })

        // Any option other than SLIDE uses the text-input layout.
        if (inputType == InputType.Option.SLIDE) {
            onBindInputTypeSlide(item, viewHolder)
        } else {
            onBindInputTypeInput(context, item, viewHolder)
        }
    }

    private fun onBindInputTypeInput(context: Context, item: UserBetSelection, viewHolder: ConfirmBetSimpleViewHolder) {
        viewHolder.showContainerInputTypeInput()
        viewHolder.renderHintInputSelectionValue(context.getString(R.string.ui_label_amount_min).format(minValue))
        viewHolder.initializeEditTextSelectionInputValue(
            userBank.totalAvailable,
            item.selection.fee,
            getCallbackRevenueCalculator()
        ) {
                // Each edit stores the stake on the item and then revalidates every row, not only
                // this one.
                value ->
            item.value = value
            validateValues()
        }
    }

    private fun onBindInputTypeSlide(item: UserBetSelection, viewHolder: ConfirmBetSimpleViewHolder) {
        viewHolder.showContainerInputTypeSlide()
        viewHolder.initializeSeekBarHandlerValueSlide(
            itemCount,
            minValue,
            item.selection.fee,
            userBank.totalAvailable,
            getCallbackRevenueCalculator()
        ) {
                value ->
            item.value = value
            validateValues()
        }
    }

    // Net profit of the stake rounded up, plus the bonus percentage on it, also rounded up
    private fun getCallbackRevenueCalculator(): (Long, Double) -> String {
        // For example, a stake of 100 at odds 2.5 gives 250 - 100 = 150, and with bonusRate 10 the
        // bonus is 15, giving 165. A stake of 10 at odds 1.333 gives 3.33, rounded up to 4; a 5%
        // bonus is 0.2, rounded up to 1, giving 5.
        return { value, odds -> ceil(odds * value - value).toInt().let { it + ceil(it.toDouble() * (bonusRate.toFloat() / 100)).toInt() }.let { Util.formatValue(it) } }
    }

    /**
     * Suppose min is 10, max is 500 and the bank has 600 available. Stakes of 300 and 400 are each
     * in range, but their total of 700 is over 600, so the listener gets onInvalidForm.
     */
    private fun validateValues() {
        var isValid = true
        var totalStaked: Long = 0
        this.items.forEach { item ->
            if (!(item.value >= this.minValue && item.value <= this.maxValue)) { isValid = false }
            totalStaked +=  item.value
        }

        if (totalStaked > userBank.totalAvailable) { isValid = false }

        if (isValid) {
            onActionHookListener?.onValidForm()
        } else {
            onActionHookListener?.onInvalidForm()
        }
    }

    fun setOnActionHookListener(listener: OnActionHookConfirmBetSimpleAdapterListener) {
        // This replaces any earlier listener; before the first call, all events are dropped.
        this.onActionHookListener = listener
    }

}
