/*
 * Shows one betting event: header data, a list of markets whose selections go into a simple or
 * multiple bet pocket held by EventViewModel, and a live score panel. The BaseActivity hooks build
 * the adapter and snackbar in onInitialize, wire views and listeners, subscribe to view model
 * responses in onResponse, then request the background image and the markets. A market click goes
 * to the view model, and the view model's pocket-change callbacks then select or unselect the
 * adapter row and recount the confirmation snackbar. Live match updates come through a listener
 * that is registered on resume and removed on pause and destroy, and they drive a one-second clock
 * timer. An in-play notification closes betting and loads a native ad.
 */
package com.almetro.betsim.android.ui.activities.main

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Bet
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.Market
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.invisible
import com.almetro.betsim.android.extensions.showToast
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.tasks.LoadImageFromRefFirebaseTask
import com.almetro.betsim.android.lib.user.UserBetSelection
import com.almetro.betsim.android.ui.activities.BaseActivity
import com.almetro.betsim.android.ui.adapters.MarketsAdapter
import com.almetro.betsim.android.ui.dialogs.ConfirmSelectionBetMultipleFragmentDialog
import com.almetro.betsim.android.ui.dialogs.ConfirmSelectionBetSimpleFragmentDialog
import com.almetro.betsim.android.ui.helpers.Notify
import com.almetro.betsim.android.ui.interfaces.OnChangeMatchEventListener
import com.almetro.betsim.android.ui.interfaces.OnClickUserBetSelectionListener
import com.almetro.betsim.android.ui.listeners.TrackLiveMatchEventChanged
import com.almetro.betsim.android.ui.snackbars.ConfirmBetSelectionSnackBar
import com.almetro.betsim.android.ui.viewholders.NativeAdContentEventViewHolder
import com.almetro.betsim.android.viewmodel.EventViewModel

import kotlinx.android.synthetic.main.content_event.*

import java.util.Timer
import java.util.TimerTask

@RequireViewModel(EventViewModel::class)
class EventActivity : BaseActivity<EventViewModel>(R.layout.content_event) {

    /**
     * Created once and reused, so switchToInPlayMode can check and dismiss the same instance that
     * showConfirmSelectionBetSimpleDialog shows; the multiple dialog is instead built fresh on
     * each click.
     */
    private val confirmBetSimpleDialog = ConfirmSelectionBetSimpleFragmentDialog()
    private lateinit var adapterMarkets: MarketsAdapter
    private lateinit var confirmSnackBar: ConfirmBetSelectionSnackBar
    /**
     * Assigned only in onListeners, which is why removeTrackLive checks isInitialized before using
     * it.
     */
    private lateinit var trackLiveListener: TrackLiveMatchEventChanged
    /**
     * Null until the first live update; showOnLive cancels any previous timer before replacing it,
     * so this activity runs at most one clock.
     */
    private var timerEventLive: Timer? = null

    override fun onInitialize(): Boolean {
        if (!super.onInitialize()) return false

        // If the view model cannot read the event from the launching intent, the screen closes and
        // returns false, leaving adapterMarkets and confirmSnackBar unassigned.
        if (!viewModel.initialize(intent)) {
            showToast(R.string.msg_error_system_request)
            finish()
            return false
        }

        // The odds type is read from the current profile once, when the adapter is built.
        adapterMarkets = MarketsAdapter(this, viewModel.event, viewModel.getCurrentUserProfile().odds_type)
        confirmSnackBar = ConfirmBetSelectionSnackBar(this)

        return true
    }

    override fun onResume() {
        super.onResume()

        addTrackLive()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Only the simple pocket is cleared when the screen is destroyed; the multiple pocket is
        // left as it is.
        viewModel.clearUserBetSimpleInPocket()
        viewModel.onDestroy()

        removeTrackLive()
    }

    override fun onPause() {
        super.onPause()

        removeTrackLive()
        // The match update that addTrackLive brings on resume starts the live clock again.
        timerEventLive?.cancel()
    }

    override fun onViews() {
        // The list stays hidden until renderLockUserBetSelections calls hideProgressBar after the
        // bets in progress arrive.
        showProgressBar()
        // For an event already in play this switches straight to in-play mode, which hides the
        // list for good.
        renderEventData()
        renderEventDataInLive()
        // Syncs the snackbar switch and the adapter mode with the bet type stored in the view
        // model.
        renderConfirmSnackBar()

        recycler_markets.adapter = adapterMarkets
        recycler_markets.setHasFixedSize(true)
        recycler_markets.isNestedScrollingEnabled = false
        recycler_markets.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }

