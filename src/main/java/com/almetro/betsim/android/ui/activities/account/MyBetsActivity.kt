/*
 * Shows the user's bets in two tabs: simple bets and multiple bets, the latter held by a
 * UserBetsMultipleFragment. In the simple tab, a list of in-progress bets and a list of resolved
 * bets share the space through layout weights. onViews builds the tabs and both adapters and asks
 * for in-progress bets, and onListeners needs those adapters to exist already. onResponse sends
 * view-model results to the load methods. Tapping a history bet stores it in betSelected and
 * requests its event, and loadEventResult then either opens EventActivity or shows the event's
 * result.
 */
package com.almetro.betsim.android.ui.activities.account

import android.content.Intent
import android.os.Handler
import android.os.Parcelable
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TabHost
import android.widget.TextView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Bet
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.Selection
import com.almetro.betsim.android.extensions.activity
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.showToast
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.activities.BaseActivity
import com.almetro.betsim.android.ui.activities.main.EventActivity
import com.almetro.betsim.android.ui.adapters.BetSimpleAdapter
import com.almetro.betsim.android.ui.fragments.bets.UserBetsMultipleFragment
import com.almetro.betsim.android.ui.helpers.Notify
import com.almetro.betsim.android.ui.helpers.TutorialMaker
import com.almetro.betsim.android.ui.helpers.ViewAnimationWrapper
import com.almetro.betsim.android.ui.interfaces.OnClickBetListener
import com.almetro.betsim.android.viewmodel.MyBetsViewModel
import kotlinx.android.synthetic.main.content_my_bets.*
import java.io.Serializable

@RequireViewModel(MyBetsViewModel::class)
class MyBetsActivity : BaseActivity<MyBetsViewModel>(R.layout.content_my_bets, R.id.menu_main_item_my_bets, R.string.ui_item_menu_my_bets) {
    // <editor-fold desc="Attributes">
    lateinit var adapterCurrentBetsSimpleAdapter: BetSimpleAdapter
    /**
     * The two adapters are separate instances built with the same odds type, so current and
     * history bets are formatted alike.
     */
    lateinit var adapterHistoryBetsSimpleAdapter: BetSimpleAdapter
    /**
     * Set when a history bet is tapped and read by loadEventResult when the event response
     * arrives; it is never cleared.
     */
    var betSelected: Bet? = null

    private lateinit var tab_bet_simple: TabHost.TabSpec
    private lateinit var tab_bet_multiple: TabHost.TabSpec
    private val TAG_TAB_BET_SIMPLE: String = "tag_bet_simple"
    private val TAG_TAB_BET_MULTIPLE: String = "tag_bet_multiple"
    /**
     * Count of resolved bets requested at once; each paging step asks for the whole grown count
     * rather than only the next ten.
     */
    var itemsForLoad: Int = 10
    // </editor-fold>

    override fun onViews() {

        initTabhost()

        // The odds type is read once here, so both adapters keep it for the life of this activity.
        val oddsType = viewModel.getCurrentUserProfile().odds_type
        adapterCurrentBetsSimpleAdapter = BetSimpleAdapter(this, oddsType)
        adapterHistoryBetsSimpleAdapter = BetSimpleAdapter(this, oddsType)
        listview_mybets_bets_simple_current.adapter = adapterCurrentBetsSimpleAdapter
        listview_mybets_bets_simple_history.adapter = adapterHistoryBetsSimpleAdapter

        // The adapter was just created, so the early return in requestGetCurrentBets cannot
        // trigger and a request is always sent here.
        requestGetCurrentBets()
    }

