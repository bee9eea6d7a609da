/*
 * Checks Google, Facebook and Twitter sign-in. It covers what the first sign-in writes to the
 * user's profile and activity, how refused writes are retried without duplicate entries, and what
 * the login screen shows when Firebase Auth refuses a sign-in.
 */
package com.almetro.betsim.android.account

import com.almetro.betsim.android.Host
import com.almetro.betsim.android.R
import com.almetro.betsim.android.sports.passTime
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @Test
    fun googleSignInRegistersANewUserAndOpensExplore() {
        val explore = Host.signIn()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val profile = Host.users().child("profile/$uid").readNow()

        assertEquals("Ada", profile.child("name").value)
        // Invite codes are B followed by five characters.
        assertTrue(profile.child("invite_code").value.toString().matches(Regex("B.{5}")))
        // A new user starts with 10000 available and gets both the UserSignIn and BankInit
        // activity entries.
        assertEquals(10000L, profile.child("bank/available").value)
        val activities = Host.users().child("activity/$uid").readNow().children.map { it.child("type").value }
        assertTrue(activities.containsAll(listOf("UserSignIn", "BankInit")))
        assertTrue(Host.visibleTexts(explore).contains("Soccer"))
    }

    @Test
    fun profileAndLastLoginWritesThatFailAtFirstSignInOnceWhenTheyAreSaved() {
        val users = Host.rules("https://app-users.example/")
        Host.loadContent()
        // Writes under profile are refused from the start, so the first sign-in's profile write
        // fails and is left to its retry.
        users.deniedWrites = "profile"
        Host.startSignIn(fresh = false)
        Host.idle(500)
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        users.deniedWrites = "profile/$uid/last_login" // the profile's retry goes through, the last login's fails
        passTime(1)
        users.deniedWrites = null
        // Once every write is allowed, each activity type must exist exactly once: the retries
        // record no duplicate UserSignIn or UserLogInGoogle.
        passTime(5)
        val activities = Host.users().child("activity/$uid").readNow().children.map { it.child("type").value }
        assertEquals(listOf(1, 1), listOf("UserSignIn", "UserLogInGoogle").map { type -> activities.count { it == type } })
    }

    @Test
    fun aSignInThatFirebaseRefusesSaysSoOnTheLoginScreen() {
        // The error is set only for the sign-in started next, and is cleared before the app
        // handles the result.
        FirebaseAuth.getInstance().signInError = FirebaseAuthException("A network error has occurred.")
        val login = Host.startSignIn()
        FirebaseAuth.getInstance().signInError = null
        Host.idle(500)
        assertEquals(login.getString(R.string.msg_google_error_login), ShadowToast.getTextOfLatestToast())
        // A refused sign-in leaves the user on the login screen, with a toast and no next
        // activity.
        assertNull(shadowOf(login).peekNextStartedActivity())
    }

    @Test
    fun facebookAndTwitterSignInToTheirOwnUsers() {
        Host.signIn(R.string.lay_sign_in_facebook)
        val facebookUid = FirebaseAuth.getInstance().currentUser!!.uid
        Host.signIn(R.string.lay_sign_in_twitter, fresh = false)
        val twitterUid = FirebaseAuth.getInstance().currentUser!!.uid

        // Each provider gets its own uid, with an auth entry named Facebook or Twitter under that
        // profile.
        assertTrue(facebookUid != twitterUid)
        assertTrue(Host.users().child("profile/$facebookUid/auth/Facebook").readNow().exists())
        assertTrue(Host.users().child("profile/$twitterUid/auth/Twitter").readNow().exists())
    }
}
