package com.almetro.betsim.android.viewmodel.fragment

import androidx.lifecycle.MutableLiveData

import com.almetro.betsim.android.data.network.models.betfair.Bet
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.extensions.on
import com.almetro.betsim.android.lib.config.data.Odds
import com.almetro.betsim.android.ui.activities.ControllerApplicationActivity
import com.almetro.betsim.android.viewmodel.BaseViewModel

class BetMultipleSelectionsFragmentViewModel(activity: ControllerApplicationActivity) : BaseViewModel(activity) {

    private val liveDataSelectionBets : MutableLiveData<List<Bet>> = MutableLiveData()
    private val liveDataEvent : MutableLiveData<Event> = MutableLiveData()

    private var onCallbackBets : (List<Bet>) -> Unit = {}
    private var onCallbackEvent : (Event) -> Unit = {}

    fun getUserOddsType(): Odds.Type {
        return userProfileManager.getCurrentUserAccount().odds_type
    }

    fun requestGetSelectionBets(refMultiple: String) {
        userBetManager.getBetsByReferenceMultiple(
                refMultiple,
                onSuccess = { liveDataSelectionBets.value = it },
                onFailure = { liveDataSelectionBets.value = null })

        // Runs right after the request is issued, not in onSuccess. callbackTryAgain repeats the same
        // request with the same reference. onComplete reads onCallbackBets only when it fires, so
        // a callback registered after this call still gets the bets.
        liveDataSelectionBets
                .on(activity,
                        callbackTryAgain = { requestGetSelectionBets(refMultiple) },
                        onComplete = { onCallbackBets(it) })
    }

    fun requestGetEvent(eventTypeId: Int, competitionId: Int, eventId: Int) {
        betfairManager.getEventWithCompetitionAndEventTypeLinked(
                activity,
                eventTypeId,
                competitionId,
                eventId,
                callbackSuccess = { liveDataEvent.value = it },
                callbackFailure = { liveDataEvent.value = null })

        // Same pattern as the bets. callbackTryAgain reissues the request with identical ids, and
        // onCallbackEvent is looked up only when a value arrives.
        liveDataEvent
                .on(activity,
                        callbackTryAgain = {
                            requestGetEvent(eventTypeId, competitionId, eventId)
                        },
                        onComplete = { liveEvent ->
                            onCallbackEvent(liveEvent)
                        })
    }

    fun onResponseGetSelectionBets(onCallback: (List<Bet>) -> Unit) {
        onCallbackBets = onCallback
    }

    fun onResponseEvent(onCallback: (Event) -> Unit) {
        onCallbackEvent = onCallback
    }
}
