/*
 * Shows the user's multiple bets in a list and opens a multiple's selections screen when one is
 * tapped. onViews builds the adapter with the user's odds type, attaches it and makes the first
 * request. onListener then wires item clicks and a scroll listener that asks the view model for
 * more bets unless a load is already running. onResponse feeds each result into the same adapter.
 * onViews must run before onListener, which reads the lateinit adapter, and the scroll listener is
 * kept in a field so onStop can detach it.
 */
package com.almetro.betsim.android.ui.fragments.bets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.ListView

import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Bet
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.ui.adapters.BetMultipleAdapter
import com.almetro.betsim.android.ui.fragments.BaseFragment
import com.almetro.betsim.android.ui.interfaces.OnClickBetMultipleListener
import com.almetro.betsim.android.viewmodel.fragment.UserBetsMultipleFragmentViewModel

@RequireViewModel(UserBetsMultipleFragmentViewModel::class)
class UserBetsMultipleFragment : BaseFragment<UserBetsMultipleFragmentViewModel>() {
    /**
     * Set in onViews; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var betMultipleAdapter: BetMultipleAdapter
    /**
     * Holds the listener most recently added in onListener, so onStop removes that same instance.
     */
    private var onScrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bets_multiple, container, false)
    }

    override fun onViews() {
        betMultipleAdapter = BetMultipleAdapter(baseActivity, viewModel.getUserOddsType())
        requireView().findViewById<ListView>(R.id.listview_mybets_bet_multiple)?.adapter = betMultipleAdapter
        showLoader()
        viewModel.requestGetBetsMultiple()
    }

    override fun onListener() {
        betMultipleAdapter.setOnClickItemListener(object: OnClickBetMultipleListener {
            /**
             * The user has clicked on the Bet Multiple item
             *
             * @param bet Click bet
             */
            override fun onClick(bet: Bet.Multiple) {
                loadSelectionBetMultipleFragment(bet)
            }
        })

        requireView().findViewById<ListView>(R.id.listview_mybets_bet_multiple)?.let { listView ->
            // Requests the next page when the list is scrolled close to its end
            listView.viewTreeObserver?.addOnScrollChangedListener(ViewTreeObserver.OnScrollChangedListener {
                // An empty adapter skips the check, so no further request fires before the first
                // response has filled the list.
                val size = betMultipleAdapter.count
                if (size > 0) {
                    var scrollPosition = 0
                    requireView().findViewById<ListView>(R.id.listview_mybets_bet_multiple)?.let {
                        // Stays 0 when the list view is not found, which never passes the
                        // threshold check for a list of two or more rows.
                        scrollPosition = it.lastVisiblePosition
                    }

                    // With 20 items loadMoreThreshold is 18, so loading starts only once the last row (index
                    // 19) is visible.
                    val loadMoreThreshold = size - 2
                    // Every scroll event runs this check, so without the isLoadingItems guard one
                    // scroll could send many overlapping requests.
                    if (scrollPosition > loadMoreThreshold && !viewModel.isLoadingItems) {
                        viewModel.requestGetBetsMultiple()
                    }
                }
            }.also { onScrollChangedListener = it })
        }
    }

    override fun onStop() {
        super.onStop()
        // The listener sits on the window's observer; onListener adds it again on the next start.
        view?.viewTreeObserver?.removeOnScrollChangedListener(onScrollChangedListener)
    }

    override fun onResponse() {
        viewModel.onResponseBetsMultiple {
            loadBetsMultiple(it)
        }
    }

    private fun loadBetsMultiple(bets: List<Bet.Multiple>) {
        // Returns before setItems and hideLoader, so an empty response leaves the adapter's
        // current items as they were.
        if (bets.isEmpty()) {
            showLayoutNotData()
            return
        }

        // Copies the incoming list, so the adapter does not share the caller's list instance.
        betMultipleAdapter.setItems(ArrayList(bets))
        hideLoader()
    }

    /**
     * Redirects the user to the [BetMultipleSelectionsFragment] fragment
     * to view the selected bets in the multiple bets
     *
     * @param betMultiple Bet multiple selected
     */
    private fun loadSelectionBetMultipleFragment(betMultiple: Bet.Multiple) {
        val fragment = BetMultipleSelectionsFragment()
        val fragmentManager = baseActivity.supportFragmentManager
        val transaction = fragmentManager.beginTransaction()

        val bundle = Bundle().apply {
            putParcelable("betMultiple", betMultiple);
        }

        fragment.arguments = bundle
        if (fragment.isAdded) {
            return
        }

        try {
            // Enter and exit animations for the forward slide, then the pop pair used when going
            // back.
            transaction.setCustomAnimations(
                R.anim.transition_slide_enter_from_right, R.anim.transition_slide_exit_to_left,
                R.anim.transition_slide_enter_from_left, R.anim.transition_slide_exit_to_right)

            // If the container is missing, the !! throws a NullPointerException, which the catch
            // below turns into an error toast.
            baseActivity.findViewById<LinearLayout>(R.id.tab_content_bet_multiple)!!.let {
                transaction.replace(it.id, fragment).commit()
            }
        } catch (exception: Exception) {
            showToast(R.string.msg_error_system_request)
        }
    }
    
}
