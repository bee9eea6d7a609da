/*
 * Runs the confirmation dialog for placing simple bets on one event. The caller hands over the
 * event and selections through the setters before the dialog starts, and onViews copies them into
 * the view model, builds the adapter from view-model config, inflates the layout and renders the
 * header. onListener wires the confirm and cancel buttons, and the adapter's hooks that enable or
 * disable confirm, remove selections and close the dialog once the list empties. Confirm starts a
 * place-bet task, and the view model's completion callback then shows a failure message, or an
 * interstitial followed by success. Each setup step returns early when no event was set, and
 * onStart then closes the dialog with an error toast.
 */
package com.almetro.betsim.android.ui.dialogs

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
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
import com.almetro.betsim.android.ui.adapters.ConfirmBetSimpleAdapter
import com.almetro.betsim.android.ui.interfaces.OnActionHookConfirmBetSimpleAdapterListener
import com.almetro.betsim.android.viewmodel.dialog.ConfirmSelectionBetDialogFragmentViewModel

@RequireViewModel(ConfirmSelectionBetDialogFragmentViewModel::class)
class ConfirmSelectionBetSimpleFragmentDialog : ConfirmSelectionBetFragmentDialog() {

    private lateinit var event: Event
    private var betSelections: ArrayList<UserBetSelection> = ArrayList()
    private lateinit var dialogLayout: View
    private lateinit var confirmBetSimpleAdapter: ConfirmBetSimpleAdapter
    private lateinit var textViewHeader: TextView
    private lateinit var bannerVideo: ViewGroup

    override fun onViews() {
        // Without an event nothing is built here, so later steps must not touch the lateinit
        // views; onStart handles closing the dialog.
        if (isNotInitialized()) return

        // The values are written to the view model and then read back, so the adapter and the
        // header count both work from the view model's copy.
        viewModel.event = event
        viewModel.userBetSimpleSelections = betSelections

        val userBank = viewModel.userBank
        val bonusRate = viewModel.bonusRate
        val oddsType = viewModel.oddsType
        val inputType = viewModel.inputType
        val minValueAmount = viewModel.configMinAmountBet
        val maxValueAmount = viewModel.configMaxAmountBet
        val event = viewModel.event
        val userBetSimpleSelections = viewModel.userBetSimpleSelections

        // The adapter must exist before inflateLayout, which attaches it to the RecyclerView; the
        // lateinit field would throw otherwise.
        confirmBetSimpleAdapter = ConfirmBetSimpleAdapter(event, userBank, bonusRate, oddsType, inputType)
        confirmBetSimpleAdapter.items = userBetSimpleSelections
        confirmBetSimpleAdapter.setMaxValue(maxValueAmount)
        confirmBetSimpleAdapter.setMinValue(minValueAmount)

        // inflateLayout must run before renderTextHeader and the banner lookup, since both read
        // views from dialogLayout.
        inflateLayout()
        renderTextHeader()

        bannerVideo = dialogLayout.findViewById(R.id.banner_promo_video_bet_place)
        loadBannerVideo()
    }

    override fun onListener() {
        if (isNotInitialized()) return

        setCallbackConfirmButton { onConfirmButton() }
        setCallbackCancelButton { onCancelButton() }

        // The adapter reports form validity and item removal, which toggle the confirm button and
        // keep the view model in sync with the list.
        confirmBetSimpleAdapter.setOnActionHookListener(object : OnActionHookConfirmBetSimpleAdapterListener {
            override fun onEmpty() = onItemsEmpty()
            override fun onValidForm() = this@ConfirmSelectionBetSimpleFragmentDialog.onValidForm()
            override fun onInvalidForm() = this@ConfirmSelectionBetSimpleFragmentDialog.onInvalidForm()
            override fun onItemRemoved(userBetSelection: UserBetSelection) {
                viewModel.removeUserBetSimpleSelection(userBetSelection)
                // Header count is re-read from the view model after removal; for example, 3
                // selections minus one renders the plural text for 2.
                renderTextHeader()
            }
        })
        bannerVideo.setOnClickListener {
            loadRewardedVideo()
        }
    }

    override fun onLiveData() {
        viewModel.onResponsePlaceBetSimpleComplete { onBetPlaceComplete(it) }
    }

