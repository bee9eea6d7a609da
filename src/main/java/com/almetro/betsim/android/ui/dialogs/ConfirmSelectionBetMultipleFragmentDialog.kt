/*
 * Confirms a multiple bet before it is placed. A dialog lists the chosen selections for each
 * event, shows the combined fee and the projected revenue, and takes a stake. The stake is either
 * typed into a field or picked on a seek bar, depending on the view model's input type. setEvent
 * and setUserBetSelections must run before the dialog builds its views; onViews then copies them
 * into the shared view model, builds the adapter, inflates the layout and renders. The stake lives
 * in betValue, which the input listeners update and which goes to the view model on confirm. A
 * removal travels from the adapter to the view model and back through a live-data callback, which
 * updates the adapter and re-renders the header and totals.
 */
package com.almetro.betsim.android.ui.dialogs

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.lib.config.data.InputType
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.user.UserBetSelection
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.adapters.ConfirmBetMultipleAdapter
import com.almetro.betsim.android.ui.interfaces.OnActionHookConfirmBetMultipleAdapterListener
import com.almetro.betsim.android.viewmodel.dialog.ConfirmSelectionBetDialogFragmentViewModel

/**
 * Overrides the base dialog's onViews, onListener, onLiveData and onCreated hooks; the first three
 * do nothing when setEvent was never called.
 */
@RequireViewModel(ConfirmSelectionBetDialogFragmentViewModel::class)
class ConfirmSelectionBetMultipleFragmentDialog : ConfirmSelectionBetFragmentDialog() {

    /**
     * Set through setEvent; whether it is initialized is the only check isNotInitialized makes, so
     * it gates onViews, onListener, onLiveData and onStart.
     */
    private lateinit var event: Event
    /**
     * Selections keyed by event, handed in by setUserBetSelections; onViews copies them into a
     * mutable map in the view model, and later removals go to that map, not this field.
     */
    private var betSelections: Map<Event, UserBetSelection> = mutableMapOf()
    private lateinit var dialogLayout: View
    private lateinit var confirmBetMultipleAdapter: ConfirmBetMultipleAdapter

    private lateinit var textViewHeader: TextView
    private lateinit var textViewTotalFee: TextView
    private lateinit var textViewRevenueValue: TextView
    private lateinit var textViewInputSlideValue: TextView
    private lateinit var textViewLabelRevenue: TextView
    private lateinit var containerInputTypeInput: ViewGroup
    private lateinit var containerInputTypeSlide: ViewGroup
    private lateinit var editTextSelectionInputValue: EditText
    private lateinit var seekBarHandlerValue: SeekBar
    private lateinit var bannerVideo: ViewGroup

    /**
     * Stake in whole units; stays 0 until renderInputType initializes one of the two input modes.
     */
    private var betValue: Long = 0

    /**
     * The adapter is built before inflateLayout because inflation attaches it to the RecyclerView,
     * and initializeViews must run before the render calls, which write to the lateinit views it
     * looks up.
     */
    override fun onViews() {
        if (isNotInitialized()) return

        // The event and selections are written into the view model and read back, so the adapter
        // receives the view model's values.
        viewModel.event = event
        viewModel.apply {
            userBetMultipleSelections = betSelections.toMutableMap()
        }

        val oddsType = viewModel.oddsType
        val event = viewModel.event
        val userBetSelections = viewModel.userBetMultipleSelections

        confirmBetMultipleAdapter = ConfirmBetMultipleAdapter(event, oddsType)
        confirmBetMultipleAdapter.setItems(userBetSelections)

        inflateLayout()
        initializeViews()
        renderTextHeader()
        renderCalculateValues()
        renderInputType()
        loadBannerVideo()
    }

    override fun onListener() {
        if (isNotInitialized()) return
        setCallbackConfirmButton { onConfirmButton() }
        setCallbackCancelButton { onCancelButton() }
        // When the adapter reports its last item gone, the dialog closes and the cancel callback
        // runs; single removals are forwarded to the view model, which answers through
        // onResponseUserBetMultipleSelectionRemoved in onLiveData.
        confirmBetMultipleAdapter.setOnActionHookListener(object :OnActionHookConfirmBetMultipleAdapterListener{
            override fun onEmpty() {
                closeDialog()
                executeCallbackCancel()
            }
            override fun onItemRemoved(event: Event, userBetMultipleSelection: UserBetSelection) {
                viewModel.removeUserBetMultipleSelection(event, userBetMultipleSelection)
            }
        })
        // Tapping the banner starts a rewarded video; its outcome comes back through the listener
        // set in loadBannerVideo.
        bannerVideo.setOnClickListener {
            loadRewardedVideo()
        }
    }