    override fun onListeners() {
        adapterMarkets.setOnClickItemListener(object : OnClickUserBetSelectionListener {
            // Clicks do not change the adapter directly; the view model decides, and the pocket
            // callbacks in onResponse update the row.
            override fun onSelect(userBet: UserBetSelection) = addUserBetSelection(userBet)
            override fun onUnselected(userBet: UserBetSelection) = removeUserBetSelection(userBet)
        })

        confirmSnackBar.setOnClickConfirmListener(View.OnClickListener {
            when (viewModel.isTypeBetMultipleMode()) {
                true -> showConfirmSelectionBetMultipleDialog()
                else -> showConfirmSelectionBetSimpleDialog()
            }
        })

        confirmSnackBar.setOnSwitchBetTypeListener(object : ConfirmBetSelectionSnackBar.OnSwitchBetTypeListener {
            // The view model mode is set first so that showResultConfirmSnackbar counts the pocket
            // of the new mode before the switch-to-simple prompt is checked.
            override fun onChange(isMultiple: Boolean) {
                viewModel.switchTypeBetMultiple(isMultiple)
                adapterMarkets.setIsModeBetMultiple(isMultiple)
                showResultConfirmSnackbar()
                showConfirmSwitchToTypeBetSimpleMode()
            }
        })

        // An added match and a changed match render the same way; a removed match restores the
        // team cards.
        trackLiveListener = TrackLiveMatchEventChanged(object : OnChangeMatchEventListener {
            override fun onChanged(match: Event.Match) {
                showOnLive(match)
            }

            override fun onRemoved() {
                hideOnLive()
            }

            override fun onAdded(match: Event.Match) {
                showOnLive(match)
            }
        })
    }

    override fun onResponse() {
        // Both lambdas are shared by the simple and multiple pocket callbacks: update the row,
        // then recount the snackbar.
        val selectBet: (UserBetSelection) -> Unit = { userBet ->
            adapterMarkets.selectBet(userBet)
            showResultConfirmSnackbar()
        }

        val unselectBet: (UserBetSelection) -> Unit = { userBet ->
            adapterMarkets.unselectBet(userBet)
            showResultConfirmSnackbar()
        }

        viewModel.onResponseInPlayEvent {
            showToast(R.string.msg_event_has_been_close)
            switchToInPlayMode()
        }
        viewModel.onResponseGetEventTypeBackgroundImageReference { loadBackgroundImageReference(it) }
        // Starts a chain: markets are loaded, then bets in progress are requested, then the rows
        // are locked and the progress bar is hidden.
        viewModel.onResponseGetMarkets { loadMarkets(it) }
        viewModel.onResponseGetBetsInProgressByCurrentEvent { renderLockUserBetSelections(it) }
        viewModel.onChangeBetSimpleAddedInPocket { selectBet(it) }
        viewModel.onChangeBetSimpleRemovedInPocket { unselectBet(it) }
        viewModel.onChangeBetMultipleAddedInPocket { selectBet(it) }
        viewModel.onChangeBetMultipleRemovedInPocket { unselectBet(it) }
        // Both rejections unselect the row the user tried to add and explain why in a toast.
        viewModel.onMaxLimitReachedInSelectionBetMultiple { onMaxLimitReachedInSelectionBetMultiple(it) }
        viewModel.onEventInsufficientBank { onEventInsufficientBank(it) }
    }

    override fun onRequestDispatches() {
        super.onRequestDispatches()

        viewModel.requestGetEventTypeBackgroundImageReference()
        // Bets in progress are not requested here because loadMarkets asks for them once the rows
        // exist.
        viewModel.requestGetMarkets()
    }

    private fun renderEventData() {
        event_competition_flag.setImageResource(viewModel.getCountryCompetitionFlag())
        event_competition_name.text = viewModel.getCompetitionName()
        event_icon_event_type.setImageResource(viewModel.getEventTypeIcon())
        team_name_home.text = viewModel.getHomeTeamName()
        team_away.text = viewModel.getAwayTeamName()

        // Events already in play skip the date fields; switchToInPlayMode shows the in-play header
        // instead.
        if (viewModel.isEventInPlay()) {
            switchToInPlayMode()
            return
        }

        event_content_date_in_play.gone()
        event_content_date.visible()
        event_date.text = viewModel.getDisplayEventDate()
        event_time.text = viewModel.getDisplayEventTime()
    }

