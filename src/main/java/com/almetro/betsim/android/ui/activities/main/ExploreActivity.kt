/*
 * Runs the main explore screen: a three-tab TabHost (explore, upcoming, in play) whose tab content
 * is filled with fragments, with the selected tab recoloured on each change. Back presses close
 * the drawer first, then on the explore tab go back inside the current explore fragment, and
 * otherwise open a close-app confirmation. Each resume asks for a country when none is stored and
 * requests the daily bonus, and the registered response opens the bonus dialog. On the first views
 * the activity also asks for terms acceptance and shows a one-time tutorial.
 */
package com.almetro.betsim.android.ui.activities.main

import android.os.Bundle
import android.webkit.WebView
import android.widget.TabHost
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.onViewTreeGlobalLayoutListener
import com.almetro.betsim.android.extensions.showToast
import com.almetro.betsim.android.lib.config.Config
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.user.UserAccount
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.activities.BaseActivity
import com.almetro.betsim.android.ui.dialogs.BonusDailyDialog
import com.almetro.betsim.android.ui.dialogs.ConfirmCloseAppDialog
import com.almetro.betsim.android.ui.dialogs.CountrySelectorDialog
import com.almetro.betsim.android.ui.fragments.main.InPlayEventsFragment
import com.almetro.betsim.android.ui.fragments.main.UpcomingEventsFragment
import com.almetro.betsim.android.ui.fragments.main.explore.ExploreCompetitionFragment
import com.almetro.betsim.android.ui.fragments.main.explore.ExploreEventFragment
import com.almetro.betsim.android.ui.fragments.main.explore.ExploreEventTypeFragment
import com.almetro.betsim.android.ui.helpers.Notify
import com.almetro.betsim.android.ui.helpers.TutorialMaker
import com.almetro.betsim.android.ui.helpers.ViewElement
import com.almetro.betsim.android.viewmodel.ExploreViewModel

@RequireViewModel(ExploreViewModel::class)
class ExploreActivity : BaseActivity<ExploreViewModel>(R.layout.content_main, R.id.menu_main_item_explore) {

    companion object {
        /**
         * Class name of the fragment shown in the explore tab, shared through the companion.
         * onBackPressed compares it with fragment class names, and the default (the event-type
         * list) sends back straight to the close dialog.
         */
        var currentExploreFragment = ExploreEventTypeFragment::class.java.name
    }

    /**
     * Assigned in initTabHost, which must run before resetTabsColor reads it.
     */
    lateinit var tabhost: TabHost

    override fun onViews() {
        initTabHost()
        showTerms()
        showModalRateApp()
        showTutorial()
    }

    override fun onListeners() {

    }

    override fun onResponse() {
        viewModel.onResponseGetBonusDaily { bonus: Long, days: Int -> showBonusDailyDialog(bonus, days) }
    }

    override fun onBackPressed() {
        // An open drawer takes the back press; it is closed and nothing else happens.
        if (findViewById<DrawerLayout>(R.id.layout_root).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.layout_root).closeDrawer(GravityCompat.START)
            return
        }
        // Only the explore tab has nested navigation; the upcoming and live tabs fall through to
        // the close dialog.
        if (findViewById<TabHost>(R.id.main_tabhost).currentTabTag == "main_tab_explore")
            if (currentExploreFragment == ExploreCompetitionFragment::class.java.name) {
                ExploreCompetitionFragment.back(this)
                return
            } else if (currentExploreFragment == ExploreEventFragment::class.java.name) {
                // Any exception from the lookup, the cast or the arguments assertion is caught,
                // and the back press is still consumed by the return below.
                try {
                    val exploreEventFragment = supportFragmentManager.findFragmentById(R.id.main_tabhost_tab_explore) as ExploreEventFragment
                    ExploreEventFragment.back(this, exploreEventFragment.arguments!!)
                } catch (e: Exception) {
                }

                return
            }

