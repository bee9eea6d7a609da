package com.almetro.betsim.android.viewmodel

import android.content.Intent
import android.os.Parcelable
import androidx.lifecycle.MutableLiveData
import com.almetro.betsim.android.data.network.models.betfair.Bet
import com.almetro.betsim.android.data.network.models.betfair.Competition
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.EventType
import com.almetro.betsim.android.data.network.models.betfair.Market
import com.almetro.betsim.android.extensions.on
import com.almetro.betsim.android.lib.user.UserBetSelection
import com.almetro.betsim.android.lib.utils.DateUtil
import com.almetro.betsim.android.ui.activities.ControllerApplicationActivity
import com.almetro.betsim.android.ui.listeners.TrackLiveMatchEventChanged
import java.util.Timer
import kotlin.concurrent.timerTask

class EventViewModel(activity: ControllerApplicationActivity) : BaseViewModel(activity) {

    /**
     * Declared as an object, so it is one instance per process: every EventViewModel shares it,
     * and it outlives the screen. That is how multiples chosen on other events are still present
     * here.
     */
    private object BettingPocket {

        private val simples: ArrayList<UserBetSelection> = arrayListOf()
        /**
         * Keyed by Event, so the pool holds at most one selection per event, and adding again for
         * the same event replaces it.
         */
        private val multiples: HashMap<Event, UserBetSelection> = hashMapOf()
        var isTypeBetMultipleMode = false

        fun addSimple(userBetSelection: UserBetSelection) {
            simples.add(userBetSelection)
        }

        fun removeSimple(userBetSelection: UserBetSelection) {
            simples.remove(userBetSelection)
        }

        fun getBetSimples() = simples

        fun addMultiple(event: Event, userBetSelection: UserBetSelection) {
            multiples[event] = userBetSelection
        }

        /**
         * The selection argument is not used; the entry is removed by event key alone.
         */
        fun removeMultiple(event: Event, userBetSelection: UserBetSelection) {
            multiples.remove(event)
        }

        fun getBetMultiples(): Map<Event, UserBetSelection> = multiples

        fun clearSimples() = simples.clear()
        fun clearMultiples() = multiples.clear()

    }

    /**
     * Assigned only in initialize. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var event: Event
        private set

    private val pocket = BettingPocket

    /**
     * Stopped either when the event goes in play or in onDestroy.
     */
    private var timerInPlay = Timer()
    /**
     * 30 seconds, used both as the first delay and as the period of the in-play check.
     */
    private val delayTimerInPlay = 30000L

    /** Configs */
    private var configAmountBetMin = (getConfig("bet_amount_min") as Number).toInt()

    /** LiveData Observations **/
    private val liveDataMarkets = MutableLiveData<List<Market>>()

    /** Implementations **/
    private var onCallbackGetEventTypeBackgroundImageReference: (reference: String) -> Unit = {}
    /**
     * Each callback defaults to a no-op, so anything fired before the UI registers a handler is
     * dropped.
     */
    private var onCallbackGetMarkets: (markets: List<Market>) -> Unit = {}
    private var onCallbackBetSimpleAddedInPocket: (UserBetSelection) -> Unit = {}
    private var onCallbackBetSimpleRemovedInPocket: (UserBetSelection) -> Unit = {}
    private var onCallbackBetMultipleAddedInPocket: (UserBetSelection) -> Unit = {}
    private var onCallbackBetMultipleRemovedInPocket: (UserBetSelection) -> Unit = {}
    private var onCallbackBetsInProgressByCurrentEvent: (bets: List<Bet>) -> Unit = {}
    private var onCallbackInPlayEvent: () -> Unit = {}
    private var onCallbackSelectionBetMultipleMaxLimitReached: (UserBetSelection) -> Unit = {}
    private var onCallbackInsufficientBank: (userBetSelection: UserBetSelection) -> Unit = {}

    private val eventType get() = event.eventType
    private val competition get() = event.competition

    /**
     * Looked up from the user account on every access, so bank checks see the current balance.
     */
    private val userBank get() = userProfileManager.getCurrentUserAccount().bank

    fun getCurrentUserProfile() = userProfileManager.getCurrentUserAccount()

    fun getConfigBetAmountMin() = configAmountBetMin

    fun getCountryCompetitionFlag() = competition.getResourceDrawableRegion(activity)

    fun getCompetitionName() = competition.getDisplayName(activity)

    fun getEventTypeIcon() = eventType.getIcon()

    fun getHomeTeamName() = event.getHomeTeam(activity)

    fun getAwayTeamName() = event.getAwayTeam(activity)