    private fun renderEventDataInLive() {
        team_name_home_live.text = viewModel.getHomeTeamName()
        team_name_away_live.text = viewModel.getAwayTeamName()
    }

    private fun renderUserBetMultipleSelectionInProgress() {
        // Reapplies the multiple-bet selection the view model still holds for this event once the
        // rows exist; null means there is none.
        viewModel.getUserBetMultipleCurrentEvent()?.let {
            adapterMarkets.selectBet(it)
        }
    }

    private fun renderLockUserBetSelections(bets: List<Bet>) {
        // Bets already placed on this event become locked rows; this is the only place the
        // progress bar is hidden.
        bets.forEach { adapterMarkets.applyLocker(it.toUserBetSelection()) }

        hideProgressBar()
    }

    private fun addUserBetSelection(userBet: UserBetSelection) {
        when (viewModel.isTypeBetMultipleMode()) {
            true -> {
                viewModel.addUserBetSelectionMultipleInPocket(userBet)
            }
            else -> {
                viewModel.addUserBetSelectionSimpleInPocket(userBet)
            }
        }
    }

    private fun removeUserBetSelection(userBet: UserBetSelection) {
        when (viewModel.isTypeBetMultipleMode()) {
            true -> {
                viewModel.removeUserBetSelectionMultipleInPocket(viewModel.event, userBet)
            }
            else -> {
                viewModel.removeUserBetSelectionSimpleInPocket(userBet)
            }
        }
    }

    private fun loadBackgroundImageReference(imageReference: String) {
        LoadImageFromRefFirebaseTask(event_header_image, imageReference).execute()
    }

    private fun loadMarkets(markets: List<Market>) {
        // The adapter receives a sorted copy, ordered by Market's own comparison.
        adapterMarkets.setItems(markets.sorted())

        renderUserBetMultipleSelectionInProgress()
        viewModel.requestGetBetsInProgressByCurrentEvent()
    }

    private fun onMaxLimitReachedInSelectionBetMultiple(userBetSelection: UserBetSelection) {
        adapterMarkets.unselectBet(userBetSelection)

        showToast(R.string.msg_error_bet_multiple_selection_not_valid_max_reached)
    }

    private fun onEventInsufficientBank(userBetSelection: UserBetSelection) {
        adapterMarkets.unselectBet(userBetSelection)

        // The minimum bet amount from config fills the placeholder in the insufficient-bank
        // message.
        val message = String.format(getString(R.string.msg_error_bet_bank_available_insufficient), viewModel.getConfigBetAmountMin())

        showToast(message)
    }

    private fun showConfirmSelectionBetSimpleDialog() {
        // A copy is taken before the pocket is cleared below, so the dialog and the lockers still
        // receive the selections.
        val userBetSelections = viewModel.getUserBetSelectionSimpleInPocket().toList()

        with(confirmBetSimpleDialog) {
            setEvent(viewModel.event)
            setUserBetSelections(ArrayList(userBetSelections))

            // isAdded keeps the reused fragment from being shown twice and isFinishing blocks
            // showing it during teardown. Once shown, the pocket is emptied, rows are unselected
            // and the same selections are passed to applyLocker, as placed bets are.
            if (!isAdded && !isFinishing) {
                setCancelable(false)
                show(supportFragmentManager)
                viewModel.clearUserBetSimpleInPocket()
                adapterMarkets.unselectAll()
                confirmSnackBar.dismiss()
                userBetSelections.forEach { adapterMarkets.applyLocker(it) }
            }
        }
    }

    private fun showConfirmSelectionBetMultipleDialog() {
        val confirmBetMultipleDialog = ConfirmSelectionBetMultipleFragmentDialog()
        val userBetSelections = viewModel.getUserBetSelectionMultipleInPocket()

        with(confirmBetMultipleDialog) {
            setEvent(viewModel.event)
            setUserBetSelections(userBetSelections)
            setCallbackCancel { showModalConfirmCancelBetMultipleSelectionDialog() }
            // On confirm both pockets are emptied and the switch is turned off;
            // renderConfirmSnackBar then reapplies whatever mode the view model reports.
            setCallbackConfirm {
                with(viewModel) {
                    clearUserBetMultipleInPocket()
                    clearUserBetSimpleInPocket()
                }
                with(confirmSnackBar) { setSwitchBetType(false) }
                adapterMarkets.unselectAll()

                renderConfirmSnackBar()
            }

            if (!isAdded && !isFinishing) {
                setCancelable(false)
                show(supportFragmentManager)
                // Unlike the simple flow, the pocket is kept while the dialog is open; it is
                // cleared only through the confirm callback or the cancel path.
                confirmSnackBar.dismiss()
            }
        }
    }

