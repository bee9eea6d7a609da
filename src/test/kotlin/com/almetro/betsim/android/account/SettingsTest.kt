/*
 * Drives the settings screen under Robolectric. Each test signs in, seeds the users database
 * through Host and reaches SettingsActivity from the side drawer. It then checks both the visible
 * texts and what was written to the user's profile, bets and activity. Choices are made through
 * the AlertDialog list that a setting row opens, and each step is followed by Host.idle so
 * listeners and dialogs settle before the next read. The language choice comes last in its test,
 * because picking a language replaces the settings screen with a new one.
 */
package com.almetro.betsim.android.account

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.almetro.betsim.android.Host
import com.almetro.betsim.android.R
import com.almetro.betsim.android.ui.activities.account.MyBetsActivity
import com.almetro.betsim.android.ui.activities.account.SettingsActivity
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Fires the drawer item on the screen's side navigation menu, then returns the screen of class
     * screen that Host.followStarted yields from it, after letting 500 ms pass so it can load.
     */
    private fun <T : Activity> fromDrawer(from: Activity, item: Int, screen: Class<T>): T {
        from.findViewById<NavigationView>(R.id.nav_main_side_view).menu.performIdentifierAction(item, 0)
        return Host.followStarted(from, screen).also { Host.idle(500) }
    }

    /** Taps the setting's row and picks [choice] in its list. */
    private fun choose(settings: Activity, setting: String, choice: String) {
        Host.tap(settings.window.decorView, setting)
        Host.idle()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Matches the adapter item exactly against choice; first throws if the list has no such
        // entry, so the test fails rather than clicking a wrong row.
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it) == choice }
        // Clicks through the ListView with the row view from the adapter, so the dialog's item
        // click listener runs.
        list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
        Host.idle(500)
    }

    /**
     * Builds one bet record as stored under bet/uid; value may be null, as for the leg l1 below,
     * and ref fills ref_multiple. The fee of 2.1 is what the odds check reads back.
     */
    private fun bet(id: String, value: Long?, ref: String? = null) = mapOf(
        "id" to id, "event_date" to 1913205600000, "event_type_id" to 1, "competition_id" to 2005001,
        "competition_name" to "Premier Division", "event_id" to 31000101, "event_name" to "Northbridge United v Riverside City",
        "market_id" to "1.310001011", "market_name" to "Match Odds", "selection_id" to 4700001,
        "selection_name" to "Northbridge United", "fee" to 2.1, "status" to "ACTIVE", "value" to value,
        "timestamp" to System.currentTimeMillis(), "resolved" to false, "ref_multiple" to ref)

    @Test
    fun settingsChangeLanguageTimeZoneOddsFormatAndInputType() {
        val explore = Host.signIn()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        Host.users().child("bet/$uid/b1").setValue(bet("b1", 100))
        val settings = fromDrawer(explore, R.id.menu_main_item_settings, SettingsActivity::class.java)

        choose(settings, "Time zone", "America/Bogota")
        choose(settings, "Odds format", "Fractional (1/2)")
        choose(settings, "Bet amount input", "Slider")
        // Rows show labels, not stored values: the time zone gains its GMT offset, while the
        // profile keeps the plain zone id.
        assertTrue(Host.visibleTexts(settings).containsAll(listOf("(GMT-5:00) America/Bogota", "Fractional (1/2)", "Slider")))
        val profile = Host.users().child("profile/$uid").readNow()
        // The stored forms differ from the labels: Fractional (1/2) is kept as fractional, and
        // Slider as SLIDE under metadata/setting-inputtype.
        assertEquals(listOf("America/Bogota", "fractional", "SLIDE"),
            listOf(profile.child("timezone").value, profile.child("odds_type").value, profile.child("metadata/setting-inputtype").value))
        val bets = fromDrawer(settings, R.id.menu_main_item_my_bets, MyBetsActivity::class.java)
        // The seeded bet's fee of 2.1 now reads in fractional form: 2.1 − 1 = 1.1 = 11/10.
        assertTrue(Host.visibleTexts(bets).contains("11/10"))

        choose(settings, "Language", "Español")
        // Changing the language starts a new SettingsActivity and finishes the old one, so the
        // checks below read the new screen, where the fractional choice carries over in Spanish.
        val spanish = Host.followStarted(settings, SettingsActivity::class.java)
        assertTrue(settings.isFinishing)
        Host.idle(500)
        assertTrue(Host.visibleTexts(spanish).containsAll(listOf("Ajustes", "Idioma", "Español", "Fraccional (1/2)")))
        assertEquals("es", Host.users().child("profile/$uid/lang").readNow().value)
    }

    @Test
    fun resetBankCancelsTheOpenBetsResetsTheBankAndRecordsIt() {
        val explore = Host.signIn()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // One open single b1 and one leg l1 of the multiple m1 seeded next; the leg has no value
        // of its own.
        Host.users().child("bet/$uid").setValue(mapOf("b1" to bet("b1", 700), "l1" to bet("l1", null, "m1")))
        Host.users().child("bet_multiple/$uid/m1").setValue(mapOf("id" to "m1", "fee" to 2.1, "value" to 500,
            "timestamp" to System.currentTimeMillis(), "resolved" to false, "status" to "ACTIVE", "counters" to mapOf("total" to 1)))
        // A bank moved away from its initial 10000 in every field, so the reset shows on each one.
        Host.users().child("profile/$uid/bank").setValue(mapOf("init" to 10000, "available" to 2500, "exposure" to 1200, "bonus" to 300))
        val settings = fromDrawer(explore, R.id.menu_main_item_settings, SettingsActivity::class.java)

        Host.tap(settings.window.decorView, "Reset bank")
        Host.idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Host.idle(1000)

        // Two singles and one multiple make three records, each expected resolved and REMOVED.
        val bets = Host.users().child("bet/$uid").readNow().children + Host.users().child("bet_multiple/$uid").readNow().children
        assertEquals(listOf(true, true, true), bets.map { it.child("resolved").value })
        assertEquals(listOf("REMOVED", "REMOVED", "REMOVED"), bets.map { it.child("status").value })
        // Available returns to init, and exposure and bonus are cleared: 2500 → 10000, 1200 → 0,
        // 300 → 0.
        assertEquals(mapOf("init" to 10000L, "available" to 10000L, "exposure" to 0L, "bonus" to 0L),
            Host.users().child("profile/$uid/bank").readNow().value)
        val activities = Host.users().child("activity/$uid").readNow().children.map { it.child("type").value }
        assertEquals(2, activities.count { it == "BankInit" }) // at sign-up and now
        val modal = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(modal.isShowing)
        assertEquals(settings.getString(R.string.msg_modal_title_reset_bank), modal.findViewById<TextView>(android.R.id.message)!!.text)
        // The 10000 bank is shown abbreviated as 10 K.
        assertTrue(Host.visibleTexts(settings).contains("10 K"))
    }
}
