/*
 * Holds the state of a bet confirmation dialog: simple selections for the single `event` and
 * multiple selections keyed by event, each handed to the transaction manager when placed, with the
 * outcome reported through the registered Boolean callbacks. initializeViewModel must run first to
 * load the bonus rate and start a 30-second timer that drops multiple selections whose event date
 * has passed. onDestroy stops that timer. `event` is lateinit and must be assigned before
 * createTaskBetSimplePlace or isEventInPlay are called.
 */
package com.almetro.betsim.android.viewmodel.dialog

import com.almetro.betsim.android.Betsim
import com.almetro.betsim.android.data.network.models.betfair.Bet
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.lib.config.data.InputType
import com.almetro.betsim.android.lib.config.data.Odds
import com.almetro.betsim.android.lib.user.Bank
import com.almetro.betsim.android.lib.user.UserBetSelection
import com.almetro.betsim.android.lib.utils.DateUtil
import com.almetro.betsim.android.ui.activities.ControllerApplicationActivity
import com.almetro.betsim.android.viewmodel.BaseViewModel
import java.util.Timer
import java.util.TimerTask

class ConfirmSelectionBetDialogFragmentViewModel(activity: ControllerApplicationActivity) : BaseViewModel(activity) {
    lateinit var event: Event
    /**
     * These getters read the current account on every access, so they follow account changes
     * instead of keeping a copy.
     */
    val userBank: Bank get() = userProfileManager.getCurrentUserAccount().bank
    val oddsType: Odds.Type get() = userProfileManager.getCurrentUserAccount().odds_type
    val inputType: InputType.Option get() = userProfileManager.getCurrentUserAccount().settings.inputType
    /**
     * The config value is cast to Number before conversion, so an absent or non-numeric value
     * throws here.
     */
    val configMinAmountBet: Long get() = (Betsim.app.getConfig("bet_amount_min") as Number).toLong()
    val configBonusRateRewarded: Int get() = (Betsim.app.getConfig("bonus_rate_rewarded") as Number).toInt()
    val configMaxAmountBet: Long get() = 99999999
    /**
     * Stays 0 until initializeViewModel loads the account's current rate; afterwards only
     * addBonusRate changes it, with no bounds applied.
     */
    var bonusRate: Int = 0
    private set

    var userBetSimpleSelections = ArrayList<UserBetSelection>()
    /**
     * Keyed by event, so each event holds at most one selection; LinkedHashMap keeps the order in
     * which they were added.
     */
    var userBetMultipleSelections: MutableMap<Event, UserBetSelection> = LinkedHashMap()

    /**
     * A var because a cancelled java.util.Timer cannot schedule again, so initializeViewModel
     * builds a fresh one.
     */
    private var timerTrack = Timer()
    /**
     * 30 000 ms is both the delay before the first check and the period between checks.
     */
    private val delayTimerTrack: Long = 30000L

    private var onCallbackPlaceBetSimpleComplete: ((Boolean) -> Unit) = {}
    private var onCallbackPlaceBetMultipleComplete: ((Boolean) -> Unit) = {}
    private var onCallbackUserBetMultipleSelectionRemoved: ((Event, UserBetSelection) -> Unit) = {_,_ -> }

    fun initializeViewModel() {
        bonusRate = userProfileManager.getCurrentUserAccount().bonus_rate.current
        timerTrack = Timer()
        initTimerTrackUserBetMultipleSelection()
    }

    fun addBonusRate (value: Int) { bonusRate += value }

    fun createTaskBetSimplePlace () {
        // Without competition and event type there is nothing to send, so failure is reported at
        // once.
        if (!event.isInitializedCompetitionAndEventType()) {
            onCallbackPlaceBetSimpleComplete(false)
            return
        }

        transactionManager.createTaskBetSimplePlace (
            userBetSelections = userBetSimpleSelections,
            event = event,
            competition = event.competition,
            eventType = event.eventType,
            bonusRate = bonusRate,
            onSuccess = { onCallbackPlaceBetSimpleComplete(true) },
            onFailure = { onCallbackPlaceBetSimpleComplete(false) })
    }