    private fun showModalConfirmCancelBetMultipleSelectionDialog() {
        val callbackActionRemove: () -> Unit = {
            viewModel.clearUserBetMultipleInPocket()
            viewModel.clearUserBetSimpleInPocket()
            adapterMarkets.unselectAll()
        }

        val callbackActionKeep: () -> Unit = {
            showResultConfirmSnackbar()
        }

        // With two or more multiple selections the user chooses to keep or remove them, and keep
        // only brings the snackbar back; with 0 or 1 they are removed at once. For example, 3
        // selections open the modal, 1 is cleared silently.
        if (viewModel.getCountUserBetMultipleInPocket() >= 2) {
            Notify.modalConfirm(
                    this,
                    resources.getString(R.string.msg_modal_confirm_multibet_cancel_selections),
                    null,
                    R.string.ui_action_keep,
                    R.string.ui_action_remove,
                    callbackActionKeep,
                    callbackActionRemove
            )

            return
        }

        callbackActionRemove()
    }

    private fun renderConfirmSnackBar() {
        val isActive = viewModel.isTypeBetMultipleMode()

        with(confirmSnackBar) { setSwitchBetType(isActive) }
        adapterMarkets.setIsModeBetMultiple(isActive)

        showResultConfirmSnackbar()
    }

    private fun showConfirmSwitchToTypeBetSimpleMode() {
        val onConfirm: () -> Unit = {
            with(viewModel) {
                clearUserBetMultipleInPocket()
                clearUserBetSimpleInPocket()
            }
            with(confirmSnackBar) { setSwitchBetType(false) }
            adapterMarkets.unselectAll()
        }

        val onCancel: () -> Unit = {
            with(confirmSnackBar) { setSwitchBetType(true) }
        }

        // Runs only after the mode has become simple while more than one multiple selection
        // remains; for example, switching off with 2 selections asks, where Confirm clears both
        // pockets and Cancel turns the snackbar switch back on.
        if (!viewModel.isTypeBetMultipleMode() && viewModel.getCountUserBetMultipleInPocket() > 1) {
            Notify.modalConfirm(
                    this,
                    resources.getString(R.string.ui_label_warning),
                    resources.getString(R.string.msg_modal_confirm_multibet_switch_to_simple),
                    R.string.ui_action_confirm,
                    R.string.ui_action_cancel,
                    onConfirm,
                    onCancel)
        }
    }

    private fun showResultConfirmSnackbar() {
        val isBetMultipleMode = viewModel.isTypeBetMultipleMode()
        val isBetSimpleMode = !isBetMultipleMode
        // Counts only the pocket that belongs to the current mode.
        val countUserBetAddedInPocket = when (isBetSimpleMode) {
            true -> viewModel.getCountUserBetSimpleInPocket()
            else -> viewModel.getCountUserBetMultipleInPocket()
        }

        // Resets to the default state first so a special state from an earlier count does not
        // stay.
        with(confirmSnackBar) { showStateDefault() }

        when {
            // Multiple mode with one selection asks for another; simple mode with several shows
            // the forced state, so simple with 3 gives the forced state with a count of 3.
            isBetMultipleMode && countUserBetAddedInPocket == 1 -> with(confirmSnackBar) { showStateSelectAnotherBetMultiple() }
            isBetSimpleMode && countUserBetAddedInPocket > 1 -> with(confirmSnackBar) { showStateBetSimpleForced() }
        }

        // An empty pocket hides the snackbar and shows the banner; any count shows the snackbar
        // with that number and hides the banner.
        when (countUserBetAddedInPocket) {
            0 -> {
                confirmSnackBar.dismiss()
                showBanner()
            }
            else -> {
                with(confirmSnackBar) { renderDisplayCountBets(countUserBetAddedInPocket) }
                confirmSnackBar.show()
                hideBanner()
            }
        }
    }

