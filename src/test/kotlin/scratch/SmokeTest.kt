package scratch
import android.app.Activity
import android.content.Intent
import com.almetro.betsim.android.Host
import com.almetro.betsim.android.R
import com.almetro.betsim.android.ui.activities.SplashActivity
import com.almetro.betsim.android.ui.activities.account.*
import com.almetro.betsim.android.ui.activities.main.*
import com.almetro.betsim.android.ui.activities.promo.*
import com.almetro.betsim.android.ui.activities.shop.*
import com.almetro.betsim.android.ui.activities.support.*
import com.almetro.betsim.android.ui.activities.ext.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SmokeTest {
    @Test fun smoke() {
        Host.install(); Host.startServers(); Host.loadContent()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val login = Host.followStarted(splash, LoginActivity::class.java)
        Host.idle(500)
        Host.tap(login, login.getString(R.string.lay_sign_in_google))
        Host.completeActivityForResult(login)
        Host.waitUntil { org.robolectric.Shadows.shadowOf(login).peekNextStartedActivity() != null }
        val explore = Host.followStarted(login, ExploreActivity::class.java)
        Host.idle(2000)
        val list = listOf(MyAccountActivity::class.java, MyBetsActivity::class.java, SettingsActivity::class.java, InviteActivity::class.java, ProfitCoinsActivity::class.java, RedeemCodeActivity::class.java, ShopActivity::class.java, MyPurchasesActivity::class.java, SupportActivity::class.java)
        for (c in list) {
            try {
                val a = Robolectric.buildActivity(c, Intent(explore, c)).setup().get()
                Host.idle(2000)
                Host.screenshot(a, File("/tmp/smoke/${c.simpleName}.png"))
                println("SMOKE ${c.simpleName}: " + Host.visibleTexts(a).joinToString(" | "))
            } catch (e: Throwable) { println("SMOKE ${c.simpleName} FAILED: $e"); e.printStackTrace(System.out) }
        }
    }
}
