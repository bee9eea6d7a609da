/*
 * Lists the sports. onViews sends the request and sets the adapter, and the answer fills the list
 * through loadEventTypes. A tap hands the sport and the list's first visible row to
 * loadFragmentCompetitions. onListener uses adapterEventTypes, so onViews has to have set it
 * first.
 */
package com.almetro.betsim.android.ui.fragments.main.explore

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView

import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.EventType
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.ui.activities.main.ExploreActivity
import com.almetro.betsim.android.ui.adapters.EventTypeAdapter
import com.almetro.betsim.android.ui.fragments.main.ExploreBaseFragment
import com.almetro.betsim.android.ui.interfaces.OnClickEventTypeListener
import com.almetro.betsim.android.viewmodel.BetfairViewModel

/**
 * The top of the explore tab: the sports that have events. A sport opens its competitions.
 */
@RequireViewModel(BetfairViewModel::class)
class ExploreEventTypeFragment : ExploreBaseFragment() {
    private lateinit var adapterEventTypes: EventTypeAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ExploreActivity.currentExploreFragment = this::class.java.name
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_explore_event_type, container, false)
    }

    override fun onViews() {
        // Only a non-empty answer reaches hideLoader, at the end of loadEventTypes.
        showLoader()
        viewModel.requestGetEventTypes()

        adapterEventTypes = EventTypeAdapter(baseActivity)
        this.requireView().findViewById<ListView>(R.id.listview_event_types)?.adapter = adapterEventTypes
    }

    override fun onListener() {
        adapterEventTypes.setOnClickListener(object : OnClickEventTypeListener {
            override fun onClick(eventType: EventType) {
                // The first visible row is kept, so coming back shows the list where it was.
                val firstPosition = this@ExploreEventTypeFragment.requireView().findViewById<ListView>(R.id.listview_event_types)?.firstVisiblePosition ?: 0
                this@ExploreEventTypeFragment.loadFragmentCompetitions(eventType, firstPosition)
            }
        })
    }

    override fun onResponse() {
        viewModel.onResponseEventTypes {
            loadEventTypes(it)
        }
    }

    private fun loadEventTypes(eventTypes: List<EventType>) {
        // An empty list leaves the adapter as it was and shows the no-data layout instead.
        if (eventTypes.isEmpty()) return showLayoutNotData()

        adapterEventTypes.setItems(eventTypes)
        // The earlier position is restored after setItems, since the list needs its rows before a
        // saved row can be shown.
        requireView().findViewById<ListView>(R.id.listview_event_types)?.let {
            setItemPositionPreviousInListView(it)
        }
        hideLoader()
    }
}