    /**
     * An event counts as in play when its status says so or when its start date has passed, even
     * if the status was never updated.
     */
    fun isEventInPlay() = event.status == Event.Status.IN_PLAY || event.date.beforeDate(DateUtil())

    fun getDisplayEventDate() = event.date.getDateFriendly(activity)

    fun getDisplayEventTime() = event.date.getTimeString()

    /**
     * The check compares the available bank with the configured minimum stake, not with a stake.
     * With a minimum of 5 and 3 available, only the insufficient-bank callback fires and nothing
     * is added.
     */
    fun addUserBetSelectionSimpleInPocket(userBetSelection: UserBetSelection) {
        if (userBank.totalAvailable < configAmountBetMin) {
            onCallbackInsufficientBank(userBetSelection)
            return
        }
        pocket.addSimple(userBetSelection)
        onCallbackBetSimpleAddedInPocket(userBetSelection)
    }

    fun removeUserBetSelectionSimpleInPocket(userBetSelection: UserBetSelection) {
        pocket.removeSimple(userBetSelection)
        onCallbackBetSimpleRemovedInPocket(userBetSelection)
    }

    /**
     * The limit counts events in the pool. With 15 entries, even replacing the current event's own
     * entry is refused.
     */
    fun addUserBetSelectionMultipleInPocket(userBetSelection: UserBetSelection) {
        if (getCountUserBetMultipleInPocket() >= 15) {
            onCallbackSelectionBetMultipleMaxLimitReached(userBetSelection)
            return
        }

        pocket.addMultiple(event, userBetSelection)
        onCallbackBetMultipleAddedInPocket(userBetSelection)
    }

    fun removeUserBetSelectionMultipleInPocket(event: Event, userBetSelection: UserBetSelection) {
        pocket.removeMultiple(event, userBetSelection)
        onCallbackBetMultipleRemovedInPocket(userBetSelection)
    }

    fun getUserBetSelectionSimpleInPocket() = pocket.getBetSimples()

    fun getUserBetSelectionMultipleInPocket() = pocket.getBetMultiples()

    fun getCountUserBetSimpleInPocket() = pocket.getBetSimples().size

    fun getCountUserBetMultipleInPocket() = pocket.getBetMultiples().size

    fun clearUserBetSimpleInPocket() = pocket.clearSimples()

    fun clearUserBetMultipleInPocket() = pocket.clearMultiples()

    /**
     * The mode flag is stored before either branch, so it changes even when the early return below
     * is taken.
     */
    fun switchTypeBetMultiple(isMultiple: Boolean) {
        val simples = pocket.getBetSimples()
        val multiples = pocket.getBetMultiples()
        pocket.isTypeBetMultipleMode = isMultiple
        // Entering multiple mode moves only the first single into the pool under the current event
        // and drops the rest. No added callback fires for this move.
        if (isMultiple) {
            if (simples.isNotEmpty())
                pocket.addMultiple(event, simples.first())
            pocket.clearSimples()

        } else {
            // With selections for two or more events, the pool is left as is when leaving multiple
            // mode.
            if (multiples.size > 1) return

            val userBetMultiple = multiples[event]
            if (userBetMultiple != null) {
                // This goes through the public add, so the bank check and the simple-added
                // callback apply. The multiple is removed directly, without the removed callback.
                addUserBetSelectionSimpleInPocket(userBetMultiple)
                pocket.removeMultiple(event, userBetMultiple)
            }
        }
    }

    fun isTypeBetMultipleMode() = pocket.isTypeBetMultipleMode

    fun hasEventUserBetMultipleInPocket() = pocket.getBetMultiples().containsKey(event)

    fun getUserBetMultipleCurrentEvent(): UserBetSelection? {
        val userBets = pocket.getBetMultiples()
        return userBets[event]
    }

    fun addChildEventListenerInPlay(trackLiveListener: TrackLiveMatchEventChanged) {
        betfairManager.addChildEventListenerInPlayEvents(event, trackLiveListener)
    }

    fun removeChildEventListenerInPlay(trackLiveListener: TrackLiveMatchEventChanged) {
        betfairManager.removeEventListenerInPlayEvents(event, trackLiveListener)
    }

    /**
     * Returns false when the eventType or competition extra is missing. The event extra is cast
     * without a null check. Both the pocket validation and the timer read event, so they must
     * follow its assignment.
     */
    fun initialize(intent: Intent): Boolean {
        val eventTypeSerializable = intent.getSerializableExtra("eventType")
            ?: return false

        val competitionSerializable = intent.getSerializableExtra("competition")
            ?: return false

        val eventParcelable = intent.getParcelableExtra<Parcelable>("event")
        event = eventParcelable as Event

        event.competition = competitionSerializable as Competition
        event.eventType = eventTypeSerializable as EventType

        validateUserBetMultipleInPocket()
        initializeTrackTimerInPlay()

        return true
    }