    override fun onListeners() {

        // In-progress bets open the event directly, with no extra request.
        adapterCurrentBetsSimpleAdapter.setOnClickItemListener(object : OnClickBetListener {
            override fun onClick(bet: Bet) {
                intentEventActivity(bet)
            }
        })

        // A resolved bet needs its event's status first; the loader dialog shown here is dismissed
        // in loadEventResult.
        adapterHistoryBetsSimpleAdapter.setOnClickItemListener(object : OnClickBetListener {
            override fun onClick(bet: Bet) {
                showDialogLoader()
                betSelected = bet
                viewModel.requestGetEvent(
                        bet.eventType.id,
                        bet.competition.id,
                        bet.event.id)
            }
        })

        // A view-tree scroll listener fires for scrolls anywhere in the window, so the position
        // check below decides whether to page. Example: with 10 requested, reaching position 9
        // raises the count to 20. If only 7 bets come back, the last position is 6, which never
        // exceeds 18, so paging stops.
        listview_mybets_bets_simple_history.viewTreeObserver.addOnScrollChangedListener(object : ViewTreeObserver.OnScrollChangedListener {
            override fun onScrollChanged() {
                if (itemsForLoad > 0) {
                    if (listview_mybets_bets_simple_history.lastVisiblePosition > itemsForLoad - 2) {
                        itemsForLoad += 10
                        requestGetHistoryBets(false)
                    }
                }
            }
        })
    }

    override fun onResponse() {
        viewModel.onResponseEvent { loadEventResult(it) }
        viewModel.onResponseInProgressBets { loadCurrentBets(it) }
        viewModel.onResponseResolvedBets { loadHistoryBets(it) }
    }

    // <editor-fold desc="Load & Request data">

    // <editor-fold desc="Current Bets loader">
    private fun loadCurrentBets(bets: List<Bet>) {
        // Multiple bets are dropped because that tab shows them through its own fragment.
        val simpleBets = ArrayList(bets.filterNot { it.isMultiple() })

        // On an empty result the adapter keeps whatever it held before, and the history header is
        // hidden as well.
        if (simpleBets.isEmpty()) {
            showLayoutNotDataCurrentBets()
            return
        }

        adapterCurrentBetsSimpleAdapter.setItems(simpleBets)

        hideProgressBarCurrentBets()
    }

    // </editor-fold>

    // <editor-fold desc="History Bets loader">
    private fun loadHistoryBets(bets: List<Bet>) {
        // An empty page restores the load button and hides the spinner, so the user can try again.
        if (bets.isEmpty()) {
            btn_load_bet_simple_history.visible()
            loader_history.gone()
            showToast(R.string.exception_no_data)
            return
        }

        // Only the first non-empty batch runs the transition; later pages just refresh the list.
        if (adapterHistoryBetsSimpleAdapter.isEmpty)
            loadTransactionAnimation()


        // The whole result is passed in each time, which suits requests that always ask for the
        // full count from the start.
        adapterHistoryBetsSimpleAdapter.setItems(ArrayList(bets))
    }
    // </editor-fold>

    // <editor-fold desc="Event loader">
    private fun loadEventResult(event: Event) {
        dismissDialogLoader()
        betSelected?.let {
            // An active selection on an event not yet settling its bets is treated like a current
            // bet and opens the event screen.
            if (it.selection.status == Selection.Status.ACTIVE && !event.inStatusDetermineBets()) {
                intentEventActivity(it)
                return
            }

            // A missing match means there is no result to show.
            if (null == event.match) {
                showToast(R.string.msg_event_closed)
                return
            }

            // The result text comes from the sport of the event's type, so each sport formats its
            // own result.
            Notify.modal(getString(R.string.ui_label_result_event), event.eventType.getSportInfo().getResultString(this, event), activity)
        }
    }
    // </editor-fold>

    // </editor-fold>

    // <editor-fold desc="Request methods">
    private fun requestGetCurrentBets() {
        // Already-loaded current bets are not fetched again, so returning to this list reuses
        // them.
        if (adapterCurrentBetsSimpleAdapter.count > 0)
            return

        showProgressBarCurrentBets()

        viewModel.requestGetBetsInProgress()

    }

    private fun requestGetHistoryBets(animation: Boolean) {
        // When animating with bets already loaded, only the view is switched back, with no new
        // request. Scroll paging passes false, so it always requests.
        if (adapterHistoryBetsSimpleAdapter.count > 0 && animation) {
            loadTransactionAnimation()
            return
        }

        viewModel.requestGetResolvedBets(itemsForLoad)

    }
    // </editor-fold>

