/*
 * Follows an invite from code to credit. The inviter copies the code, and a friend signed in with
 * another provider redeems it and is paid at once. The inviter is paid and gets the bonus rate on
 * a later sign-in, once the per-process load is reset. The promo/invite entry ties together the
 * code, the friend and the completion time. The tests also check refused codes, a write that fails
 * at first and the rate read from remote config. uid() and inviteCode() follow whoever signed in
 * last.
 */
package com.almetro.betsim.android.promo

import android.content.ClipboardManager
import com.almetro.betsim.android.Host
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.managers.PromoInviteManager
import com.almetro.betsim.android.sports.passTime
import com.almetro.betsim.android.ui.activities.promo.InviteActivity
import com.almetro.betsim.android.ui.activities.promo.RedeemCodeActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class InviteTest {
    private fun uid() = FirebaseAuth.getInstance().currentUser!!.uid
    private fun bonus(uid: String) = Host.users().child("profile/$uid/bank/bonus").readNow().value
    private fun activities(uid: String) = Host.users().child("activity/$uid").readNow().children.map { it.child("type").value }

    /** The app process starts over: the invite bonus is loaded once per process. */
    private fun newProcess() = PromoInviteManager::class.java.getDeclaredField("isCalledLoadBonusRate")
        .apply { isAccessible = true }.setBoolean(PromoInviteManager, false)

    private fun inviteCode() = Host.users().child("profile/${uid()}/invite_code").readNow().value as String

    /** A friend signs in with Facebook and opens Redeem code. */
    private fun friendRedeems() = Screens.drawer(Host.signIn(R.string.lay_sign_in_facebook, fresh = false),
        R.id.menu_main_item_redeem_code, RedeemCodeActivity::class.java)

    @Test
    fun aFriendRedeemsTheInviteCodeAndTheInviterIsCreditedOnReturn() {
        val invite = Screens.drawer(Host.signIn(), R.id.menu_main_item_invite, InviteActivity::class.java)
        val inviter = uid()
        val code = inviteCode()
        // Tapping the code copies it to the clipboard and confirms with a toast.
        Host.tap(invite.window.decorView, code)
        val clipboard = invite.getSystemService(ClipboardManager::class.java)
        assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("Code copied", ShadowToast.getTextOfLatestToast())

        assertEquals(listOf("You earned 1,000 coins!", "Ada, your friend's invite gave you 1,000 coins.", "Close"),
            Screens.redeem(friendRedeems(), code))
        val friend = uid()
        assertEquals(1000L, bonus(friend))
        val entry = Host.users().child("promo/invite").readNow().children.single()
        // complete stays 0 until the inviter has been credited.
        assertEquals(listOf(code, friend, 0L), listOf("code", "user", "complete").map { entry.child(it).value })
        assertTrue(activities(friend).contains("PurchaseInvite"))

        newProcess()
        Host.signIn(fresh = false)
        // The inviter's credit arrives as a modal, which is awaited rather than idled for a fixed
        // time.
        Host.waitUntil(what = "invite modal") { Host.dialogTexts().contains("You earned 1,000 coins!") }
        assertTrue(Host.dialogTexts().contains(
            "A friend used your invite code. You received 1,000 coins and your bonus rate is now 5%."))
        assertEquals(1000L, bonus(inviter))
        // complete now holds a positive value, which marks the entry as credited.
        assertTrue(entry.ref.child("complete").readNow().value as Long > 0)
        assertTrue(activities(inviter).contains("BonusRateByInvite"))
        assertEquals(5L, Host.users().child("profile/$inviter/bonus_rate").readNow().value)
    }

    @Test
    fun anInviteThatCouldNotBeSavedAtFirstIsCreditedOnceWhenItIs() {
        Host.signIn()
        val code = inviteCode()
        val redeem = friendRedeems()
        // Only the redeem itself runs while writes to promo/invite are refused.
        Host.rules("https://app-users.example/").deniedWrites = "promo/invite"
        Screens.redeem(redeem, code)
        Host.rules("https://app-users.example/").deniedWrites = null
        passTime(5)
        // After writes are allowed again, the friend has 1000, not 2000, and there is one entry:
        // the retry credits once.
        assertEquals(1000L, bonus(uid()))
        assertEquals(1L, Host.users().child("promo/invite").readNow().childrenCount)
    }

    @Test
    fun theInviteRateIsShownAsAWholePercent() {
        // Sets invite_rate to 0.15 for the fetch below; the finally clause clears it so it does
        // not reach other tests.
        System.setProperty("firebase.remoteconfig.invite_rate", "0.15")
        try {
            val explore = Host.signIn()
            FirebaseRemoteConfig.getInstance().apply { fetch(0); activate() }
            val invite = Screens.drawer(explore, R.id.menu_main_item_invite, InviteActivity::class.java)
            assertTrue(Host.visibleTexts(invite).contains("For each friend you get 1,000 coins and a 15% bonus on your winnings."))
            // The 0.15 rate becomes the whole percent 15, both in the text and from the private
            // getConfigInviteRate.
            assertEquals(15, PromoInviteManager::class.java.getDeclaredMethod("getConfigInviteRate")
                .apply { isAccessible = true }.invoke(PromoInviteManager)) // the rate each invite credits
        } finally {
            System.clearProperty("firebase.remoteconfig.invite_rate")
        }
    }

    @Test
    fun ownCodeAndASecondInviteCodeAreRefused() {
        Host.signIn()
        val first = inviteCode()
        Host.signIn(R.string.lay_sign_in_twitter, fresh = false)
        val second = inviteCode()
        val redeem = friendRedeems()
        val refused = listOf("Invalid code", "You have already used an invite code", "Close")

        // The current user is now the friend, so inviteCode() here is the friend's own code,
        // refused with the same texts as a second invite.
        assertEquals(refused, Screens.redeem(redeem, inviteCode()))
        assertEquals("You earned 1,000 coins!", Screens.redeem(redeem, first)[0])
        assertEquals(refused, Screens.redeem(redeem, second))
        // Only the first code paid: the bonus stays at 1000, with one promo/invite entry.
        assertEquals(1000L, bonus(uid()))
        assertEquals(1L, Host.users().child("promo/invite").readNow().childrenCount)
    }
}
