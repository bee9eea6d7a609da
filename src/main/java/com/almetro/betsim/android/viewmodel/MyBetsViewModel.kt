/*
 * Loads in-progress bets, resolved bets and a single event through the managers from
 * BaseViewModel, and writes each result into its own LiveData, or null when the load fails. Each
 * LiveData is then passed to the on extension together with the activity, a retry action and a
 * completion action. The completion action calls a handler that the screen sets through the
 * onResponse methods. A tutorial flag is kept as a tag on the user profile.
 */
package com.almetro.betsim.android.viewmodel

import androidx.lifecycle.MutableLiveData
import com.almetro.betsim.android.data.network.models.betfair.Bet
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.extensions.on
import com.almetro.betsim.android.lib.user.UserAccount
import com.almetro.betsim.android.ui.activities.ControllerApplicationActivity

class MyBetsViewModel(activity: ControllerApplicationActivity) : BaseViewModel(activity) {

    /**
     * This tag is what isShowedTutorial checks for and what completeTutorial adds.
     */
    private val tutorialTag = "MY_BETS_SHOW_CURRENT"

    /**
     * The onFailure and callbackFailure branches set these to null, so null here means the last
     * load failed.
     */
    private val liveDataInProgressBets = MutableLiveData<List<Bet>>()
    private val liveDataResolvedBets = MutableLiveData<List<Bet>>()
    private val liveDataEvent = MutableLiveData<Event>()

    /**
     * These start as empty lambdas, so a result that arrives before the screen sets a handler is
     * dropped.
     */
    private var onCallbackInProgressBets: (List<Bet>) -> Unit = {}
    private var onCallbackResolvedBets: (List<Bet>) -> Unit = {}
    private var onCallbackEvent: (Event) -> Unit = {}
    /**
     * Each request overwrites these, so they always repeat the arguments of the most recent call.
     */
    private var onTryAgainResolvedBets: () -> Unit = {}
    private var onTryAgainEvent: () -> Unit = {}

    /**
     * The manager request is started before the on call attaches the handlers for the LiveData.
     */
    fun requestGetBetsInProgress() {
        userBetManager.getBetsInProgress(
            onSuccess = {
                liveDataInProgressBets.value = it
            },
            onFailure = {
                liveDataInProgressBets.value = null
            }
        )

        // Retrying calls this method again, which sends a new request and calls on again.
        liveDataInProgressBets.on(
            activity,
            callbackTryAgain = {
                requestGetBetsInProgress()
            },
            onComplete = {
                onCallbackInProgressBets(it)
            }
        )
    }

    /**
     * The limit is passed straight to the manager; this method does not check it.
     */
    fun requestGetResolvedBets(limit: Int) {
        userBetManager.getResolvedBets(
            limit = limit,
            onSuccess = {
                liveDataResolvedBets.value = it
            },
            onFailure = {
                liveDataResolvedBets.value = null
            }
        )

        // The observer is added by the first call only, so its retry reads the latest limit here.
        onTryAgainResolvedBets = { requestGetResolvedBets(limit) }
        liveDataResolvedBets.on(
            activity,
            callbackTryAgain = {
                onTryAgainResolvedBets()
            },
            onComplete = {
                onCallbackResolvedBets(it)
            }
        )
    }

    /**
     * The activity is passed as owner, and the three ids are passed unchanged to pick the event
     * inside its event type and competition.
     */
    fun requestGetEvent(eventTypeId: Int, competitionId: Int, eventId: Int) {
        betfairManager.getEventWithCompetitionAndEventTypeLinked(
            owner = activity,
            eventTypeId = eventTypeId,
            competitionId = competitionId,
            eventId = eventId,
            callbackSuccess = {
                liveDataEvent.value = it
            },
            callbackFailure = {
                liveDataEvent.value = null
            }
        )

        // As above, a retry asks again for the latest event, not the first one.
        onTryAgainEvent = { requestGetEvent(eventTypeId, competitionId, eventId) }
        liveDataEvent.on(
            activity,
            callbackTryAgain = {
                onTryAgainEvent()
            },
            onComplete = {
                onCallbackEvent(it)
            }
        )
    }

    fun onResponseInProgressBets(onCallback: ((List<Bet>) -> Unit)) {
        onCallbackInProgressBets = onCallback
    }

    fun onResponseResolvedBets(onCallback: ((List<Bet>) -> Unit)) {
        onCallbackResolvedBets = onCallback
    }

    fun onResponseEvent(onCallback: ((Event) -> Unit)) {
        onCallbackEvent = onCallback
    }

    fun getCurrentUserProfile(): UserAccount {
        return userProfileManager.getCurrentUserAccount()
    }

    fun isShowedTutorial(): Boolean {
        return userProfileManager.isShowedTutorial(tutorialTag)
    }

    /**
     * The tag is added first and updateUserProfile runs afterwards, so the update happens once the
     * tag is already on the profile.
     */
    fun completeTutorial() {
        userProfileManager.addTutorialTag(tutorialTag)
        userProfileManager.updateUserProfile()
    }
}