    // <editor-fold desc="TabHost">
    private fun initTabhost() {
        // setup() must run before tabs are added to a TabHost that is not hosted by a TabActivity.
        tabhost_bet_types.setup()

        tab_bet_simple = tabhost_bet_types.newTabSpec(TAG_TAB_BET_SIMPLE)
        tab_bet_multiple = tabhost_bet_types.newTabSpec(TAG_TAB_BET_MULTIPLE)

        // Simple
        tab_bet_simple.setIndicator(resources.getString(R.string.ui_label_simple))
        tab_bet_simple.setContent(R.id.tab_content_bet_simple)

        // Multiple
        tab_bet_multiple.setIndicator(resources.getString(R.string.ui_label_multiple))
        tab_bet_multiple.setContent(R.id.tab_content_bet_multiple)

        tabhost_bet_types.addTab(tab_bet_simple)
        tabhost_bet_types.addTab(tab_bet_multiple)


        // Help fun to reset all tabs to default color
        val resetTabsColor = fun() {
            // The range runs from zero to the tab count minus one, so each tab is covered, and it
            // is empty when there are no tabs.
            for (i in 0..tabhost_bet_types.tabWidget.childCount - 1) {
                tabhost_bet_types.tabWidget.getChildAt(i).setBackgroundColor(Util.getColor(this, R.color.textLight))
                tabhost_bet_types.tabWidget.getChildAt(i).findViewById<TextView>(android.R.id.title)
                        .setTextColor(Util.getColor(this, R.color.textDarkSub))
            }
        }



        // After the tabs are added the current tab is the first one, so the simple tab starts
        // highlighted.
        resetTabsColor()
        tabhost_bet_types.tabWidget.getChildAt(tabhost_bet_types.currentTab).setBackgroundColor(Util.getColor(this, R.color.colorAccent))
        tabhost_bet_types.tabWidget.getChildAt(tabhost_bet_types.currentTab).findViewById<TextView>(android.R.id.title).setTextColor(Util.getColor(this, R.color.textLight))

        tabhost_bet_types.setOnTabChangedListener(object : TabHost.OnTabChangeListener {
            override fun onTabChanged(tabId: String?) {
                val index = tabhost_bet_types.currentTab

                resetTabsColor()
                try {

                    // Each switch to the multiple tab commits a new fragment instance, which
                    // reloads its content.
                    if (tabId == TAG_TAB_BET_MULTIPLE)
                        supportFragmentManager.beginTransaction().replace(R.id.tab_content_bet_multiple, UserBetsMultipleFragment()).commit()

                    tabhost_bet_types.tabWidget.getChildAt(index).findViewById<TextView>(android.R.id.title).setTextColor(Util.getColor(this@MyBetsActivity, R.color.textLight))
                    tabhost_bet_types.tabWidget.getChildAt(index).setBackgroundColor(Util.getColor(this@MyBetsActivity, R.color.colorAccent))
                } catch (e: IllegalStateException) {
                    resetTabsColor()
                }
            }
        })
    }
    // </editor-fold>

    // <editor-fold desc="Intents">
    private fun intentEventActivity(bet: Bet): Unit {
        val intent = Intent(this, EventActivity::class.java)

        // The casts pick the Serializable and Parcelable putExtra overloads, and they throw
        // ClassCastException if the models do not implement those types.
        intent.putExtra("eventType", bet.eventType as Serializable)
        intent.putExtra("competition", bet.competition as Serializable)
        intent.putExtra("event", bet.event as Parcelable)

        startActivity(intent)
    }
    // </editor-fold>

    // <editor-fold desc="Animations">
    // <editor-fold desc="Current Bets Layout">
    private fun showLayoutNotDataCurrentBets() {
        // This no-data state hides the history header too, so neither list has a visible title.
        listview_mybets_bets_simple_current.gone()
        msg_not_data_bets_current.visible()
        progressbar_bets_current.gone()
        header_history.gone()
    }

    private fun hideProgressBarCurrentBets() {
        listview_mybets_bets_simple_current.visible()
        listview_mybets_bets_simple_current.alpha = 1f
        progressbar_bets_current.gone()
        msg_not_data_bets_current.gone()
    }