    override fun onLiveData() {
        if (isNotInitialized()) return
        // On a placement result the loader is dismissed and a result modal is shown, as handled in
        // onBetPlaceComplete.
        viewModel.onResponsePlaceBetMultipleComplete { isSuccess -> onBetPlaceComplete(isSuccess) }
        viewModel.onResponseUserBetMultipleSelectionRemoved { event, userBetMultipleSelection ->
            baseActivity.runOnUiThread {
                // renderTextHeader and renderCalculateValues post their own UI work.
                confirmBetMultipleAdapter.removeItem(
                    event,
                    userBetMultipleSelection
                )
            }
            // The header count and totals are recomputed from the view model after the removal, so
            // they match the remaining selections.
            renderTextHeader()
            renderCalculateValues()
        }
    }

    override fun onCreated() {
        // In input mode the confirm button starts disabled once the dialog is shown; the text
        // watcher enables it only when the typed stake reaches configMinAmountBet.
        alertDialog.setOnShowListener {
            if (viewModel.inputType == InputType.Option.INPUT)
                setEnableConfirmButton(false)
        }
    }

    private fun initializeViews() {
        textViewHeader = dialogLayout.findViewById(R.id.dialog_header)
        containerInputTypeSlide =
            dialogLayout.findViewById(R.id.content_setting_inputtype_slide)
        containerInputTypeInput =
            dialogLayout.findViewById(R.id.content_setting_inputtype_input)
        editTextSelectionInputValue =
            dialogLayout.findViewById(R.id.selection_input_value)
        seekBarHandlerValue =
            dialogLayout.findViewById(R.id.selection_seekbar_handler_value)
        bannerVideo = dialogLayout.findViewById(R.id.banner_promo_video_bet_place)
        textViewTotalFee = dialogLayout.findViewById(R.id.textViewDialogBetMultipleConfirmTotalFee)
        textViewRevenueValue =
            dialogLayout.findViewById(R.id.textViewDialogBetMultipleConfirmRevenue)
        textViewLabelRevenue =
            dialogLayout.findViewById(R.id.label_revenue)
        textViewInputSlideValue =
            dialogLayout.findViewById(R.id.txt_value)
    }

    override fun onStart() {
        super.onStart()
        // A dialog shown without setEvent has nothing to display, so it closes and reports a
        // system error instead.
        if (isNotInitialized()) {
            closeDialog()
            showToast(R.string.msg_error_system_request)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Forwards destruction to the view model after the base class has run its own teardown.
        viewModel.onDestroy()
    }

    /**
     * On failure the loader is dismissed at once; on success an interstitial is shown first, and
     * the loader and success modal wait for its completion callback.
     */
    private fun onBetPlaceComplete(isSuccess: Boolean) {
        if (!isSuccess) {
            dismissDialogLoader()
            showModalMessageFailure()
        } else {
            showAdInterstitial {
                dismissDialogLoader()
                showModalMessageSuccess()
            }
        }
    }

    /**
     * Formats the promo text with configBonusRateRewarded plus a percent sign, so 20 appears as
     * "20%". The banner shows only after a video loads and only when that rate is above zero. It
     * is hidden on failure, and hidden after a reward once the totals are re-rendered.
     */
    private fun loadBannerVideo() {
        val textRewardedForPlaceBet =
            dialogLayout.findViewById<TextView>(R.id.text_rewarded)
        textRewardedForPlaceBet.text =
            String.format(
                baseActivity.getString(R.string.ui_promo_rewarded_place_bet),
                "${viewModel.configBonusRateRewarded}%"
            )
        val configBonusRateRewarded = viewModel.configBonusRateRewarded
        setRewardedVideoListener(object : RewardedVideoListener {
            override fun onLoaded() {
                if (configBonusRateRewarded > 0) bannerVideo.visible()
            }

            override fun onFailed() {
                bannerVideo.gone()
            }

            override fun onRewarded() {
                renderCalculateValues()
                bannerVideo.gone()
            }
        })
    }

    private fun onConfirmButton() {
        // The loader shown here is dismissed in onBetPlaceComplete once the view model reports the
        // result.
        showDialogLoader()
        // Sends the last committed betValue, which is set by afterTextChanged in input mode, and in
        // slide mode by the starting position or a seek bar release.
        viewModel.createTaskBetMultiplePlace(betValue)
        executeCallbackConfirm()
    }

    private fun onCancelButton() {
        executeCallbackCancel()
    }

    @SuppressLint("InflateParams")
    private fun inflateLayout() {
        // Inflated with a null parent and handed to the base dialog through setLayout.
        dialogLayout =
            baseActivity.layoutInflater.inflate(
                R.layout.dialog_bet_multiple_selections_confirm,
                null
            )
        val recyclerView = dialogLayout.findViewById<RecyclerView>(R.id.recyclerDialogBetMultipleSelectionConfirm)
        recyclerView.adapter = confirmBetMultipleAdapter
        recyclerView.setHasFixedSize(false)
        recyclerView.layoutManager =
            LinearLayoutManager(baseActivity, RecyclerView.VERTICAL, false)
        setLayout(dialogLayout)
    }

    @SuppressLint("SetTextI18n")
    internal fun renderTextHeader() {
        // The count is read on the calling thread and the text is set on the UI thread. For
        // example, 3 selections gives the plural string for 3, then " - ", then the multiple
        // label.
        val dialogBetCount = viewModel.getCountUserBetMultipleSelections()
        baseActivity.runOnUiThread {
            textViewHeader.text = "${
                baseActivity.resources.getQuantityString(
                    R.plurals.ui_msg_selection_bets,
                    dialogBetCount,
                    dialogBetCount
                )
            } - ${baseActivity.resources.getString(R.string.ui_label_multiple)}"
        }
    }