    fun createTaskBetMultiplePlace (betValue: Long) {
        transactionManager.createTaskBetMultiplePlace(
            betMultiple = Bet.Multiple(null,
                getTotalFeeBetMultipleSelection(),
                betValue,
                getCountUserBetMultipleSelections(),
                bonusRate),
            userBetSelections = userBetMultipleSelections,
            onSuccess = { onCallbackPlaceBetMultipleComplete(true) },
            onFailure = { onCallbackPlaceBetMultipleComplete(false) })
    }

    fun onResponsePlaceBetSimpleComplete (callback: (Boolean) -> Unit) {this.onCallbackPlaceBetSimpleComplete = callback}
    fun onResponsePlaceBetMultipleComplete (callback: (Boolean) -> Unit) {this.onCallbackPlaceBetMultipleComplete = callback}
    fun onResponseUserBetMultipleSelectionRemoved (callback: (Event, UserBetSelection) -> Unit) {this.onCallbackUserBetMultipleSelectionRemoved = callback}
    fun getCountUserBetSimpleSelections(): Int { return userBetSimpleSelections.size }
    fun removeUserBetSimpleSelection(item: UserBetSelection) { userBetSimpleSelections.remove(item) }
    fun getCountUserBetMultipleSelections(): Int { return userBetMultipleSelections.size }

    /**
     * Only the event key is used to remove; the item is just passed on to the callback.
     */
    fun removeUserBetMultipleSelection(event: Event, item: UserBetSelection) {
        userBetMultipleSelections.remove(event)
        onCallbackUserBetMultipleSelectionRemoved(event, item)
    }

    fun isEventInPlay (): Boolean {
        val dateCurrentTime = DateUtil().getTimeStamp()
        // Strictly later than the event's start counts as in play; at exactly the start time this
        // returns false.
        return dateCurrentTime > event.date.getTimeStamp()
    }

    fun getTotalFeeBetMultipleSelection (): Double {
        // Starts at 1.0, so an empty map gives 1.0; fees 2.0 and 1.5 give 3.0.
        var feeTotal = 1.0
        for ((_, selection) in userBetMultipleSelections) {
            feeTotal *= selection.selection.fee
        }
        return feeTotal
    }

    fun getDisplayTotalFeeBetMultipleSelection (): String = Odds.getTypeDisplayFormat(getTotalFeeBetMultipleSelection(), oddsType)

    //timertrack
    private fun initTimerTrackUserBetMultipleSelection () {
        // Runs once immediately, because the timer's first run only comes after the full delay.
        checkUserBetMultipleSelectionDate()
        // The task runs on the Timer's own thread and hands the check to the main thread, so
        // removals and the removal callback happen there, with the UI's own changes.
        timerTrack.schedule(object : TimerTask() {
            override fun run() {
                activity.runOnUiThread { checkUserBetMultipleSelectionDate() }
            }
        }, delayTimerTrack, delayTimerTrack)
    }

    private fun checkUserBetMultipleSelectionDate() {
        // Iterating a copy lets removeUserBetMultipleSelection remove from the real map without a
        // ConcurrentModificationException.
        val iterator = userBetMultipleSelections.toMutableMap().iterator()
        while (iterator.hasNext()) {
            val userBetMultipleSelection = iterator.next()
            val event = userBetMultipleSelection.key

            event.date.isPast().let { isPast ->
                if (isPast) {
                    iterator.remove()
                    // Each expired event fires the removal callback once.
                    removeUserBetMultipleSelection(event, userBetMultipleSelection.value)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancel stops further runs and purge drops the cancelled task from the timer's queue.
        timerTrack.cancel()
        timerTrack.purge()
    }
}
