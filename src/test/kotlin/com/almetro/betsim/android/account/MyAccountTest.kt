/*
 * Tests the My Account screen: profile display and editing, the activity log, and linking or
 * unlinking sign-in providers. openMyAccount reaches the screen through the drawer, and
 * editProfile drives the edit dialog. link completes a provider's sign-in screen with a second
 * identity, whose fields then appear in the profile. Every change is checked twice, once on screen
 * and once in the profile/{uid} node.
 */
package com.almetro.betsim.android.account

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.ListView
import com.almetro.betsim.android.Host
import com.almetro.betsim.android.R
import com.almetro.betsim.android.ui.activities.account.MyAccountActivity
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MyAccountTest {
    private fun openMyAccount(from: Activity): MyAccountActivity {
        from.findViewById<NavigationView>(R.id.nav_main_side_view).menu.performIdentifierAction(R.id.menu_main_item_account, 0)
        // Waits after the start so the screen can load the profile before the tests read it.
        return Host.followStarted(from, MyAccountActivity::class.java).also { Host.idle(500) }
    }

    private fun profile(uid: String) = Host.users().child("profile/$uid").readNow()

    /** Opens the edit-profile dialog, types the fields and taps Save; returns the dialog. */
    private fun editProfile(account: MyAccountActivity, name: String, lastname: String, email: String): Dialog {
        // The edit dialog is opened by tapping the Edit label, found by its text on screen.
        Host.tap(account, account.getString(R.string.lay_edit))
        Host.idle()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.user_name).setText(name)
        dialog.findViewById<EditText>(R.id.user_lastname).setText(lastname)
        dialog.findViewById<EditText>(R.id.user_email).setText(email)
        // Save is the action_update view. The dialog is returned so callers can check whether it
        // closed and read the field errors.
        dialog.findViewById<View>(R.id.action_update).performClick()
        Host.idle(500)
        return dialog
    }

    /** Taps a provider's link button and signs in on its screen with a second account of the user. */
    private fun link(account: MyAccountActivity, button: Int, id: String, email: String) {
        account.findViewById<View>(button).performClick()
        // The provider screen was started for a result. Extras put on its pending intent carry the
        // second account's id, name and email before Host.completeActivityForResult finishes it.
        shadowOf(account).peekNextStartedActivityForResult().intent.putExtra("standin.id", id)
            .putExtra("standin.first_name", "Grace").putExtra("standin.last_name", "Hopper").putExtra("standin.email", email)
        Host.completeActivityForResult(account)
        Host.idle(500)
    }

    @Test
    fun myAccountShowsTheProfileEditsItAndLinksAndUnlinksAProvider() {
        val explore = Host.signIn(R.string.lay_sign_in_facebook)
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val account = openMyAccount(explore)
        // The Facebook sign-in gives a profile of Ada Lovelace in Colombia.
        assertTrue(Host.visibleTexts(account).containsAll(listOf("Ada", "Lovelace", "ada.lovelace@example.com", "Colombia")))
        val log = account.findViewById<ListView>(R.id.activity_log).adapter
        assertEquals(3, log.count) // newest first: the Facebook log-in, the bank, the welcome
        assertEquals(account.getString(R.string.lay_connected), account.findViewById<android.widget.TextView>(R.id.status_facebook_connected).text)

        editProfile(account, "Grace", "Hopper", "grace@example.com")
        assertTrue(Host.visibleTexts(account).containsAll(listOf("Grace", "Hopper", "grace@example.com")))
        // Saving writes name, lastname and email to the profile exactly as typed.
        assertEquals(listOf("Grace", "Hopper", "grace@example.com"), listOf("name", "lastname", "email").map { profile(uid).child(it).value })

        link(account, R.id.btn_link_google, "100000000000000000002", "grace.hopper@example.com")
        // For Google, the profile keeps the linked account's email under auth/Google.
        assertEquals("grace.hopper@example.com", profile(uid).child("auth/Google").value)
        assertTrue(account.findViewById<View>(R.id.status_google_connected).isShown)

        // A long press on a linked provider's button unlinks it, and a toast confirms the unlink.
        account.findViewById<View>(R.id.btn_link_google).performLongClick()
        Host.idle(500)
        assertEquals(account.getString(R.string.msg_action_unlink_account), ShadowToast.getTextOfLatestToast())
        // Only Facebook is left, and the Google status is hidden again.
        assertEquals(setOf("Facebook"), profile(uid).child("auth").children.map { it.key }.toSet())
        assertFalse(account.findViewById<View>(R.id.status_google_connected).isShown)
    }

    @Test
    fun theActivityLogShowsTheCalendarYearOfALateDecemberDay() {
        val explore = Host.signIn()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // Adds one log entry with a fixed timestamp, to test how its date is written.
        Host.users().child("activity/$uid/a0").setValue(mapOf("id" to "a0", "type" to "UserLogInGoogle", "timestamp" to 1767096000000L))
        Host.idle()
        val account = openMyAccount(explore)
        val log = account.findViewById<ListView>(R.id.activity_log)
        // The log is newest first, so this entry, the oldest, is in the last row.
        val oldest = log.adapter.getView(log.adapter.count - 1, null, log).findViewById<android.widget.TextView>(R.id.user_act_date)
        // The expected text puts the time first, then the day, the month name and the calendar
        // year.
        assertEquals("07:00 AM - 30 December 2025", oldest.text.toString())
    }

    @Test
    fun editProfileRefusesBadFieldsWithAMessageAndKeepsTheProfile() {
        val explore = Host.signIn()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val account = openMyAccount(explore)

        // Each field is bad in its own way: the name is refused, the last name contains a digit
        // and the email has no domain suffix.
        val dialog = editProfile(account, "Ana", "Lo3", "ada@example")
        // A refused save keeps the dialog open.
        assertTrue(dialog.isShowing)
        val invalid = { field: Int -> dialog.findViewById<EditText>(field).error?.toString() }
        // The name's error message is built from the field's hint, so it names the field that
        // failed.
        assertEquals(account.getString(R.string.msg_error_format_input_invalid, dialog.findViewById<EditText>(R.id.user_name).hint), invalid(R.id.user_name))
        assertTrue(invalid(R.id.user_lastname) != null && invalid(R.id.user_email) != null)
        // The stored name is still the one from sign-in.
        assertEquals("Ada", profile(uid).child("name").value)
    }

    @Test
    fun theOnlySignInProviderCannotBeUnlinkedButASecondOneCan() {
        val explore = Host.signIn()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val account = openMyAccount(explore)

        account.findViewById<View>(R.id.btn_link_google).performLongClick()
        Host.idle(500)
        // An account signed in only with Google refuses the unlink with a toast and keeps Google.
        assertEquals(account.getString(R.string.msg_info_not_allowed_unlink_account_auth), ShadowToast.getTextOfLatestToast())
        assertEquals(setOf("Google"), profile(uid).child("auth").children.map { it.key }.toSet())

        link(account, R.id.btn_link_twitter, "1000000002", "grace.hopper@example.com")
        // Unlike Google, Twitter is stored as the account's handle rather than its email.
        assertEquals("@grace_hopper", profile(uid).child("auth/Twitter").value)
        account.findViewById<View>(R.id.btn_link_twitter).performLongClick()
        Host.idle(500)
        // With two providers the unlink goes through, and only the original Google remains.
        assertEquals(setOf("Google"), profile(uid).child("auth").children.map { it.key }.toSet())
        assertEquals(account.getString(R.string.msg_action_unlink_account), ShadowToast.getTextOfLatestToast())
    }
}