    @SuppressLint("SetTextI18n")
    internal fun renderCalculateValues() {
        // The stake comes from the field in input mode and from the seek bar otherwise; an empty
        // field counts as 0.
        val inputValue = if (viewModel.inputType == InputType.Option.INPUT) {
            (editTextSelectionInputValue.text ?: "").toString()
        } else {
            seekBarHandlerValue.progress.toString()
        }
        val value = if (inputValue.isNotEmpty()) inputValue.toLong() else 0L
        val bonusRate = viewModel.bonusRate
        baseActivity.runOnUiThread {
            textViewTotalFee.text = "${viewModel.getDisplayTotalFeeBetMultipleSelection()}"
            textViewRevenueValue.text =
                calculateRevenue(value, viewModel.getTotalFeeBetMultipleSelection())
            // The label gains the bonus suffix, such as "(+10%)", only when bonusRate is positive;
            // otherwise it is left as it is.
            if (bonusRate> 0) {
                textViewLabelRevenue.text =
                    "${baseActivity.getString(R.string.ui_label_revenue)}(+$bonusRate%)"
            }
        }
    }

    private fun renderInputType() {
        if (viewModel.inputType == InputType.Option.INPUT) {
            initializeEditTextSelectionInputValue()
        } else {
            initializeSeekBarHandlerValueSlide()
        }
    }

    /**
     * Parses any text already in the field, so revenue and betValue start from it, with empty
     * meaning 0. The upper bound is the bank's total available; the lower bound,
     * configMinAmountBet, only gates the confirm button.
     */
    private fun initializeEditTextSelectionInputValue() {
        val inputValue = (editTextSelectionInputValue.text ?: "").toString()
        var value = if (inputValue.isNotEmpty()) inputValue.toLong() else 0L
        val totalFeeMultiple = viewModel.getTotalFeeBetMultipleSelection()
        val bankTotalAvailable = viewModel.userBank.totalAvailable
        val betValueMax = bankTotalAvailable
        val betValueMin = viewModel.configMinAmountBet
        containerInputTypeInput.visible()
        containerInputTypeSlide.gone()
        textViewRevenueValue.text = calculateRevenue(value, totalFeeMultiple)
        betValue = value

        // All three callbacks share the captured value and betValueMax; beforeTextChanged saves
        // the prior text so an over-limit edit can be rolled back.
        val textWatcher = object : TextWatcher {
            private var previousValue: String = ""
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                previousValue = s.toString()
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val inputValue = (s ?: "").toString()
                // Text that is not a valid Long, such as one too long to fit, parses as
                // Long.MAX_VALUE, so it is treated as over the limit.
                value =
                    if (inputValue.isNotEmpty()) inputValue.toLongOrNull() ?: Long.MAX_VALUE else 0L
                // Example with a bank of 500: the field holds "400" and a 0 is typed; 4000 exceeds
                // 500, so a toast appears and "400" is restored.
                if (value > betValueMax) {
                    showToast(R.string.msg_error_bet_bank_available_insufficient_to_bet)
                    setNewText(previousValue)
                } else {
                    textViewRevenueValue.text = calculateRevenue(value, viewModel.getTotalFeeBetMultipleSelection())
                    setEnableConfirmButton(value >= betValueMin)
                }
            }

            // Replaces the text without triggering this watcher again
            private fun setNewText(text: String) {
                editTextSelectionInputValue.removeTextChangedListener(this)
                editTextSelectionInputValue.setText(text)
                editTextSelectionInputValue.setSelection(text.length)
                editTextSelectionInputValue.addTextChangedListener(this)
            }

            // Reads the field rather than s, so after a rollback in onTextChanged the restored
            // text is what gets committed; a value still above the bank is clamped to it before
            // betValue is set.
            override fun afterTextChanged(s: Editable) {
                val inputValue = (editTextSelectionInputValue.text ?: "").toString()
                value = if (inputValue.isNotEmpty()) inputValue.toLong() else 0L
                if (value > betValueMax) {
                    value = betValueMax
                    setNewText(value.toString())
                }
                betValue = value
            }
        }

