package com.almetro.betsim.android.ui.fragments.main

import android.os.Bundle
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.ListView

import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.indicators.ScrollSelectionIndicator
import com.almetro.betsim.android.data.network.models.betfair.Competition
import com.almetro.betsim.android.data.network.models.betfair.EventType
import com.almetro.betsim.android.ui.fragments.BaseFragment
import com.almetro.betsim.android.ui.fragments.main.explore.ExploreCompetitionFragment
import com.almetro.betsim.android.ui.fragments.main.explore.ExploreEventFragment
import com.almetro.betsim.android.viewmodel.BetfairViewModel

/**
 * Fragment common between the main explore fragments
 *
 * @constructor Create empty Explore base fragment
 */
abstract class ExploreBaseFragment : BaseFragment<BetfairViewModel>() {
    /**
     * Redirects the user to the [ExploreCompetitionFragment] fragment
     *
     * @param eventType Selected event type
     */
    protected fun loadFragmentCompetitions(eventType: EventType, itemPositionVisible: Int) {
        val fragment = ExploreCompetitionFragment()
        val fragmentManager = baseActivity.supportFragmentManager
        val transaction = fragmentManager.beginTransaction()

        val bundle = Bundle().apply {
            putSerializable("eventType", eventType);
        }

        fragment.arguments = bundle
        if (fragment.isAdded) {
            return
        }

        /** Set the item position previous */
        setListViewItemPositionPrevious(itemPositionVisible)

        // The scroll position is stored before this block, so it stays in ScrollSelectionIndicator
        // even if the transaction fails here.
        try {
            transaction.setCustomAnimations(
                R.anim.transition_slide_enter_from_right, R.anim.transition_slide_exit_to_left,
                R.anim.transition_slide_enter_from_left, R.anim.transition_slide_exit_to_right)

            // A missing container makes !! throw, which is caught below and shown as a toast.
            baseActivity.findViewById<LinearLayout>(R.id.main_tabhost_tab_explore)!!.let {
                transaction.replace(it.id, fragment).commit()
            }
        } catch (exception: Exception) {
            showToast(R.string.msg_error_system_request)
        }
    }

    /**
     * Redirects the user to the [ExploreEventFragment] fragment
     *
     * @param eventType Selected event type
     * @param competition Selected competition
     */
    protected fun loadFragmentEvents(
        eventType: EventType, competition: Competition, itemPositionVisible: Int, groupPositionVisible: Int
    ) {
        val fragment = ExploreEventFragment()
        // activity!! throws if the fragment is no longer attached to an activity.
        val transaction = activity!!.supportFragmentManager.beginTransaction()

        val bundle = Bundle().apply {
            putSerializable("eventType", eventType);
            putSerializable("competition", competition);
        }

        fragment.arguments = bundle
        if (fragment.isAdded) {
            return
        }

        /** Set the item position previous */
        setListViewItemPositionPrevious(itemPositionVisible, groupPositionVisible)

        // This transaction has no try/catch, so a missing container or a failed commit reaches the
        // caller.
        transaction.setCustomAnimations(
            R.anim.transition_slide_enter_from_right,
            R.anim.transition_slide_exit_to_left, R.anim.transition_slide_enter_from_left,
            R.anim.transition_slide_exit_to_right)
        baseActivity.findViewById<LinearLayout>(R.id.main_tabhost_tab_explore)!!.let {
            transaction.replace(it.id, fragment).commit()
        }
    }

    /**
     * Set the latest change position in the list
     *
     * @param itemPosition Selection position
     * @param groupPosition Visible group position
     */
    protected fun setListViewItemPositionPrevious(itemPosition: Int, groupPosition: Int = 0) {
        /** Get the latest position of the Event Type items
         * of the list to know where the latest position was selected */
        ScrollSelectionIndicator.itemPositionPrevious = itemPosition
        // These are shared global values, so the last explore fragment to call this wins. Calls
        // without a group, such as loadFragmentCompetitions, reset the group to 0.
        ScrollSelectionIndicator.groupPositionVisible = groupPosition
    }

    /**
     * Set the latest position in the list
     *
     * @param listView List view
     */
    protected fun setItemPositionPreviousInListView(listView: ListView) {
        /** When the view fragment is loaded I make a SELECTION to the position of
         * the previous selected item in the list. */
        if (ScrollSelectionIndicator.itemPositionPrevious == 0) {
            // 0 counts as "nothing saved". Skipping it leaves the list at its default top
            // position, which is the same place.
            return
        }

        listView.setSelection(ScrollSelectionIndicator.itemPositionPrevious)
    }

    /**
     * Open the selected group
     *
     * @param listView List view
     */
    protected fun expandGroupInExpandableListView(listView: ExpandableListView?) {
        // A null listView does nothing. The stored group must be a valid index for the list's
        // adapter.
        listView?.expandGroup(ScrollSelectionIndicator.groupPositionVisible)
    }
}