    fun requestGetEventTypeBackgroundImageReference() {
        betfairManager.getEventTypeImageReference(this.eventType.keyId, {
            onCallbackGetEventTypeBackgroundImageReference(it)
        })
    }

    /**
     * No markets are requested once the event is in play. On success the LiveData receives the
     * list and on failure null. The retry callback calls this method again, so the in-play check
     * is repeated.
     */
    fun requestGetMarkets() {
        if (isEventInPlay())
            return

        betfairManager.getMarkets(
            activity, eventType, competition, event,
            { liveDataMarkets.value = it },
            { liveDataMarkets.value = null }
        )

        liveDataMarkets.on(activity,
            callbackTryAgain = { requestGetMarkets() },
            onComplete = { onCallbackGetMarkets(it) })
    }

    fun requestGetBetsInProgressByCurrentEvent() {
        userBetManager.getBetsInProgressByEvent(event, {
            onCallbackBetsInProgressByCurrentEvent(it)
        })
    }

    fun onResponseGetEventTypeBackgroundImageReference(onCallback: (reference: String) -> Unit) {
        this.onCallbackGetEventTypeBackgroundImageReference = onCallback
    }

    fun onResponseGetMarkets(onCallback: (markets: List<Market>) -> Unit) {
        this.onCallbackGetMarkets = onCallback
    }

    fun onResponseGetBetsInProgressByCurrentEvent(callback: (List<Bet>) -> Unit) {
        onCallbackBetsInProgressByCurrentEvent = callback
    }

    fun onResponseInPlayEvent(callback: () -> Unit) {
        onCallbackInPlayEvent = callback
    }

    fun onChangeBetSimpleAddedInPocket(onCallback: (UserBetSelection) -> Unit) {
        this.onCallbackBetSimpleAddedInPocket = onCallback
    }

    fun onChangeBetSimpleRemovedInPocket(onCallback: (UserBetSelection) -> Unit) {
        this.onCallbackBetSimpleRemovedInPocket = onCallback
    }

    fun onChangeBetMultipleAddedInPocket(onCallback: (UserBetSelection) -> Unit) {
        this.onCallbackBetMultipleAddedInPocket = onCallback
    }

    fun onChangeBetMultipleRemovedInPocket(onCallback: (UserBetSelection) -> Unit) {
        this.onCallbackBetMultipleRemovedInPocket = onCallback
    }

    fun onMaxLimitReachedInSelectionBetMultiple(onCallback: (UserBetSelection) -> Unit) {
        this.onCallbackSelectionBetMultipleMaxLimitReached = onCallback
    }

    fun onEventInsufficientBank(onCallback: (userBetSelection: UserBetSelection) -> Unit) {
        this.onCallbackInsufficientBank = onCallback
    }

    /**
     * No timer is started for an event already in play. Otherwise, every 30 seconds it checks; on
     * the first positive check it stops the timer and fires the in-play callback once. The
     * callback runs on the Timer's own thread, not the main thread.
     */
    private fun initializeTrackTimerInPlay() {
        if (isEventInPlay()) return

        timerInPlay.schedule(timerTask {
            val isInPlay = isEventInPlay()
            if (isInPlay) {
                timerInPlay.cancel()
                timerInPlay.purge()
                onCallbackInPlayEvent()
            }
        }, delayTimerInPlay, delayTimerInPlay)

    }

    /**
     * Valida, ao cair na tela, se algum evento do bolão já passou e o remove.
     */
    private fun validateUserBetMultipleInPocket() {
        // The pocket's map is copied because removing from it while iterating it directly would
        // throw ConcurrentModificationException. The iterator's remove affects only the copy; the
        // pocket changes through removeUserBetSelectionMultipleInPocket.
        val bets = getUserBetSelectionMultipleInPocket().toMutableMap()
        val iterator = bets.iterator()

        while (iterator.hasNext()) {
            // This destructured event shadows the property, so the date check applies to each
            // pooled event, not the current one.
            val (event, userBetSelection) = iterator.next()
            if (event.date.isPast()) {
                iterator.remove()
                // Fires the multiple-removed callback. Since this runs during initialize, it fires
                // before the UI has registered a handler unless one was set earlier.
                removeUserBetSelectionMultipleInPocket(event, userBetSelection)
            }
        }
    }

    /**
     * Cancelling here ends the periodic check, so the in-play callback cannot fire after the
     * screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        timerInPlay.cancel()
        timerInPlay.purge()
    }

}
