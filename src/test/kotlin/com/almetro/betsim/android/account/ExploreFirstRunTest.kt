/*
 * Follows the dialogs a new user meets on Explore: the app rating prompt, the terms, the showcase
 * tutorial and, on a phone without a SIM country, the country picker. The helpers work on whatever
 * dialog is on top: showing finds it, tapInDialog and pick act on it, and texts reads it. Each
 * action is followed by Host.idle so the next dialog can appear. Answers are checked in the user's
 * profile node, which profile reads fresh on every call.
 */
package com.almetro.betsim.android.account

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.almetro.betsim.android.Host
import com.almetro.betsim.android.R
import com.almetro.betsim.android.ui.activities.SplashActivity
import com.almetro.betsim.android.ui.activities.account.LoginActivity
import com.almetro.betsim.android.ui.activities.main.ExploreActivity
import com.github.amlcurran.showcaseview.ShowcaseView
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ExploreFirstRunTest {
    /**
     * Returns the last shown dialog that is still showing, or null once all are dismissed.
     */
    private fun showing(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }

    private fun tapInDialog(text: String) {
        Host.tap(showing()!!.window!!.decorView, text)
        Host.idle(500)
    }

    /**
     * Collects the texts of shown TextViews in the dialog's tree, depth-first; a null dialog or
     * window gives an empty list.
     */
    private fun texts(dialog: Dialog?): List<String> {
        val texts = mutableListOf<String>()
        fun walk(view: View) {
            if (view is android.widget.TextView && view.isShown) texts.add(view.text.toString())
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        dialog?.window?.decorView?.let { walk(it) }
        return texts
    }

    /** Picks [item] in the list of the dialog on top. */
    private fun pick(item: String) {
        val list = (showing() as AlertDialog).listView
        // Throws when no row equals item, so a missing country fails the test at this point.
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it) == item }
        // Clicks through the list itself, so the dialog's item listener runs as it would for a
        // touch.
        list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
        Host.idle(500)
    }

    /**
     * Finds the first shown ShowcaseView. A hidden view ends the search of its whole subtree.
     */
    private fun showcase(view: View): ShowcaseView? = when {
        !view.isShown -> null
        view is ShowcaseView -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { showcase(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    /**
     * The default uid is read at call time. After logout there is no user, so callers must pass
     * the uid they saved earlier.
     */
    private fun profile(uid: String = FirebaseAuth.getInstance().currentUser!!.uid) = Host.users().child("profile/$uid").readNow()

    @Test
    fun firstRunAsksToRateTheAppThenForTheTermsThenShowsTheTutorial() {
        // the tenth launch of the app asks for a rating
        RuntimeEnvironment.getApplication().getSharedPreferences("rate_this_app", 0).edit().putInt("launch_times", 9).commit()
        val explore = Host.signIn()

        // The rating dialog comes first. Answering no stores "no" in the profile, and the terms
        // dialog follows.
        tapInDialog(explore.getString(R.string.msg_rate_app_btn_no))
        assertEquals("no", profile().child("metadata/rate_app").value)
        tapInDialog(explore.getString(R.string.ui_action_accept))
        assertEquals(true, profile().child("metadata/terms").value)
        assertNull(showing())

        val steps = mutableListOf<String>()
        // Presses the showcase button until no showcase is shown, recording each label; the three
        // steps end with Finish.
        while (true) {
            val button = showcase(explore.window.decorView)?.findViewById<android.widget.Button>(com.github.amlcurran.showcaseview.R.id.showcase_button) ?: break
            steps.add(button.text.toString())
            button.performClick()
            Host.idle(1000)
        }
        assertEquals(listOf("Next", "Next", "Finish"), steps)
        // Finishing the tutorial marks it MAIN in the profile.
        assertEquals("MAIN", profile().child("tutorial").value)
    }

    @Test
    fun decliningTheTermsAsksAgainAndLogsOutWhenConfirmed() {
        val explore = Host.signIn()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // Cancelling the terms asks for confirmation. No goes back to the terms, and Yes logs out.
        tapInDialog(explore.getString(R.string.ui_action_cancel))
        tapInDialog(explore.getString(R.string.ui_label_no))
        assertTrue(texts(showing()).contains(explore.getString(R.string.ui_action_accept))) // the terms again
        tapInDialog(explore.getString(R.string.ui_action_cancel))
        tapInDialog(explore.getString(R.string.ui_label_yes))

        assertEquals(LoginActivity::class.java.name, shadowOf(explore).nextStartedActivity.component!!.className)
        assertNull(FirebaseAuth.getInstance().currentUser)
        // The refused terms were never written to the profile.
        assertFalse(profile(uid).child("metadata/terms").exists())
    }

    @Test
    fun aPhoneWithoutSimCountryIsAskedForTheCountryUntilOneIsChosen() {
        // Sets up a fresh install with an empty SIM country, then runs the launch from the splash
        // screen through the Google sign-in by hand, with the user signed out.
        Host.install(simCountry = "")
        Host.startServers()
        Host.loadContent()
        FirebaseAuth.getInstance().signOut()
        val login = Host.followStarted(Robolectric.buildActivity(SplashActivity::class.java).setup().get(), LoginActivity::class.java)
        Host.idle(300)
        Host.tap(login, login.getString(R.string.lay_sign_in_google))
        Host.completeActivityForResult(login)
        Host.waitUntil(what = "sign-in") { shadowOf(login).peekNextStartedActivity() != null }
        Host.followStarted(login, ExploreActivity::class.java)
        Host.idle(500)
        val askCountry = login.getString(R.string.msg_dialog_select_country)
        assertTrue(texts(showing()).contains(askCountry))
        // No country is stored until one is chosen.
        assertFalse(profile().child("country").exists())

        Host.signIn(fresh = false) // the next launch: still no country
        assertTrue(texts(showing()).contains(askCountry))
        pick("Peru")
        // Picking Peru stores its two-letter code.
        assertEquals("PE", profile().child("country").value)

        Host.signIn(fresh = false)
        // Once a country is stored, the next launch no longer asks for one.
        assertFalse(texts(showing()).contains(askCountry))
    }
}
