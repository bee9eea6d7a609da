/*
 * Reads the sport and competition from its arguments and asks the view model for that
 * competition's events. When they arrive in onResponse, loadEvents builds the day groups. Each
 * event in play gets a live-match listener, kept in onTrackLiveEventListeners so that onPause can
 * unregister every one. onListener uses adapterEvents, so onViews must have set it first. The
 * breadcrumb and back() both return to the competitions with the same arguments.
 */
package com.almetro.betsim.android.ui.fragments.main.explore

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Competition
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.EventType
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.ui.activities.main.EventActivity
import com.almetro.betsim.android.ui.activities.main.ExploreActivity
import com.almetro.betsim.android.ui.adapters.EventAdapter
import com.almetro.betsim.android.ui.fragments.main.ExploreBaseFragment
import com.almetro.betsim.android.ui.interfaces.OnChangeMatchEventListener
import com.almetro.betsim.android.ui.interfaces.OnClickEventListener
import com.almetro.betsim.android.ui.listeners.TrackLiveMatchEventChanged
import com.almetro.betsim.android.viewmodel.BetfairViewModel

/**
 * A competition's events, grouped under "in play" and then by day. An event opens EventActivity,
 * and the scores of the events in play follow the live match.
 */
@RequireViewModel(BetfairViewModel::class)
class ExploreEventFragment : ExploreBaseFragment() {
    private lateinit var eventType: EventType
    private lateinit var competition: Competition
    private lateinit var adapterEvents: EventAdapter
    /**
     * Maps each event to the listener registered for it; keeping the instance lets removeListener
     * unregister exactly what was added.
     */
    private val onTrackLiveEventListeners: MutableMap<Event, TrackLiveMatchEventChanged> = linkedMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ExploreActivity.currentExploreFragment = this::class.java.name
        // Both arguments are required: a missing one gives null, and casting null to the non-null
        // type throws.
        eventType = arguments?.getSerializable("eventType") as EventType
        competition = arguments?.getSerializable("competition") as Competition
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_explore_event, container, false)
    }

    override fun onViews() {
        // Only a non-empty answer reaches hideLoader, at the end of loadEvents.
        showLoader()
        viewModel.requestGetEvents(eventType, competition)

        this.requireView().findViewById<TextView>(R.id.breadcrum)?.text = competition.getDisplayName(baseActivity)
        adapterEvents = EventAdapter(baseActivity)
        this.requireView().findViewById<ExpandableListView>(R.id.listview_events)?.setAdapter(adapterEvents)
    }

    override fun onListener() {
        // requireArguments carries eventType and competition back, so the competitions screen
        // reopens for the same sport.
        this.requireView().findViewById<TextView>(R.id.breadcrum)?.setOnClickListener { back(baseActivity, requireArguments()) }
        adapterEvents.setOnItemClickListener(object : OnClickEventListener {
            override fun onClick(event: Event) {
                // EventActivity receives the event together with the sport and competition it was
                // listed under.
                val intent = Intent(context, EventActivity::class.java).apply {
                    putExtra("event", event)
                    putExtra("eventType", eventType)
                    putExtra("competition", competition)
                }
                baseActivity.startActivity(intent)
            }
        })
    }

    override fun onResponse() {
        viewModel.onResponseEvents {
            loadEvents(it)
        }
    }

    override fun onPause() {
        super.onPause()
        removeListener()
    }

    private fun loadEvents(events: List<Event>) {
        // An empty answer returns before the adapter is filled or any live listener is added.
        if (events.isEmpty()) return showLayoutNotData()

        // The events come sorted by start, so the in-play group and the days keep that order.
        val groups = ArrayList<String>()
        // groups keeps each key in first-seen order while items collects the events under it; e.g.
        // [A in play, B today, C in play, D tomorrow] gives groups [in play, today, tomorrow],
        // with A and C in the first.
        val items = HashMap<String, ArrayList<Event>>()
        events.forEach {
            val group = if (it.status == Event.Status.IN_PLAY) R.string.ui_label_in_play.toString()
                        else it.date.getDateFriendly(baseActivity)
            if (!items.containsKey(group)) {
                groups.add(group)
                items[group] = ArrayList()
            }
            items[group]?.add(it)
        }
        adapterEvents.setItems(groups, items)

        // Every group is expanded, so all events show without tapping a header.
        requireView().findViewById<ExpandableListView>(R.id.listview_events)?.let { listView ->
            groups.indices.forEach { listView.expandGroup(it) }
        }
        // Only in-play events get a live listener, one per event.
        events.filter { it.status == Event.Status.IN_PLAY }.forEach { trackLive(it) }
        hideLoader()
    }

    /**
     * Follows the live match of an event in play, as InPlayEventsFragment does.
     */
    private fun trackLive(event: Event) {
        // Added and changed matches both refresh the event's score; a removed match drops the
        // event from the list.
        val onTrackLiveMatchEventChanged = TrackLiveMatchEventChanged(object : OnChangeMatchEventListener {
            override fun onAdded(match: Event.Match) {
                adapterEvents.updateMatchScore(event, match)
            }

            override fun onChanged(match: Event.Match) {
                adapterEvents.updateMatchScore(event, match)
            }

            override fun onRemoved() {
                adapterEvents.removeEvent(event)
            }
        })
        onTrackLiveEventListeners[event] = onTrackLiveMatchEventChanged
        viewModel.addChildEventListenerInPlayEvents(event, onTrackLiveMatchEventChanged)
    }

    private fun removeListener() {
        for ((event, onTrackLiveMatchEventChanged) in onTrackLiveEventListeners) {
            viewModel.removeEventListenerInPlayEvents(event, onTrackLiveMatchEventChanged)
        }
        // After clearing, a second pause has nothing left to unregister; listeners come back only
        // when loadEvents runs again.
        onTrackLiveEventListeners.clear()
    }

    companion object {
        /**
         * Goes back to the competitions of the same sport, sliding the way back.
         */
        fun back(activity: FragmentActivity, arguments: Bundle) {
            // Bundle(arguments) copies the bundle, so the new fragment gets its own instance with
            // the same keys.
            val fragment = ExploreCompetitionFragment().apply { this.arguments = Bundle(arguments) }
            activity.supportFragmentManager.beginTransaction().apply {
                setCustomAnimations(R.anim.transition_slide_enter_from_left, R.anim.transition_slide_exit_to_right, R.anim.transition_slide_enter_from_right, R.anim.transition_slide_exit_to_left)
                // The explore tab's container shows one fragment, so this one is swapped for the
                // competitions.
                replace(activity.findViewById<LinearLayout>(R.id.main_tabhost_tab_explore).id, fragment)
            }.commit()
        }
    }
}
