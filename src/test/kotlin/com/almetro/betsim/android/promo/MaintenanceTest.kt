/*
 * Checks the maintenance notice. launch turns on the enable flag in the admin database and opens
 * the app from SplashActivity through LoginActivity. The tests then check that the notice is all
 * that shows, that its Close button finishes the screen, and that a destroyed login screen no
 * longer reacts to the flag.
 */
package com.almetro.betsim.android.promo

import android.content.ContextWrapper
import com.almetro.betsim.android.Host
import com.almetro.betsim.android.ui.activities.SplashActivity
import com.almetro.betsim.android.ui.activities.account.LoginActivity
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MaintenanceTest {
    private val notice = listOf("Under maintenance", "Betsim is under maintenance. Please come back in a few minutes.", "Close")
    private val flag = Host.db("https://admin-database.example/").child("system/maintenance/enable")

    private fun launch(): LoginActivity {
        flag.setValue(true)
        Host.idle()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Login is reached from the splash screen, then given a second to react to the flag.
        return Host.followStarted(splash, LoginActivity::class.java).also { Host.idle(1000) }
    }

    @After
    fun maintenanceEnds() {
        // Turns the flag off again after each test.
        flag.setValue(false)
        Host.idle()
    }

    @Test
    fun duringMaintenanceTheAppShowsOnlyTheNoticeAndItsButtonClosesTheApp() {
        Host.install()
        Host.startServers()
        FirebaseAuth.getInstance().signOut()
        Host.loadContent()
        val login = launch()
        assertEquals(notice, Host.dialogTexts())
        Screens.tapInDialog("Close")
        assertTrue(login.isFinishing)
    }

    @Test
    fun aDestroyedLoginScreenNoLongerWatchesForMaintenance() {
        Host.install()
        Host.startServers()
        FirebaseAuth.getInstance().signOut()
        Host.loadContent()
        // A login screen taken through its whole lifecycle to destroy before maintenance starts.
        val closed = Robolectric.buildActivity(LoginActivity::class.java).setup().pause().stop().destroy().get()
        launch()
        // Walks each shown dialog's context through its ContextWrapper base contexts; none may
        // lead to the destroyed screen.
        assertTrue(ShadowDialog.getShownDialogs().none { d -> generateSequence(d.context) { (it as? ContextWrapper)?.baseContext }.contains(closed) })
    }

    @Test
    fun aSignedInUserIsHeldAtTheNoticeToo() {
        Host.signIn()
        val login = launch()
        assertEquals(notice, Host.dialogTexts())
        // Even for a signed-in user, the app starts nothing beyond the login screen.
        assertNull(shadowOf(login).peekNextStartedActivity())
    }
}