        ConfirmCloseAppDialog(this).show()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the country prompt keeps coming back until a country is stored.
        showDialogSelectCountry()
        viewModel.requestGetBonusDaily()
    }

    private fun initTabHost() {
        tabhost = findViewById(R.id.main_tabhost)
        // setup() is needed before addTab on a TabHost that is not hosted by a TabActivity.
        tabhost.setup()

        // These tags are what the change listener and onBackPressed compare against, so they must
        // stay identical.
        val tab_explore = tabhost.newTabSpec("main_tab_explore")
        val tab_upcoming = tabhost.newTabSpec("main_tab_upcoming")
        val tab_in_play = tabhost.newTabSpec("main_tab_live")

        tab_explore.setIndicator(resources.getString(R.string.ui_tabhost_main_tab_explore))
        tab_explore.setContent(R.id.main_tabhost_tab_explore)

        tab_upcoming.setIndicator(resources.getString(R.string.ui_tabhost_main_tab_coming_soon))
        tab_upcoming.setContent(R.id.main_tabhost_tab_events_upcoming)

        tab_in_play.setIndicator(resources.getString(R.string.ui_tabhost_main_tab_in_play))
        tab_in_play.setContent(R.id.main_tabhost_tab_events_in_play)

        // Add order fixes the indices: explore 0, upcoming 1, live 2, and explore is current at
        // start.
        tabhost.addTab(tab_explore)
        tabhost.addTab(tab_upcoming)
        tabhost.addTab(tab_in_play)

        resetTabsColor()

        /* DEFAULT - EXPLORE TAB FRAGMENT */
        supportFragmentManager.beginTransaction().add(R.id.main_tabhost_tab_explore, ExploreEventTypeFragment()).commit()
        // The listener is attached only afterwards, so the initial explore tab is highlighted here
        // by hand.
        tabhost.tabWidget.getChildAt(tabhost.currentTab).setBackgroundColor(Util.getColor(this, R.color.colorAccent))
        tabhost.tabWidget.getChildAt(tabhost.currentTab).findViewById<TextView>(android.R.id.title).setTextColor(Util.getColor(this, R.color.textLight))
        /* DEFAULT - EXPLORE TAB FRAGMENT */

        tabhost.setOnTabChangedListener { tabId ->
            resetTabsColor()
            // The index comes from currentTab, while the colour and fragment are chosen by tabId.
            val tab_index = tabhost.currentTab
            try {
                if (tabId == "main_tab_explore") {
                    tabhost.tabWidget.getChildAt(tab_index).setBackgroundColor(Util.getColor(this, R.color.colorAccent))
                }
                if (tabId == "main_tab_upcoming") {
                    // A new fragment replaces the content on every selection, so these tabs are
                    // rebuilt each time they are opened.
                    supportFragmentManager.beginTransaction().replace(R.id.main_tabhost_tab_events_upcoming, UpcomingEventsFragment()).commit()
                    tabhost.tabWidget.getChildAt(tab_index).setBackgroundColor(Util.getColor(this, R.color.colorPrimaryPalette2))
                }
                if (tabId == "main_tab_live") {
                    supportFragmentManager.beginTransaction().replace(R.id.main_tabhost_tab_events_in_play, InPlayEventsFragment()).commit()
                    tabhost.tabWidget.getChildAt(tab_index).setBackgroundColor(Util.getColor(this, R.color.colorFourth))
                }
                tabhost.tabWidget.getChildAt(tab_index).findViewById<TextView>(android.R.id.title).setTextColor(Util.getColor(this, R.color.textLight))
            } catch (ignore: IllegalStateException) {
                // On IllegalStateException all tabs are reset, which leaves no tab highlighted.
                resetTabsColor()
            }
        }
    }

    private fun resetTabsColor() {
        // Gives every tab the unselected look: light background and dark text.
        val tabCount = tabhost.tabWidget.childCount
        for (i in 0 until tabCount) {
            tabhost.tabWidget.getChildAt(i).setBackgroundColor(Util.getColor(this, R.color.textLight))
            tabhost.tabWidget.getChildAt(i).findViewById<TextView>(android.R.id.title).setTextColor(Util.getColor(this, R.color.textDarkSub))
        }
    }

    private fun showBonusDailyDialog(bonus: Long, days: Int) {
        // After state is saved the dialog is skipped; removePendingBonusDaily runs only on
        // completion, so the bonus stays pending for the next resume's request.
        if (isSavedInstanceStateDone) return

        BonusDailyDialog.newInstance(
            bonus,
            days
        ).onComplete { viewModel.removePendingBonusDaily() }.show(this)
    }

    private fun showDialogSelectCountry() {
        val userCountry = viewModel.getUserCountry()

        // The dialog is shown only when no country is stored ("null" when read from a profile
        // without one).
        if(userCountry == null || userCountry == "null") {
            CountrySelectorDialog(this)
                .onSelectCountry { viewModel.updateUserCountry(it) }
                .show()
        }
    }

    fun showTerms() {
        // The analytics event is logged only when terms were already accepted at the time of this
        // call.
        if(viewModel.isUserAcceptTerms) {
            logAnalyticEvent()
            return
        }

        // Declining asks for confirmation: yes starts the activity returned by UserAccount.logout,
        // and no reopens the terms, so the user loops until choosing.
        val onNotAccept:()-> Unit = {
            Notify.modalConfirm(
                this,
                getString(R.string.msg_dialog_title_service_agreement),
                getString(R.string.msg_dialog_confirm_not_agreement_accept),
                R.string.ui_label_yes,
                R.string.ui_label_no,
                {
                    startActivity(UserAccount.logout(this))
                    showToast(R.string.msg_user_logout_exit)
                },
                { showTerms() }
            )
        }

        try {
            val webView = WebView(this)
            webView.layoutParams = ViewElement.getLayoutParamsMatchMatch()
            // The terms page URL is picked from Config.URL_DOC_TERMS by the user's current
            // language.
            webView.loadUrl(Config.URL_DOC_TERMS[viewModel.getCurrentUserLang()])

            Notify.modalConfirm(
                this,
                getString(R.string.msg_dialog_title_service_agreement),
                webView,
                R.string.ui_action_accept,
                R.string.ui_action_cancel,
                { viewModel.acceptTerms() },
                onNotAccept
            )
        }catch (ignore: Exception) { viewModel.acceptTerms() }
    }

    private fun showTutorial() {
        if(viewModel.isShowedTutorial)
            return

        // Without the toolbar's navigation button the tutorial is not shown, and it stays unmarked
        // so it is tried again next time.
        val navButton = getNavButtonInToolBar() ?: return

        // Waiting for global layout lets the tutorial target views that already have positions;
        // the first step has no target, then the bank value and the nav button with the
        // terminating style.
        findViewById<Toolbar>(R.id.toolbar).onViewTreeGlobalLayoutListener {
            TutorialMaker(this, "ui_tuto_main_step")
                .setOnCompleteListener { viewModel.completeTutorial() }
                .addStep()
                .addStep(findViewById<TextView>(R.id.actionbar_userbank_value))
                .addStep(navButton, R.style.BetsimGuide_Button_Terminate)
                .show()
        }

    }

    private fun logAnalyticEvent() {
        // Sends "open_explorer" with the user's key id under the "User" key.
        val bundle = Bundle().apply { putString("User", viewModel.getUserKeyId()) }
        firebaseAnalytics.logEvent("open_explorer", bundle)
    }
}
