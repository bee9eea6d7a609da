/*
 * Lists the competitions of one event type, grouped by region in an expandable list inside the
 * explore tab. onCreate reads the event type from the fragment arguments. onViews requests that
 * type's competitions and builds the adapter. onResponse passes the reply to loadCompetitions,
 * which groups the competitions with clusterUpSorting, expands the groups and restores the earlier
 * scroll position. Tapping a competition opens its events and passes the current scroll state;
 * tapping the breadcrumb swaps the tab back to the event type list.
 */
package com.almetro.betsim.android.ui.fragments.main.explore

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
import com.almetro.betsim.android.data.network.models.betfair.EventType
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.ui.activities.main.ExploreActivity
import com.almetro.betsim.android.ui.adapters.CompetitionAdapter
import com.almetro.betsim.android.ui.fragments.main.ExploreBaseFragment
import com.almetro.betsim.android.ui.interfaces.OnClickCompetitionListener
import com.almetro.betsim.android.viewmodel.BetfairViewModel

@RequireViewModel(BetfairViewModel::class)
class ExploreCompetitionFragment : ExploreBaseFragment() {
    private lateinit var eventType: EventType
    private lateinit var adapterCompetitions: CompetitionAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stores this fragment's class name in a static field of ExploreActivity each time the
        // fragment is created.
        ExploreActivity.currentExploreFragment = this::class.java.name
        // The argument must be present, because casting a missing (null) value to the non-null
        // EventType throws.
        eventType = arguments?.getSerializable("eventType") as EventType
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_explore_competition, container, false)
    }

    override fun onViews() {
        showLoader()
        viewModel.requestGetCompetitions(eventType)

        // The breadcrumb shows the event type name, and onListener turns it into the back button.
        this.requireView().findViewById<TextView>(R.id.breadcrum)?.text = eventType.getName(baseActivity)
        adapterCompetitions = CompetitionAdapter(baseActivity)
        this.requireView().findViewById<ExpandableListView>(R.id.listview_competitions)?.setAdapter(adapterCompetitions)
    }

    override fun onListener() {
        this.requireView().findViewById<TextView>(R.id.breadcrum)?.setOnClickListener { back(baseActivity) }
        adapterCompetitions.setOnItemClickListener(object: OnClickCompetitionListener { override fun onClick(competition: Competition) {
            // The scroll position and the region's group index are read at tap time and passed
            // with the competition to loadFragmentEvents; the position falls back to 0 if the list
            // view is absent.
            val firstPosition = this@ExploreCompetitionFragment.requireView().findViewById<ExpandableListView>(R.id.listview_competitions)?.firstVisiblePosition ?: 0
            val indexGroup = this@ExploreCompetitionFragment.adapterCompetitions.getGroupPosition(competition.region)
            this@ExploreCompetitionFragment.loadFragmentEvents(this@ExploreCompetitionFragment.eventType, competition, itemPositionVisible = firstPosition, groupPositionVisible = indexGroup) }
        })
    }

    override fun onResponse() {
        viewModel.onResponseCompetitions {
            loadCompetitions(it)
        }
    }

    private fun loadCompetitions(competitions: List<Competition>) {
        if (competitions.isEmpty()) showLayoutNotData()
        else {
                // regions sets the group order, and itemsGroup maps each region to its
                // competitions.
                val (regions, itemsGroup) = clusterUpSorting(competitions)
                adapterCompetitions.setItems(regions, itemsGroup)

                // Runs after setItems, so the groups exist when they are expanded and scrolled.
                requireView().findViewById<ExpandableListView>(R.id.listview_competitions)?.let {
                    expandGroupInExpandableListView(it)
                    setItemPositionPreviousInListView(it)
                }
            hideLoader()
        }
    }

    // region Utils

    companion object {
        /**
         * Replaces whatever fills the explore tab container with a new ExploreEventTypeFragment;
         * the transaction is not added to the back stack.
         */
        fun back(activity: FragmentActivity) {
            activity.supportFragmentManager.beginTransaction().apply {
                // Arguments are enter, exit, popEnter and popExit, so the event type list slides
                // in from the left while this fragment leaves to the right.
                setCustomAnimations(R.anim.transition_slide_enter_from_left, R.anim.transition_slide_exit_to_right, R.anim.transition_slide_enter_from_right, R.anim.transition_slide_exit_to_left)
                replace(activity.findViewById<LinearLayout>(R.id.main_tabhost_tab_explore).id, ExploreEventTypeFragment())
            }.commit()
        }
    }

    // Groups competitions by region, "International" first
    private fun clusterUpSorting(competitions: List<Competition>): Pair<ArrayList<String>, HashMap<String, ArrayList<Competition>>> {
        // Example: Spain A, International B, Spain C and Italy D give regions International,
        // Spain, Italy, with International holding B, Spain holding A and C, and Italy holding D.
        val regions = ArrayList<String>()
        val items = HashMap<String, ArrayList<Competition>>()
        competitions.forEach {
            val region = it.region
            // The first pass takes only International competitions, so that region is regions[0]
            // whenever it occurs.
            if (region != "International") return@forEach
            if (regions.indexOf(region) < 0) regions.add(region)
            if (!items.containsKey(region)) items[region] = ArrayList()
            items[region]?.add(it)
        }
        // The second pass appends every other region in order of first appearance and adds each
        // competition once to its region's list, keeping the input order.
        competitions.forEach {
            val region = it.region
            if (it.region == "International") return@forEach
            if (regions.indexOf(region) < 0) regions.add(region)
            if (!items.containsKey(region)) items[region] = ArrayList()
            items[region]?.add(it)
        }
        return Pair(regions, items)
    }

    // endregion
}
