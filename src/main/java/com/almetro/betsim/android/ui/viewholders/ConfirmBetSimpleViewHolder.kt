/*
 * Binds one bet selection row of a confirmation list and sets up its stake control, which is
 * either a typed amount or a slider. The holder starts with both input containers hidden, so the
 * adapter shows one of them and then calls the matching initialize method. Each initialize method
 * renders the starting stake and its revenue, and reports the stake once through onChangeValue. It
 * then attaches a listener that keeps the value and revenue labels in step with the user's edits.
 * In both paths the revenue text comes from the caller's calculateRevenue, which is given the
 * stake and selectionFee.
 */
package com.almetro.betsim.android.ui.viewholders

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.lib.utils.Util

import kotlin.math.floor

class ConfirmBetSimpleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Resolved once at construction so that renderBonusRateInLabelRevenue can read string
     * resources.
     */
    val context: Context = view.getContext() ?: throw Exception("Context not attached in View!")

    private val textViewLabelSelectionRevenue: TextView = view.findViewById(R.id.selection_label_revenue)
    private val textViewMarketName: TextView = view.findViewById(R.id.market_name)
    private val textViewSelectionName: TextView = view.findViewById(R.id.selection_name)
    private val textViewSelectionFee: TextView = view.findViewById(R.id.selection_fee)
    private val textViewSelectionValue: TextView = view.findViewById(R.id.selection_value)
    private val textViewSelectionRevenue: TextView = view.findViewById(R.id.selection_revenue)
    private val textViewEventName: TextView = view.findViewById(R.id.selection_event_name)

    private val containerInputTypeSlide: ViewGroup = view.findViewById(R.id.content_setting_inputtype_slide)
    private val containerInputTypeInput: ViewGroup = view.findViewById(R.id.content_setting_inputtype_input)


    private val editTextSelectionInputValue: EditText = view.findViewById(R.id.selection_input_value)
    private val buttonSelectionRemove: ViewGroup = view.findViewById(R.id.selection_btn_remove)
    private val seekBarHandlerValue: SeekBar = view.findViewById(R.id.selection_seekbar_handler_value)

    /**
     * Neither input mode is visible until showContainerInputTypeSlide or
     * showContainerInputTypeInput is called, and each of those only makes its own container
     * visible without hiding the other.
     */
    init {
        containerInputTypeInput.gone()
        containerInputTypeSlide.gone()
    }

    fun showContainerInputTypeSlide() {
        containerInputTypeSlide.visible()
    }

    fun showContainerInputTypeInput() {
        containerInputTypeInput.visible()
    }

    @SuppressLint("SetTextI18n")
    fun renderBonusRateInLabelRevenue(bonusRate: Int) {
        val labelRevenue = context.getString(R.string.ui_label_revenue)
        // For a bonusRate of 10, the label reads the revenue string followed by " +10%".
        textViewLabelSelectionRevenue.text = "$labelRevenue" + " +${bonusRate}%"
    }

    fun renderMarketName(name: String) {
        textViewMarketName.text = name
    }

    fun renderSelectionName(name: String) {
        textViewSelectionName.text = name
    }

    fun renderSelectionFee(displayFee: String) {
        textViewSelectionFee.text = displayFee
    }

    fun renderSelectionValue(displayValue: String) {
        textViewSelectionValue.text = displayValue
    }

    fun renderSelectionRevenue(displayRevenue: String) {
        textViewSelectionRevenue.text = displayRevenue
    }

    fun renderEventName(name: String) {
        textViewEventName.text = name
    }

    fun renderHintInputSelectionValue(text: String) {
        editTextSelectionInputValue.hint = text
    }

    fun setOnClickRemove(listener: View.OnClickListener) {
        buttonSelectionRemove.setOnClickListener(listener)
    }

    /**
     * Any text already in the field becomes the starting stake, and empty text counts as 0;
     * maxValue caps every later typed value.
     */
    fun initializeEditTextSelectionInputValue(maxValue: Long, selectionFee: Double, calculateRevenue: (Long, Double) -> String, onChangeValue: (Long) -> Unit) {
        // Init value editTextSelectionInputValue.text
        val initialValue = if(editTextSelectionInputValue.text?.isEmpty() ?: true) 0L else editTextSelectionInputValue.text.toString().toLong()
        val labelValue = Util.formatValue(initialValue)
        val labelRevenue = calculateRevenue(initialValue, selectionFee)
        renderSelectionValue(labelValue)
        renderSelectionRevenue(labelRevenue)
        // The starting stake is reported before the watcher is attached, so the caller has a value
        // even if the user never types.
        onChangeValue(initialValue)

        editTextSelectionInputValue.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(value: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(value: CharSequence?, start: Int, before: Int, count: Int) {
                // Empty text counts as 0. Text that does not parse as a Long, such as a number too
                // large for it, becomes Long.MAX_VALUE, so afterTextChanged brings it down to any
                // smaller maxValue.
                val valueUpdated = if(value.isNullOrEmpty()) 0L else  value.toString().toLongOrNull() ?: Long.MAX_VALUE
                renderSelectionValue(Util.formatValue(valueUpdated))
            }
            override fun afterTextChanged(text: Editable) {
                val valueUpdated = if(editTextSelectionInputValue.text?.isEmpty() ?: true) 0L else editTextSelectionInputValue.text.toString().toLongOrNull() ?: Long.MAX_VALUE
                // Example with maxValue 500: typing 600 rewrites the field to "500", and revenue
                // and onChangeValue both receive 500 rather than 600.
                val validValueUpdated = if(valueUpdated > maxValue) {
                    setNewText(maxValue.toString())
                    maxValue
                } else valueUpdated

                val revenue = calculateRevenue(validValueUpdated, selectionFee)

                renderSelectionRevenue(revenue)
                onChangeValue(validValueUpdated)
            }
            // Replaces the text without notifying this watcher again
            private fun setNewText(text: String) {
                editTextSelectionInputValue.removeTextChangedListener(this)
                editTextSelectionInputValue.setText(text)
                // Moving the cursor to the end lets typing continue after the last digit of the
                // replaced text.
                editTextSelectionInputValue.setSelection(text.length)
                editTextSelectionInputValue.addTextChangedListener(this)
            }
        })
    }


    fun initializeSeekBarHandlerValueSlide(countSelections: Int, minValue: Long, selectionFee: Double, totalBankAvailable: Long, calculateRevenue: (Long, Double) -> String, onChangeValue: (Long) -> Unit) {
        // calculamos el valor medio con sus combinaciones y lo inicializamos en el seekbar
        val valueHandler = floor(((totalBankAvailable / 2) / countSelections).toDouble()).toLong()
        // Example: a bank of 1000, 3 selections and minValue 200 give 1000/2/3 = 166, which is
        // raised to 200.
        val initialValue = if(valueHandler < minValue) minValue else valueHandler
        // The slider runs from 0 to totalBankAvailable, one step per stake unit.
        seekBarHandlerValue.max = totalBankAvailable.toInt()
        seekBarHandlerValue.progress = initialValue.toInt()

        val labelValue = Util.formatValue(initialValue)
        val labelRevenue = calculateRevenue(initialValue, selectionFee)
        renderSelectionValue(labelValue)
        renderSelectionRevenue(labelRevenue)
        onChangeValue(initialValue)

        // While the user drags, only the labels follow the thumb; onChangeValue is called only
        // when the touch ends, after the minimum has been applied.
        seekBarHandlerValue.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val valueLong = progress.toLong()
                // At or beyond totalBankAvailable, the labels are left as they were.
                if(valueLong >= totalBankAvailable) return

                renderSelectionValue(Util.formatValue(valueLong))
                renderSelectionRevenue(calculateRevenue(valueLong, selectionFee))
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // If the thumb is released below minValue, for example at 20 with minValue 50, it
                // snaps to 50, and 50 is what gets rendered and reported.
                if(seekBar.progress < minValue) {
                    seekBar.progress = minValue.toInt()
                }
                renderSelectionRevenue(calculateRevenue(seekBar.progress.toLong(), selectionFee))
                renderSelectionValue(Util.formatValue(seekBar.progress.toLong()))

                onChangeValue(seekBar.progress.toLong())
            }
        })
    }
}