    private fun showProgressBarCurrentBets() {
        listview_mybets_bets_simple_current.gone()
        progressbar_bets_current.visible()
        msg_not_data_bets_current.gone()
    }
    // </editor-fold>

    // <editor-fold desc="History bets loader animation">
    private fun loadTransactionAnimation() {
        // Both the load button and the spinner are hidden because the history list is about to
        // appear.
        btn_load_bet_simple_history.gone()
        loader_history.gone()
        try {
            // The header appears only after the 500 ms collapse of the current list finishes,
            // through the completion callback.
            ViewAnimationWrapper(listview_mybets_bets_simple_current)
                    .visibility(View.GONE, 500, {
                        ViewAnimationWrapper(header_history).visibility(View.VISIBLE, 500)
                    })

            ViewAnimationWrapper(msg_not_data_bets_current).visibility(View.GONE)
            ViewAnimationWrapper(listview_mybets_bets_simple_history).visibility(View.VISIBLE)

            // After the switch, content_current gets weight 6 and content_history gets weight 1.
            ViewAnimationWrapper(content_current).weight(6f)
            ViewAnimationWrapper(content_history).weight(1f)
        } catch (e: Exception) {

            // If the animation wrapper throws, the fallback jumps straight to the same final
            // layout without animating.
            listview_mybets_bets_simple_current.gone()
            header_history.visible()
            msg_not_data_bets_current.gone()
            listview_mybets_bets_simple_history.visible()
            (content_current.layoutParams as LinearLayout.LayoutParams).weight = 6f
            (content_history.layoutParams as LinearLayout.LayoutParams).weight = 1f
        }

        // The tutorial hint waits 1000 ms so the transition can settle; Handler() posts to the
        // looper of the calling thread.
        Handler().postDelayed(
                { showHelpFromBetsCurrent() }
                , 1000)
    }

    /**
     * Reverses loadTransactionAnimation: content_current gets weight 1 and content_history gets
     * weight 4.
     */
    fun onClickButtonShowCurrent(view: View) {
        msg_not_data_bets_current.gone()
        msg_not_data_bets_current.alpha = 1f
        header_history.gone()
        try {
            ViewAnimationWrapper(listview_mybets_bets_simple_current).visibility(View.VISIBLE)
            ViewAnimationWrapper(listview_mybets_bets_simple_history).visibility(View.GONE)

            ViewAnimationWrapper(content_history).weight(4f)
            // Showing the load button and fetching current bets wait until the 1000 ms weight
            // change ends; the fetch does nothing if bets are already loaded.
            ViewAnimationWrapper(content_current).weight(1f, 1000, {
                ViewAnimationWrapper(btn_load_bet_simple_history).visibility(View.VISIBLE)
                requestGetCurrentBets()
            })

        } catch (e: Exception) {

            listview_mybets_bets_simple_current.visible()
            listview_mybets_bets_simple_history.gone()
            (content_current.layoutParams as LinearLayout.LayoutParams).weight = 1f
            (content_history.layoutParams as LinearLayout.LayoutParams).weight = 4f
            btn_load_bet_simple_history.visible()

            requestGetCurrentBets()
        }
    }

    fun onClickButtonShowHistory(view: View) {
        btn_load_bet_simple_history.gone()
        // The spinner is hidden again either by loadTransactionAnimation or by an empty history
        // result.
        loader_history.visible()

        requestGetHistoryBets(true)
    }
    // </editor-fold>

    // <editor-fold desc="Guide">

    private fun showHelpFromBetsCurrent() {
        // The tutorial is shown only until the view model records it as completed.
        if (viewModel.isShowedTutorial())
            return

        TutorialMaker(this, "ui_tuto_my_bets_show_current")
                .addStep(btn_load_bet_simple_current, R.style.BetsimGuide_Button_Agreed)
                .setOnCompleteListener {
                    viewModel.completeTutorial()
                }
                .show()
    }
    // </editor-fold>
    // </editor-fold>
}
