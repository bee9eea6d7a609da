package com.almetro.betsim.android.ui.fragments.main

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.TextView

import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.EventType
import com.almetro.betsim.android.extensions.sortBy
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.ui.activities.main.EventActivity
import com.almetro.betsim.android.ui.adapters.InPlayEventAdapter
import com.almetro.betsim.android.ui.fragments.BaseFragment
import com.almetro.betsim.android.ui.interfaces.OnChangeMatchEventListener
import com.almetro.betsim.android.ui.interfaces.OnClickEventListener
import com.almetro.betsim.android.ui.listeners.TrackLiveMatchEventChanged
import com.almetro.betsim.android.viewmodel.BetfairViewModel

/**
 * The main action of this view is to show all the events in play by combining
 * all the different sports and displaying them in a list.
 *
 * The steps of this view are:
 *
 * 1. Request all the events in play.
 *
 * 2. Track each event live by assigning a child event listener, stored in a map
 * <br><br>
 *
 * - Correct action:
 * ```
 * trackLive(Event)
 * ```
 *
 *
 * 3. Organize the events by sports to the Adapter of the [InPlayEventsFragment].
 * The events are stored in the [HashMap] by grouping the sports.
 *
 * 4. When the fragment is paused, detached or destroyed it is necessary to deactivate all the
 * listeners in the list of events.
 * ```
 * removeListener()
 * ```
 */
