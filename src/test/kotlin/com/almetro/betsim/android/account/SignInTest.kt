package com.almetro.betsim.android.account

import com.almetro.betsim.android.Host
import com.almetro.betsim.android.R
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @Test
    fun googleSignInRegistersANewUserAndOpensExplore() {
        val explore = Host.signIn()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val profile = Host.users().child("profile/$uid").readNow()

        assertEquals("Ada", profile.child("name").value)
        assertTrue(profile.child("invite_code").value.toString().matches(Regex("B.{5}")))
        assertEquals(10000L, profile.child("bank/available").value)
        val activities = Host.users().child("activity/$uid").readNow().children.map { it.child("type").value }
        assertTrue(activities.containsAll(listOf("UserSignIn", "BankInit")))
        assertTrue(Host.visibleTexts(explore).contains("Soccer"))
    }

    @Test
    fun facebookAndTwitterSignInToTheirOwnUsers() {
        Host.signIn(R.string.lay_sign_in_facebook)
        val facebookUid = FirebaseAuth.getInstance().currentUser!!.uid
        Host.signIn(R.string.lay_sign_in_twitter, fresh = false)
        val twitterUid = FirebaseAuth.getInstance().currentUser!!.uid

        assertTrue(facebookUid != twitterUid)
        assertTrue(Host.users().child("profile/$facebookUid/auth/Facebook").readNow().exists())
        assertTrue(Host.users().child("profile/$twitterUid/auth/Twitter").readNow().exists())
    }
}