    override fun onCreated() {
        // With the INPUT option the confirm button starts disabled until the adapter reports a
        // valid form; other input types leave it as is.
        alertDialog.setOnShowListener { dialog ->
            if(viewModel.inputType == InputType.Option.INPUT) setEnableConfirmButton(false)
        }

        alertDialog.show()

        // Clearing these flags lets the dialog's fields take focus and raise the soft keyboard,
        // and ADJUST_PAN pans the window so the focused field stays visible.
        alertDialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        alertDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    }

    override fun onStart() {
        super.onStart()
        // This is the only path that closes the dialog when setEvent was never called before it
        // started.
        if (isNotInitialized()) {
            closeDialog()
            showToast(R.string.msg_error_system_request)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.onDestroy()
    }

    @SuppressLint("InflateParams", "WrongConstant")
    private fun inflateLayout()  {
        dialogLayout = baseActivity.layoutInflater.inflate(R.layout.dialog_bet_simple_selections_confirm, null)

        val bettingRecyclerView: RecyclerView = dialogLayout.findViewById(R.id.recyclerDialogBetSelectionConfirm)
        bettingRecyclerView.run {
            adapter = confirmBetSimpleAdapter
            setHasFixedSize(false)
            layoutManager = LinearLayoutManager(baseActivity, LinearLayoutManager.VERTICAL, false)
        }

        textViewHeader = dialogLayout.findViewById(R.id.dialog_header)

        setLayout(dialogLayout)
    }

    fun setUserBetSelections(items: ArrayList<UserBetSelection>) { betSelections = items }
    fun setEvent(event: Event) { this.event = event }

    @SuppressLint("SetTextI18n")
    fun renderTextHeader() {
        val numBets = viewModel.getCountUserBetSimpleSelections()
        // numBets is passed twice: once to choose the plural form and once as the format argument.
        val textSelection = baseActivity.resources.getQuantityString(R.plurals.ui_msg_selection_bets, numBets, numBets)
        val textBetType = resources.getString(R.string.ui_label_simple)

        textViewHeader.text = "$textSelection - $textBetType"
    }

    private fun onConfirmButton() {
        // A bet on an event that is now in play is refused and the dialog closes instead of
        // placing it.
        if (viewModel.isEventInPlay()) {
            showToast(R.string.msg_event_has_been_close)
            closeDialog()
            return
        }

        // The loader stays up until onBetPlaceComplete dismisses it, on both the failure and the
        // success path.
        showDialogLoader()
        viewModel.createTaskBetSimplePlace()
        executeCallbackConfirm()
    }

    private fun onCancelButton() {
        executeCallbackCancel()
    }

    private fun onItemsEmpty() {
        closeDialog()
    }

    private fun onValidForm() {
        setEnableConfirmButton(true)
    }

    private fun onInvalidForm() {
        setEnableConfirmButton(false)
    }

    private fun onBetPlaceComplete(isSuccess: Boolean) {
        if (!isSuccess) {
            dismissDialogLoader()
            showModalMessageFailure()
            return
        }

        // On success the loader is dismissed only after the interstitial callback runs, so the
        // success message follows the ad.
        showAdInterstitial {
            dismissDialogLoader()
            showModalMessageSuccess()
        }
    }

    private fun loadBannerVideo() {
        val rewardedBannerTextView: TextView = dialogLayout.findViewById(R.id.text_rewarded)
        val textFormat = baseActivity.getString(R.string.ui_promo_rewarded_place_bet)
        // The rate is inserted with a percent sign; for example, a rate of 10 becomes "10%" in the
        // promo text.
        val text = String.format(textFormat, "${viewModel.configBonusRateRewarded}%")
        rewardedBannerTextView.text = text
        // Captured once here; onLoaded checks this value, so the banner stays hidden when the rate
        // is 0 or less.
        val configBonusRateRewarded = viewModel.configBonusRateRewarded

        setRewardedVideoListener(object : RewardedVideoListener {
            override fun onLoaded() {
                if (configBonusRateRewarded > 0) {
                    bannerVideo.visible()
                }
            }

            override fun onFailed() {
                bannerVideo.gone()
            }

            override fun onRewarded() {
                // After a reward the adapter gets the bonus rate currently held by the view model,
                // and the banner hides so it cannot be used again.
                confirmBetSimpleAdapter.setBonusRate(viewModel.bonusRate)
                bannerVideo.gone()
            }
        })
    }

    private fun isNotInitialized(): Boolean {
        // Checks the lateinit event field, which only setEvent assigns.
        return !::event.isInitialized
    }
}
