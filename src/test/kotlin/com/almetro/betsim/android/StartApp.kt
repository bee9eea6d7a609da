package com.almetro.betsim.android

import com.almetro.betsim.android.ui.activities.SplashActivity
import com.almetro.betsim.android.ui.activities.account.LoginActivity
import com.almetro.betsim.android.ui.activities.main.ExploreActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The start command (`mvn -B test -Pstart`): the host launches the app from its launcher, taps
 * "sign in with Google" and shows the login screen and then Explore. The start profile sets
 * the graphics mode (NATIVE by default, for screenshots with real pixels).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        Host.install()
        Host.startServers()
        Host.loadContent()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val login = Host.followStarted(splash, LoginActivity::class.java)
        Host.idle(1000)
        show(login, "login")

        Host.tap(login, login.getString(R.string.lay_sign_in_google))
        Host.completeActivityForResult(login)
        Host.waitUntil(what = "sign-in") { org.robolectric.Shadows.shadowOf(login).peekNextStartedActivity() != null }
        val explore = Host.followStarted(login, ExploreActivity::class.java)
        Host.idle(3000)
        show(explore, "explore")
    }

    private fun show(activity: android.app.Activity, name: String) {
        val file = File("target/start/$name.png")
        Host.screenshot(activity, file)
        println("== $name (${file.path})")
        Host.visibleTexts(activity).forEach { println("  $it") }
    }
}
