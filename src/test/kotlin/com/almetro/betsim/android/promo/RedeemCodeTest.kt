/*
 * Tests the redeem screen through Screens.redeem, which types a code, taps Redeem and returns the
 * texts of the answer dialog before closing it. After a redemption the tests read three places in
 * the users database (the bank bonus, the promo/codes record and the activity log) and the code's
 * use counter in a separate admin database. Host.rules can deny writes to one path so that a
 * failed save can be simulated, and passTime lets delayed work run. Each test calls open first,
 * because redeem is only set there.
 */
package com.almetro.betsim.android.promo

import com.almetro.betsim.android.Host
import com.almetro.betsim.android.R
import com.almetro.betsim.android.sports.passTime
import com.almetro.betsim.android.ui.activities.promo.RedeemCodeActivity
import com.almetro.betsim.android.ui.listeners.ValueEventResponse
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RedeemCodeTest {
    /**
     * Set by open(); a test that skips open() fails on first use.
     */
    private lateinit var redeem: RedeemCodeActivity

    private fun open() {
        // Signs in, then opens the redeem screen from the drawer entry, the way a user reaches it.
        redeem = Screens.drawer(Host.signIn(), R.id.menu_main_item_redeem_code, RedeemCodeActivity::class.java)
    }

    @Test
    fun aPromoCodeAddsItsValueToTheBank() {
        open()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid

        // The dialog texts are title, message and button, in that order.
        assertEquals(listOf("Code redeemed!", "You received 500 coins.", "Close"), Screens.redeem(redeem, "RWELCOME500"))
        assertEquals(500L, Host.users().child("profile/$uid/bank/bonus").readNow().value)
        val used = Host.users().child("promo/codes").readNow().children.single()
        // The used-code record keeps the code, the redeeming user and the credited value.
        assertEquals(listOf("RWELCOME500", uid, 500L), listOf("code", "user", "meta-value").map { used.child(it).value })
        val activity = Host.users().child("activity/$uid").readNow().children.last()
        assertEquals(listOf("PurchasePromoCodeRetribution", "RWELCOME500"), listOf("type", "meta-code").map { activity.child(it).value })
        // RWELCOME500's counter in the admin database is promo_1, going from 0 to 1.
        assertEquals(1L, Host.db("https://admin-database.example/").child("promocodes/promo_1/use").readNow().value)
    }

    @Test
    fun aRedemptionByAnotherUserMeanwhileIsCounted() {
        open()
        val use = Host.db("https://admin-database.example/").child("promocodes/promo_1/use")
        // another user redeems the code while this user's redemption is under way
        Host.users().child("promo/codes").addValueEventListener(ValueEventResponse({ if (it.hasChildren()) use.setValue(1) }, {}))
        Screens.redeem(redeem, "RWELCOME500")
        assertEquals(2L, use.readNow().value)
    }

    @Test
    fun aCodeThatCouldNotBeSavedAtFirstIsCreditedOnceWhenItIs() {
        open()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // While promo/codes is denied, the first save of the redemption fails.
        Host.rules("https://app-users.example/").deniedWrites = "promo/codes"
        Screens.redeem(redeem, "RWELCOME500")
        Host.rules("https://app-users.example/").deniedWrites = null
        // After writes are allowed again, passing time lets the redemption complete; the checks
        // then require exactly one credit of 500 and a single record.
        passTime(5)
        assertEquals(500L, Host.users().child("profile/$uid/bank/bonus").readNow().value)
        assertEquals(1L, Host.users().child("promo/codes").readNow().childrenCount)
    }

    @Test
    fun usedDisabledExhaustedUnknownAndEmptyCodesAreRefused() {
        open()
        // The first redemption succeeds, so the next attempt with the same code is refused as
        // already used.
        Screens.redeem(redeem, "RWELCOME500")
        assertEquals(listOf("Invalid code", "You have already used this code", "Close"), Screens.redeem(redeem, "RWELCOME500"))
        assertEquals(listOf("Invalid code", "This code is no longer active", "Close"), Screens.redeem(redeem, "ROLDSEASON"))
        assertEquals(listOf("Invalid code", "This code has reached its usage limit", "Close"), Screens.redeem(redeem, "RFIRST100"))
        // Unknown codes get only the generic title and the button, with no reason text.
        assertEquals(listOf("Invalid code", "Close"), Screens.redeem(redeem, "RNOSUCHCODE"))
        assertEquals(listOf("Invalid code", "Close"), Screens.redeem(redeem, "BNOONE"))
        assertEquals(listOf("Invalid code", "Close"), Screens.redeem(redeem, "XWELCOME500"))
        // Cleared so the toast read below can only come from the empty attempt.
        ShadowToast.reset()
        // An empty code opens no dialog at all and is answered with a toast.
        assertTrue(Screens.redeem(redeem, "").isEmpty())
        assertEquals("Enter a code", ShadowToast.getTextOfLatestToast())

        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // After all the refusals, only the first redemption's effects remain: one credit, one
        // record, no invite entry and a counter of 1.
        assertEquals(500L, Host.users().child("profile/$uid/bank/bonus").readNow().value)
        assertEquals(1L, Host.users().child("promo/codes").readNow().childrenCount)
        assertNull(Host.users().child("promo/invite").readNow().value)
        assertEquals(1L, Host.db("https://admin-database.example/").child("promocodes/promo_1/use").readNow().value)
    }
}
