/*
 * Checks the bank figures that the app derives from a signed-in user's bets and profile:
 * available, bonus, exposure and total. Each test signs in through Host, writes bets, multiples or
 * bank fields into the users database, and lets the app react with Host.idle. It then reads both
 * the screen (the action-bar label or the "my bank" modal) and the exposure or bank nodes that the
 * app writes back. The last test covers the bank reset and its dialog.
 */
package com.almetro.betsim.android.account

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.almetro.betsim.android.Host
import com.almetro.betsim.android.R
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BankTest {
    /**
     * Builds one simple bet record. A null value marks a leg of the multiple named by ref, and
     * resolved marks the bet as settled. All bets share one event and selection, so only id,
     * value, resolved and ref vary.
     */
    private fun bet(id: String, value: Long?, resolved: Boolean = false, ref: String? = null) = mapOf(
        "id" to id, "event_date" to 1913205600000, "event_type_id" to 1, "competition_id" to 2005001,
        "competition_name" to "Premier Division", "event_id" to 31000101, "event_name" to "Northbridge United v Riverside City",
        "market_id" to "1.310001011", "market_name" to "Match Odds", "selection_id" to 4700001,
        "selection_name" to "Northbridge United", "fee" to 2.1, "status" to "ACTIVE", "value" to value,
        "timestamp" to System.currentTimeMillis(), "resolved" to resolved, "ref_multiple" to ref)

    /** Taps the bank in the action bar; returns the "my bank" modal's exposure and total. */
    private fun myBank(activity: Activity): List<String> {
        // The action-bar bank label is the first visible text ending in " K", such as "10 K".
        Host.tap(activity.window.decorView, Host.visibleTexts(activity).first { it.endsWith(" K") })
        Host.idle(1000)
        val modal = ShadowDialog.getLatestDialog()
        assertTrue(modal.isShowing)
        // The four texts come back in this order: available, bonus, exposure, total.
        return listOf(R.id.bank_available, R.id.bank_bonus, R.id.bank_exposure, R.id.bank_total).map { modal.findViewById<TextView>(it).text.toString() }
    }

    @Test
    fun myBankShowsTheExposureOfTheOpenSimpleAndMultipleBets() {
        val explore = Host.signIn()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // b1 stakes 250, while legs l1 and l2 carry no value of their own, so they reach the
        // exposure only through multiple m1.
        Host.users().child("bet/$uid").setValue(mapOf("b1" to bet("b1", 250),
            "l1" to bet("l1", null, ref = "m1"), "l2" to bet("l2", null, ref = "m1")))
        Host.users().child("bet_multiple/$uid/m1").setValue(mapOf("id" to "m1", "fee" to 4.4, "value" to 500,
            "timestamp" to System.currentTimeMillis(), "resolved" to false, "status" to "ACTIVE", "counters" to mapOf("total" to 2)))
        Host.users().child("profile/$uid/bank/bonus").setValue(40)
        Host.idle()

        // Exposure 750 is b1's 250 plus m1's 500. The total 10,790 is 10,000 available plus 40
        // bonus plus 750 exposure.
        assertEquals(listOf("10,000", "40", "750", "10,790"), myBank(explore))
        // The app also writes the recomputed exposure back to the profile.
        assertEquals(750L, Host.users().child("profile/$uid/bank/exposure").readNow().value)
    }

    @Test
    fun theBankShownIsTheSignedInUsersNotTheOneBefore() {
        Host.signIn()
        val before = FirebaseAuth.getInstance().currentUser!!.uid
        // Signs in again with Facebook without a fresh install. The write below goes to the first
        // user's uid, and the label must stay at 10 K, so the display does not follow that uid's
        // bank.
        val explore = Host.signIn(R.string.lay_sign_in_facebook, fresh = false)
        Host.users().child("profile/$before/bank/available").setValue(3000)
        Host.idle(500)
        assertTrue(Host.visibleTexts(explore).contains("10 K"))
    }

    @Test
    fun exposureIsTheSumOfTheUnresolvedSimpleStakes() {
        val explore = Host.signIn()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        Host.users().child("profile/$uid/bank/exposure").setValue(900) // out of date
        Host.users().child("bet/$uid").setValue(mapOf("b1" to bet("b1", 250), "b2" to bet("b2", 150),
            "b3" to bet("b3", 600, resolved = true)))
        Host.idle()

        // Only the unresolved b1 (250) and b2 (150) count, giving 400. Resolved b3's 600 and the
        // stored 900 are ignored, and 400 replaces 900 in the profile.
        assertEquals("400", myBank(explore)[2])
        assertEquals(400L, Host.users().child("profile/$uid/bank/exposure").readNow().value)
    }

    @Test
    fun theBankIsResetWhenItsTotalFallsBelowTwiceTheMinimumBet() {
        val explore = Host.signIn()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val bank = Host.users().child("profile/$uid/bank")
        // Counts the BankInit entries in the user's activity log, so the test can tell whether a
        // new bank was granted.
        val bankInits = { Host.users().child("activity/$uid").readNow().children.count { it.child("type").value == "BankInit" } }
        val atSignUp = bankInits()

        bank.setValue(mapOf("init" to 10000, "available" to 100, "exposure" to 60, "bonus" to 40)) // 200: still playable
        Host.idle(500)
        assertEquals(100L, bank.child("available").readNow().value)
        // The action bar shows 140 here, equal to available 100 plus bonus 40, and no reset and no
        // new BankInit entry follow.
        assertTrue(Host.visibleTexts(explore).contains("140"))
        assertEquals(atSignUp, bankInits())

        // Bonus 39 drops the total to 199, one below the 200 that was kept, and this triggers the
        // reset.
        bank.child("bonus").setValue(39)
        Host.idle(500)
        // After the reset all four fields are rewritten: available goes back to init, and exposure
        // and bonus go to zero.
        assertEquals(mapOf("init" to 10000L, "available" to 10000L, "exposure" to 0L, "bonus" to 0L), bank.readNow().value)
        val modal = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(modal.isShowing)
        assertEquals(explore.getString(R.string.msg_modal_title_reset_bank), modal.findViewById<TextView>(R.id.alertTitle)!!.text)
        assertTrue(Host.visibleTexts(explore).contains("10 K"))
        assertTrue(bankInits() > atSignUp)
    }
}
