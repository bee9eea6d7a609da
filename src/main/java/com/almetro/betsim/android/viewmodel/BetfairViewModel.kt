/*
 * Fetches Betfair listings (event types, competitions, events) through betfairManager and hands
 * them to screen callbacks. Each request method starts a manager fetch whose success lambda stores
 * the list in a LiveData and whose failure lambda stores null. It then calls `on` with the
 * activity, a lambda that repeats the same request, and a lambda that forwards the value to the
 * stored callback. The callbacks are set through the onResponse methods and start as no-ops, so
 * results that arrive before one is registered are not passed on. All three event requests share
 * one LiveData and one callback.
 */
package com.almetro.betsim.android.viewmodel

import androidx.lifecycle.MutableLiveData

import com.google.firebase.database.ChildEventListener
import com.almetro.betsim.android.data.network.models.betfair.Competition
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.EventType
import com.almetro.betsim.android.extensions.on
import com.almetro.betsim.android.ui.activities.ControllerApplicationActivity

class BetfairViewModel(activity: ControllerApplicationActivity) : BaseViewModel(activity) {
    private val liveDataEventTypes = MutableLiveData<List<EventType>>()
    private val liveDataCompetitions = MutableLiveData<List<Competition>>()
    /**
     * Shared by the competition, upcoming and in-play requests, so the latest of these results is
     * what reaches onCallbackEvents.
     */
    private val liveDataEvents = MutableLiveData<List<Event>>()

    /**
     * An empty default keeps invoke from failing when no handler has been registered; each
     * onResponse call replaces the previous handler.
     */
    private var onCallbackEventTypes: (List<EventType>) -> Unit = { }
    private var onCallbackCompetitions: (List<Competition>) -> Unit = { }
    private var onCallbackEvents: (List<Event>) -> Unit = { }

    fun requestGetEventTypes() {
        betfairManager.getEventTypes(activity, {
            liveDataEventTypes.value = it
        }, {
            // A failed fetch is signalled by a null value rather than an empty list.
            liveDataEventTypes.value = null
        })

        liveDataEventTypes.on(activity, {
            requestGetEventTypes()
        }) {
            onCallbackEventTypes.invoke(it)
        }
    }

    fun requestGetCompetitions(eventType: EventType) {
        betfairManager.getCompetitions(activity, eventType, {
            liveDataCompetitions.value = it
        }, {
            liveDataCompetitions.value = null
        })

        liveDataCompetitions.on(activity, {
            requestGetCompetitions(eventType)
        }) {
            onCallbackCompetitions.invoke(it)
        }
    }

    fun requestGetEvents(eventType: EventType, competition: Competition) {
        betfairManager.getEvents(activity, eventType, competition, {
            liveDataEvents.value = it
        }, {
            liveDataEvents.value = null
        })

        // The repeat lambda captures eventType and competition, so it asks again with the same
        // filter.
        liveDataEvents.on(activity, {
            requestGetEvents(eventType, competition)
        }) {
            onCallbackEvents.invoke(it)
        }
    }

    fun requestGetUpcomingEvents() {
        betfairManager.getEventsUpcoming(activity, {
            liveDataEvents.value = it
        }, {
            liveDataEvents.value = null
        })

        liveDataEvents.on(activity, {
            requestGetUpcomingEvents()
        }) {
            onCallbackEvents.invoke(it)
        }
    }

    fun requestGetInPlayEvents() {
        betfairManager.getEventsInPlay(activity, {
            liveDataEvents.value = it
        }, {
            liveDataEvents.value = null
        })

        liveDataEvents.on(activity, {
            requestGetInPlayEvents()
        }) {
            onCallbackEvents.invoke(it)
        }
    }

    fun onResponseEventTypes(onCallback: (List<EventType>) -> Unit) {
        onCallbackEventTypes = onCallback
    }

    fun onResponseCompetitions(onCallback: (List<Competition>) -> Unit) {
        onCallbackCompetitions = onCallback
    }

    fun onResponseEvents(onCallback: (List<Event>) -> Unit) {
        onCallbackEvents = onCallback
    }

    /**
     * This and the removal below delegate to the manager; pass the same event and listener
     * instance to remove a registration.
     */
    fun addChildEventListenerInPlayEvents(event: Event, childEventListener: ChildEventListener) {
        betfairManager.addChildEventListenerInPlayEvents(event, childEventListener)
    }

    fun removeEventListenerInPlayEvents(event: Event, childEventListener: ChildEventListener) {
        betfairManager.removeEventListenerInPlayEvents(event, childEventListener)
    }
}