    private fun showProgressBar() {
        progressbar_bet_simple.visible()
        recycler_markets.invisible()
    }

    private fun hideProgressBar() {
        progressbar_bet_simple.gone()
        // Markets appear only if the event is not in play, so a late response cannot reveal
        // betting after it has closed.
        recycler_markets.visible(!viewModel.isEventInPlay())
    }

    private fun switchToInPlayMode() {
        // Posted to the UI thread so callbacks arriving on other threads can call it.
        runOnUiThread {
            progressbar_bet_simple.gone()
            recycler_markets.gone()
            event_content_date.gone()
            event_content_date_in_play.visible()
            message_bets_closed.visible()
            when {
                // Because && binds tighter than ||, this dismisses when the dialog is added and
                // resumed, or when it is visible, and never for a fragment that was not shown.
                confirmBetSimpleDialog.isAdded && confirmBetSimpleDialog.isResumed || confirmBetSimpleDialog.isVisible -> confirmBetSimpleDialog.dismiss()
            }
            confirmSnackBar.dismiss()
            renderNativeAd()
        }
    }

    /**
     * OnLive.
     */

    private fun showOnLive(match: Event.Match) {
        event_content_live.visible()
        event_live.visible()
        card_team_away.gone()
        card_team_home.gone()
        text_vs.gone()
        // The clock appears only while match.inLive() holds; otherwise a placeholder of dashes is
        // shown.
        live_time.text = if (match.inLive()) {
            match.time.toString()
        } else {
            "------"
        }
        live_status.text = match.getDisplayStatus(this)
        live_score_home.text = match.scoreHome.toString()
        live_score_away.text = match.scoreAway.toString()
        if (timerEventLive != null) timerEventLive?.cancel()

        // Advance the live clock by one second every second.
        timerEventLive = Timer()
        // The first tick comes after 1000 ms and then repeats every 1000 ms on the Timer's own
        // thread, which is why the label update below is posted to the UI thread.
        timerEventLive?.schedule(object : TimerTask() {
            override fun run() {
                // A null time makes each tick do nothing, but the timer keeps running until it is
                // cancelled.
                if (match.time == null) return

                // The clock advances the match object's own time in place, so the next update from
                // the listener replaces it with a fresh value.
                match.time.addSecond(1)

                this@EventActivity.runOnUiThread {
                    live_time.text = if (match.inLive()) {
                        match.time.toString()
                    } else {
                        "----"
                    }
                }
            }
        }, 1000, 1000)
    }

    private fun hideOnLive() {
        // A cancelled Timer cannot be scheduled again, which is why showOnLive always creates a
        // new one.
        timerEventLive?.cancel()
        event_content_live.gone()
        event_live.gone()
        card_team_away.visible()
        card_team_home.visible()
        text_vs.visible()
    }

    private fun addTrackLive() {
        viewModel.addChildEventListenerInPlay(trackLiveListener)
    }

    private fun removeTrackLive() {
        // onDestroy can run after a failed onInitialize, before onListeners assigned the listener.
        if (::trackLiveListener.isInitialized) {
            viewModel.removeChildEventListenerInPlay(trackLiveListener)
        }
    }

    /**
     * Ad.
     */

    private fun renderNativeAd() {
        // The container is shown before the ad loads, so it is visible but empty until onAdLoaded
        // fills it.
        content_ad.visible()
        val nativeAd = NativeAd(this, "YOUR_FACEBOOK_NATIVE_AD_PLACEMENT_ID")
        val nativeAdListener = object : NativeAdListener {
            override fun onMediaDownloaded(ad: Ad) {

            }

            override fun onAdLoaded(ad: Ad) {
                content_ad.visibility = View.VISIBLE
                // Any earlier view binding is released and the container emptied, so a repeated
                // load replaces the ad view rather than adding a second one.
                nativeAd.unregisterView()
                val view = layoutInflater.inflate(R.layout.ad_native_content_event, content_ad, false)
                val holderAd = NativeAdContentEventViewHolder(view)
                content_ad.removeAllViews()
                content_ad.addView(holderAd.populate(ad as NativeAd))
            }

            override fun onAdClicked(ad: Ad) {

            }

            override fun onLoggingImpression(p0: Ad?) {
            }

            override fun onError(p0: Ad, p1: AdError) {

            }
        }

        nativeAd.setAdListener(nativeAdListener)
        nativeAd.loadAd()
    }
}
