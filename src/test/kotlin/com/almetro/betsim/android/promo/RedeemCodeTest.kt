package com.almetro.betsim.android.promo

import com.almetro.betsim.android.Host
import com.almetro.betsim.android.R
import com.almetro.betsim.android.ui.activities.promo.RedeemCodeActivity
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
    private lateinit var redeem: RedeemCodeActivity

    private fun open() {
        redeem = Screens.drawer(Host.signIn(), R.id.menu_main_item_redeem_code, RedeemCodeActivity::class.java)
    }

    private fun enter(code: String): List<String> {
        Screens.type(redeem, R.id.edittext_code, code)
        Host.tap(redeem, "Redeem")
        Host.idle(500)
        return Host.dialogTexts().also { Host.dialog()?.dismiss() }
    }

    @Test
    fun aPromoCodeAddsItsValueToTheBank() {
        open()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid

        assertEquals(listOf("Code redeemed!", "You received 500 coins.", "Close"), enter("RWELCOME500"))
        assertEquals(500L, Host.users().child("profile/$uid/bank/bonus").readNow().value)
        val used = Host.users().child("promo/codes").readNow().children.single()
        assertEquals(listOf("RWELCOME500", uid, 500L), listOf("code", "user", "meta-value").map { used.child(it).value })
        val activity = Host.users().child("activity/$uid").readNow().children.last()
        assertEquals(listOf("PurchasePromoCodeRetribution", "RWELCOME500"), listOf("type", "meta-code").map { activity.child(it).value })
        assertEquals(1L, Host.db("https://admin-database.example/").child("promocodes/promo_1/use").readNow().value)
    }

    @Test
    fun usedDisabledExhaustedUnknownAndEmptyCodesAreRefused() {
        open()
        enter("RWELCOME500")
        assertEquals(listOf("Invalid code", "You have already used this code", "Close"), enter("RWELCOME500"))
        assertEquals(listOf("Invalid code", "This code is no longer active", "Close"), enter("ROLDSEASON"))
        assertEquals(listOf("Invalid code", "This code has reached its usage limit", "Close"), enter("RFIRST100"))
        assertEquals(listOf("Invalid code", "Close"), enter("RNOSUCHCODE"))
        assertEquals(listOf("Invalid code", "Close"), enter("BNOONE"))
        assertEquals(listOf("Invalid code", "Close"), enter("XWELCOME500"))
        ShadowToast.reset()
        assertTrue(enter("").isEmpty())
        assertEquals("Enter a code", ShadowToast.getTextOfLatestToast())

        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        assertEquals(500L, Host.users().child("profile/$uid/bank/bonus").readNow().value)
        assertEquals(1L, Host.users().child("promo/codes").readNow().childrenCount)
        assertNull(Host.users().child("promo/invite").readNow().value)
        assertEquals(1L, Host.db("https://admin-database.example/").child("promocodes/promo_1/use").readNow().value)
    }
}
