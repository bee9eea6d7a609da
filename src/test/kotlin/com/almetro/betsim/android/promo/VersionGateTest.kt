/*
 * Checks the update gate: when the minimum-version property names a newer build than this one,
 * sign-in ends on the login screen with no Firebase user and an update dialog, and closing that
 * dialog starts a view intent for the app's store page. The companion sets the property before the
 * class's test runs and clears it afterwards, so later test classes start without the requirement.
 */
package com.almetro.betsim.android.promo

import android.content.Intent
import com.almetro.betsim.android.Host
import com.almetro.betsim.android.ui.activities.account.LoginActivity
import com.google.firebase.auth.FirebaseAuth
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VersionGateTest {
    companion object {
        /** Remote Config asks for version 2.1.0 (code 260); this build is 2.0.6.2 (251). */
        @BeforeClass @JvmStatic
        fun newVersionRequired() {
            // Set at class level so the value is in place before the test's sign-in starts the
            // app; the dialog text asserted below echoes the "2.1.0" name from this JSON.
            System.setProperty("firebase.remoteconfig.require_min_android_version", "{\"name\":\"2.1.0\",\"code\":260}")
        }

        @AfterClass @JvmStatic
        fun clear() { System.clearProperty("firebase.remoteconfig.require_min_android_version") }
    }

    @Test
    fun anOldBuildSignsTheUserOutAndSendsThemToTheStore() {
        val explore = Host.signIn()
        // The gate is expected to move from the explore screen to LoginActivity on its own;
        // idle(500) lets the sign-out and the dialog settle before they are checked.
        val login = Host.followStarted(explore, LoginActivity::class.java).also { Host.idle(500) }
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(listOf("Update required", "Your version (2.0.6.2) is no longer supported. Please update to version 2.1.0 or later.",
            "Close"), Host.dialogTexts())
        Screens.tapInDialog("Close")
        // The store intent is read from the login screen's shadow, since that is the activity
        // expected to start it once "Close" is tapped.
        val store = shadowOf(login).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, "https://play.google.com/store/apps/details?id=com.almetro.betsim.android"),
            listOf(store.action, store.dataString))
    }
}