@RequireViewModel(BetfairViewModel::class)
class InPlayEventsFragment : BaseFragment<BetfairViewModel>() {
    /**
     * In Play Events Adapter
     */
    private lateinit var adapterEvents: InPlayEventAdapter
    /**
     * Child event listeners, each time an event starts being tracked its listener is stored
     * here.
     *
     * ```LinkedHashMap<Event, TrackLiveMatchEventChanged>```
     *
     * When the listeners are removed, each one is retrieved from here.
     */
    private val onTrackLiveEventListeners: MutableMap<Event, TrackLiveMatchEventChanged> = linkedMapOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_view_events_in_play, container, false)
    }

    override fun onViews() {
        showLoader()
        viewModel.requestGetInPlayEvents()
        adapterEvents = InPlayEventAdapter(baseActivity)
        requireView().findViewById<ExpandableListView>(R.id.listview_tab_events_in_play)?.let {
            it.setAdapter(adapterEvents)
        }
    }

    override fun onListener() {
        adapterEvents.setOnClickItemEventListener(object : OnClickEventListener {
            /**
             * The user has clicked on the Event item
             *
             * @param event Click event selected
             */
            override fun onClick(event: Event) {
                intentEventActivity(event)
            }
        })
    }

    override fun onResponse() {
        viewModel.onResponseEvents { loadEvents(it) }
    }

    /**
     * removeListener runs from each of onPause, onDetach and onDestroy. The map is never cleared,
     * so the same pairs go to removeEventListenerInPlayEvents on every call.
     */
    override fun onDestroy() {
        super.onDestroy()
        removeListener()
    }

    override fun onDetach() {
        super.onDetach()
        removeListener()
    }

    override fun onPause() {
        super.onPause()
        removeListener()
    }

    /**
     * Retrieve the list of events
     *
     * @param events Events
     */
    private fun loadEvents(events: List<Event>) {
        // The title is set before the empty check, so an empty list still shows the zero form of
        // the plural.
        setTitle(events.size)
        if (events.isEmpty()) {
            showLayoutNotData()
            return
        }

        clusterUpSorting(events).also {
            val (types: ArrayList<EventType>, items: HashMap<Int, ArrayList<Event>>) = it
            adapterEvents.setItems(types, items)
        }

        /** Expand the first child in the group */
        requireView().findViewById<ExpandableListView>(R.id.listview_tab_events_in_play)?.expandGroup(0)

        /**
         * Track live each EVENT added to the adapter to detect any change in the live match
         * this is especially useful to know the status of the match and the score, this is updated in
         * the adapter only if the data is available.
         *
         * @see Event
         */
        for (event in events) {
            // Each event gets its own listener, and it is registered only after loadEvents has
            // filled the adapter and the list.
            trackLive(event)
        }

        hideLoader()
    }

    /**
     * To organize events, group them first by sports
     *
     * @param events Events active list
     * @return Events grouped by Event Type, ```Pair<ArrayList<EventType>, HashMap<Int, ArrayList<Event>>```
     */
    @SuppressLint("UseSparseArrays")
    private fun clusterUpSorting(events: List<Event>): Pair<ArrayList<EventType>, HashMap<Int, ArrayList<Event>>> {
        // Events [football A, tennis B, football C] give types [football, tennis] and items
        // football id→[A, C], tennis id→[B]. The types are then sorted by id, but each bucket
        // keeps the order the events came in.
        val types = arrayListOf<EventType>()
        val items = hashMapOf<Int, ArrayList<Event>>()
        val eventTypeIdsVisibles = arrayListOf<Int>()

        for (event in events) {
            // Reading eventType throws if an event has no type. The id list makes each type go into
            // types only once, in first-seen order.
            if (eventTypeIdsVisibles.indexOf(event.eventType.id) < 0) {
                types.add(event.eventType)
                eventTypeIdsVisibles.add(event.eventType.id)
            }

            if (!items.containsKey(event.eventType.id)) {
                items[event.eventType.id] = arrayListOf()
            }

            items[event.eventType.id]?.add(event)
        }

        /**
         * Sort the list of event types by their ID number,
         * this is important so that the adapter does not lose the order of
         * displays the FOOTBALL immediately then the BASKETBALL etc.
         */
        return Pair<ArrayList<EventType>, HashMap<Int, ArrayList<Event>>>(
            ArrayList(types.sortBy(EventType.SortBy.ID)), items)
    }

    private fun setTitle(countEvents: Int) {
        requireView().findViewById<TextView>(R.id.title_inplay_events)?.let {
            // countEvents is passed twice: once to pick the plural form and once as the format
            // argument.
            it.text = baseActivity.resources.getQuantityString(R.plurals.ui_msg_events_in_play,
                countEvents, countEvents)
        }
    }

    fun intentEventActivity(event: Event) {
        val intent = Intent(context, EventActivity::class.java).apply {
            putExtra("event", event);
            putExtra("eventType", event.eventType);
            putExtra("competition", event.competition);
        }

        baseActivity.startActivity(intent)
    }

    /**
     * Starts listening for live events
     *
     * @param event Event seleccionado
     */
    private fun trackLive(event: Event) {
        // The callbacks capture this event, so updates and removals always target its row in the
        // adapter.
        val onTrackLiveMatchEventChanged = TrackLiveMatchEventChanged(object : OnChangeMatchEventListener {
            private fun updateScoreEvent(match: Event.Match) {
                adapterEvents.updateMatchScore(event, match)
            }

            override fun onAdded(match: Event.Match) {
                updateScoreEvent(match)
            }

            override fun onChanged(match: Event.Match) {
                updateScoreEvent(match)
            }

            // Removing the event from the adapter does not remove its entry from
            // onTrackLiveEventListeners.
            override fun onRemoved() {
                adapterEvents.removeEvent(event)
            }
        })

        // The listener is kept by event so removeListener can later pass the same instance to
        // removeEventListenerInPlayEvents.
        onTrackLiveEventListeners[event] = onTrackLiveMatchEventChanged
        viewModel.addChildEventListenerInPlayEvents(event, onTrackLiveMatchEventChanged)
    }

    private fun removeListener() {
        for ((event, onTrackLiveMatchEventChanged) in onTrackLiveEventListeners) {
            viewModel.removeEventListenerInPlayEvents(event, onTrackLiveMatchEventChanged)
        }
    }
}
