/*
 * Walks the main navigation drawer of a signed-in user. Each menu item is fired through the menu
 * itself, and Host.followStarted checks which activity it started. The About item opens a dialog
 * whose two policy buttons each open a further dialog holding a WebView. Logout ends at the login
 * screen with no Firebase user. All steps run in one test on one Explore activity, so logout has
 * to come last.
 */
package com.almetro.betsim.android.account

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.almetro.betsim.android.Host
import com.almetro.betsim.android.R
import com.almetro.betsim.android.ui.activities.account.LoginActivity
import com.almetro.betsim.android.ui.activities.account.MyAccountActivity
import com.almetro.betsim.android.ui.activities.account.MyBetsActivity
import com.almetro.betsim.android.ui.activities.account.SettingsActivity
import com.almetro.betsim.android.ui.activities.main.ExploreActivity
import com.almetro.betsim.android.ui.activities.promo.InviteActivity
import com.almetro.betsim.android.ui.activities.promo.ProfitCoinsActivity
import com.almetro.betsim.android.ui.activities.promo.RedeemCodeActivity
import com.almetro.betsim.android.ui.activities.shop.MyPurchasesActivity
import com.almetro.betsim.android.ui.activities.shop.ShopActivity
import com.almetro.betsim.android.ui.activities.support.SupportActivity
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DrawerTest {
    @Test
    fun everyDrawerItemOpensItsScreenAboutShowsTheVersionAndPagesAndLogoutSignsOut() {
        val explore = Host.signIn()
        val menu = explore.findViewById<NavigationView>(R.id.nav_main_side_view).menu
        // Maps each item to the activity it must start; Explore starts Explore again.
        val screens = mapOf(
            R.id.menu_main_item_explore to ExploreActivity::class.java, R.id.menu_main_item_account to MyAccountActivity::class.java,
            R.id.menu_main_item_my_bets to MyBetsActivity::class.java, R.id.menu_main_item_invite to InviteActivity::class.java,
            R.id.menu_main_item_redeem_code to RedeemCodeActivity::class.java, R.id.menu_main_item_profit_coins to ProfitCoinsActivity::class.java,
            R.id.menu_main_item_shop to ShopActivity::class.java, R.id.menu_main_item_my_purchases to MyPurchasesActivity::class.java,
            R.id.menu_main_item_settings to SettingsActivity::class.java, R.id.menu_main_item_support to SupportActivity::class.java)
        screens.forEach { (item, screen) ->
            menu.performIdentifierAction(item, 0)
            val opened = Host.followStarted(explore, screen)
            Host.idle(300)
            // A screen passes if it shows some text and is not finishing; the class name serves as
            // the failure message.
            assertTrue(screen.simpleName, Host.visibleTexts(opened).isNotEmpty() && !opened.isFinishing)
            if (item != R.id.menu_main_item_explore) // each screen titles itself and checks its item
                assertEquals(menu.findItem(item).title, opened.findViewById<TextView>(R.id.toolbar_title).text)
        }

        menu.performIdentifierAction(R.id.menu_main_item_about_us, 0)
        Host.idle()
        val about = ShadowDialog.getLatestDialog()
        // The version is read as shown text from the About dialog.
        assertEquals("2.0.6.2", about.findViewById<TextView>(R.id.app_version).text)
        val pages = listOf(R.id.btn_policiy_terms, R.id.btn_policiy_private).map { button ->
            about.findViewById<View>(button).performClick()
            Host.idle()
            // Each button opens a new dialog. The latest dialog's view tree is searched for its
            // WebView, and the shadow gives the URL it last loaded.
            shadowOf(webView(ShadowDialog.getLatestDialog().window!!.decorView)).lastLoadedUrl
        }
        // The terms page and the privacy page load in that order, matching the button list.
        assertEquals(listOf("https://app.example/en/terms", "https://app.example/en/privacy"), pages)

        menu.performIdentifierAction(R.id.menu_main_item_logout, 0)
        Host.followStarted(explore, LoginActivity::class.java)
        // Logout both starts the login screen and signs out of Firebase.
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    /**
     * Searches depth-first for the first WebView under view, returning null when the tree has
     * none.
     */
    private fun webView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { webView(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }
}