        editTextSelectionInputValue.addTextChangedListener(textWatcher)
    }

    /**
     * The starting stake is half the bank split across the selections, so a bank of 1000 with 4
     * selections gives 1000/2/4 = 125; the bar ranges up to the whole bank.
     */
    private fun initializeSeekBarHandlerValueSlide() {
        val totalFeeMultiple = viewModel.getTotalFeeBetMultipleSelection()
        val bankTotalAvailable = viewModel.userBank.totalAvailable
        val bankTotalAvailablePerSelection =
            bankTotalAvailable.div(2).div(viewModel.getCountUserBetMultipleSelections())
        val valueSlide = Math.floor(bankTotalAvailablePerSelection.toDouble()).toLong()
        val betValueMax = bankTotalAvailable
        val betValueMin = viewModel.configMinAmountBet
        containerInputTypeInput.gone()
        containerInputTypeSlide.visible()
        seekBarHandlerValue.max = betValueMax.toInt()
        seekBarHandlerValue.progress = valueSlide.toInt()
        textViewInputSlideValue.text = Util.formatValue(valueSlide)
        textViewRevenueValue.text = calculateRevenue(valueSlide, totalFeeMultiple)
        betValue = valueSlide
        // Dragging only updates the labels; betValue changes when the touch is released.
        seekBarHandlerValue.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar, progress: Int, p2: Boolean) {
                val value = progress.toLong()
                if (value >= betValueMax) return
                textViewInputSlideValue.text = Util.formatValue(value)
                textViewRevenueValue.text = calculateRevenue(value, viewModel.getTotalFeeBetMultipleSelection())
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // On release, a position below configMinAmountBet snaps up to it: with a minimum
                // of 10, a release at 4 sets both progress and betValue to 10.
                if (seekBar.progress >= betValueMin) {
                    textViewInputSlideValue.text = Util.formatValue(seekBar.progress.toLong())
                    textViewRevenueValue.text =
                        calculateRevenue(seekBar.progress.toLong(), viewModel.getTotalFeeBetMultipleSelection())
                    betValue = seekBar.progress.toLong()
                } else {
                    seekBar.progress = betValueMin.toInt()
                    textViewInputSlideValue.text = Util.formatValue(seekBar.progress.toLong())
                    betValue = seekBar.progress.toLong()
                    textViewRevenueValue.text = calculateRevenue(seekBar.progress.toLong(), viewModel.getTotalFeeBetMultipleSelection())
                }
            }
        })
    }

    // Profit of the bet (stake * fee - stake) plus the bonus rate applied to that profit
    private fun calculateRevenue(value: Long, fee: Double): String {
        // Example: a stake of 100 at fee 2.5 gives 250, so the profit is ceil(150) = 150. With
        // bonusRate 10 the bonus is 15, so 165 is formatted. Profit and bonus are each rounded up
        // separately.
        val bonusRate = viewModel.bonusRate
        val calculate = value * fee
        val profit = Math.ceil(calculate - value).toInt()
        val revenue = profit.toDouble() * (bonusRate / 100.toFloat())
        return Util.formatValue(profit + Math.ceil(revenue).toInt())
    }

    /**
     * Must be called, along with setEvent, before the dialog builds its views; the map is copied
     * into the view model in onViews.
     */
    fun setUserBetSelections(items: Map<Event, UserBetSelection>) {
        betSelections = items
    }

    /**
     * Setting the event is what marks the dialog as ready for isNotInitialized.
     */
    fun setEvent(event: Event) {
        this.event = event
    }

    private fun isNotInitialized(): Boolean {
        return !this::event.isInitialized
    }
}
