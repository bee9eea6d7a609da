/*
 * Base screen that other activities extend: it sends the user to SplashActivity when app data is
 * not ready, and otherwise builds the shared drawer layout with its menu, profile header, optional
 * ad banner and custom action bar. The banner view is created only when a banner is requested, so
 * the lifecycle and visibility methods wrap every use of it in try/catch. Subclasses drive shared
 * UI through public helpers: two loader styles (a dialog and an in-layout swap), a try-again
 * panel, banner visibility, an action-bar click callback and a restart.
 */
package com.almetro.betsim.android.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat

import com.crashlytics.android.Crashlytics
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.navigation.NavigationView
import com.almetro.betsim.android.Betsim
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.loadImageUrl
import com.almetro.betsim.android.extensions.showToast
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.lib.config.Config
import com.almetro.betsim.android.lib.config.LocaleManager
import com.almetro.betsim.android.lib.user.UserAccount
import com.almetro.betsim.android.lib.utils.Util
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
import com.almetro.betsim.android.ui.dialogs.LoaderDialog
import com.almetro.betsim.android.ui.dialogs.modalview.ModalViewDialog
import com.almetro.betsim.android.ui.helpers.RedirectTo
import com.almetro.betsim.android.ui.helpers.ViewElement

import io.fabric.sdk.android.Fabric

import kotlinx.android.synthetic.main.activity_navigator.*

import java.io.Serializable

abstract class ControllerApplicationActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Assigned only in onAdBannerRequest, so reading it when no banner was requested throws, and
     * the surrounding catch blocks swallow that.
     */
    private lateinit var bannerAdView: AdView
    /**
     * Replaced by a newly inflated view on every onStart.
     */
    private lateinit var layoutActionBar: LinearLayout

    /**
     * Created lazily by showDialogLoader and reused, and dismissed in onPause and onDestroy so it
     * does not outlive the activity's window.
     */
    private var dialogLoader: AlertDialog? = null
    /**
     * Read when the click happens, not when the view is built, so a callback set after onStart
     * still takes effect; the default does nothing.
     */
    private var onClickActionBar: () -> Unit = { }
    private var isShowingFloatingButtonVideo = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Fabric.with(this, Crashlytics())
        // When the app is not initialized, isInitApp has already started SplashActivity and
        // finished this one, so returning here skips all view setup; otherwise the logged-in
        // user's language is applied before the layout is inflated.
        if (!isInitApp(this)) return else LocaleManager.setNewLocale(this, Betsim.app.userLoggedIn.lang)

        setContentView(R.layout.activity_navigator)
        setSupportActionBar(toolbar)

        // Links the drawer to the toolbar's drawer icon; syncState makes the icon match the
        // drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(this, layout_root, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)

        layout_root.addDrawerListener(toggle)
        toggle.syncState()

        nav_main_side_view.setNavigationItemSelectedListener(this)
        inflateHeader()

        // && binds tighter than ||, so a banner is requested on a fresh start, or when the
        // restored state holds "banner" = true; a restored bundle without that key hides the
        // container.
        if (savedInstanceState == null || savedInstanceState.containsKey("banner") && savedInstanceState.getBoolean("banner"))
            onAdBannerRequest()
        else
            banner_content.gone()
    }


    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so the custom action bar view is rebuilt each time the screen
        // becomes visible, while the stored click callback is kept.
        onItemsActionBar()
    }


    override fun onPause() {
        super.onPause()
        dialogLoader?.dismiss()
        try {
            bannerAdView.pause()
        } catch (e: Exception) {
        }
    }


    override fun onResume() {
        super.onResume()
        try {
            bannerAdView.resume()
        } catch (e: Exception) {
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        dialogLoader?.dismiss()
        try {
            bannerAdView.destroy()
        } catch (e: Exception) {
        }

    }


    /**
     * Handle navigation view item clicks here.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        // Menu items either open a screen or run a local action; an unmatched id does nothing, but
        // the drawer still closes and true is returned.
        when (item.itemId) {
            R.id.menu_main_item_about_us -> displayModalAboutUs()
            R.id.menu_main_item_account -> startActivity(Intent(this, MyAccountActivity::class.java))
            R.id.menu_main_item_explore -> startActivity(Intent(this, ExploreActivity::class.java))
            R.id.menu_main_item_invite -> startActivity(Intent(this, InviteActivity::class.java))
            R.id.menu_main_item_logout -> logoutUser()
            R.id.menu_main_item_my_bets -> startActivity(Intent(this, MyBetsActivity::class.java))
            R.id.menu_main_item_my_purchases -> startActivity(Intent(this, MyPurchasesActivity::class.java))
            R.id.menu_main_item_profit_coins -> startActivity(Intent(this, ProfitCoinsActivity::class.java))
            R.id.menu_main_item_redeem_code -> startActivity(Intent(this, RedeemCodeActivity::class.java))
            R.id.menu_main_item_settings -> startActivity(Intent(this, SettingsActivity::class.java))
            R.id.menu_main_item_shop -> startActivity(Intent(this, ShopActivity::class.java))
            R.id.menu_main_item_support -> startActivity(Intent(this, SupportActivity::class.java))
        }

        layout_root.closeDrawer(GravityCompat.START)
        return true
    }


    /**
     * Cierra la sesión del usuario
     */
    protected fun logoutUser(flag: Betsim.Flag? = null) {
        /** Hacer el logout del usuario */
        val intent = UserAccount.logout(this)

        // When a flag is given it travels to the logout intent as the "flag" extra and no toast
        // appears; without one, the user sees the logout message.
        if (flag != null)
            intent.putExtra("flag", flag as Serializable)
        else {
            val msg = resources.getString(R.string.msg_user_logout)
            this.showToast(msg)
        }

        startActivity(intent)
    }


    private fun displayModalAboutUs() {
        try {
            val view = layoutInflater.inflate(R.layout.inflate_layout_about, null)
            view.findViewById<TextView>(R.id.app_version).text = "2.0.6.2"

            val dialog = ModalViewDialog(this).setTitle(getString(R.string.ui_item_menu_about)).withView(view).build()
            dialog.show()

            // Shows the page in a WebView inside a modal; if building or showing it throws, the
            // URL goes to Util.openWebPage instead.
            val loadModalPolicyFromWeb: (String) -> Unit = { url ->
                try {
                    val webView = WebView(this)
                    webView.layoutParams = ViewElement.getLayoutParamsMatchMatch()
                    webView.loadUrl(url)

                    ModalViewDialog(this).withView(webView).build().show()
                } catch (e: Exception) {
                    Util.openWebPage(this, url)
                }
            }

            // The catch uses the "en" entry only when the lookup itself throws; a null result
            // becomes an empty string.
            view.findViewById<Button>(R.id.btn_policiy_terms).setOnClickListener {
                loadModalPolicyFromWeb(
                        (try { Config.URL_DOC_TERMS[Betsim.app.userLoggedIn.lang] } catch (e: Exception) { Config.URL_DOC_TERMS["en"] }) ?: ""
                )
            }

            view.findViewById<Button>(R.id.btn_policiy_private).setOnClickListener {
                loadModalPolicyFromWeb(
                        (try { Config.URL_DOC_POLICY_PRIVATE[Betsim.app.userLoggedIn.lang] } catch (e: Exception) { Config.URL_DOC_POLICY_PRIVATE["en"] }) ?: ""
                )
            }

        } catch (ex: Exception) {
            // Any failure while inflating or showing the about dialog ends in a generic error
            // toast.
            showToast(R.string.msg_error_system_request)
        }
    }


    /**
     * Verifica si está la aplicación esté inicializada con todos los datos obligatorios
     */
    fun isInitApp(context: Context): Boolean {

        // Cleared on every call, so it holds an activity only when this call redirects to
        // SplashActivity and Util.getActivity found one.
        RedirectTo.activity = null

        if (Betsim.isAppInitialized())
            return true

        val activity = Util.getActivity(context)
        if (activity != null) {
            RedirectTo.activity = activity
        }

        // The redirect starts the splash and finishes this activity; callers must stop work when
        // false is returned.
        startActivity(Intent(context, SplashActivity::class.java)).also { finish() }
        return false
    }


    private fun inflateHeader() {
        try {
            val headerView = nav_main_side_view.inflateHeaderView(R.layout.nav_header_main)
            headerView.findViewById<TextView>(R.id.nav_profile_name).text = Betsim.app.userLoggedIn.getFullName()

            // Without an image URL the header keeps the layout's default picture; the name is
            // already set.
            if (Betsim.app.userLoggedIn.imageUrl == null) return

            headerView.findViewById<ImageView>(R.id.nav_profile_image).loadImageUrl(Betsim.app.userLoggedIn.imageUrl ?: "")
        } catch (e: Exception) {
        }
    }


    private fun onAdBannerRequest() {

        // The only place bannerAdView is assigned; the container is made visible before the view
        // is added and the ad requested.
        bannerAdView = AdView(this)
        bannerAdView.adSize  = AdSize.SMART_BANNER
        bannerAdView.adUnitId = "ca-app-pub-0000000000000000/0000000000"

        banner_content.visible()
        banner_content.addView(bannerAdView)
        bannerAdView.loadAd(AdRequest.Builder().build())
    }


    private fun onItemsActionBar() {
        supportActionBar?.setDisplayShowCustomEnabled(true)
        // Inflated without a parent; its size comes from the MATCH_PARENT params passed to
        // setCustomView.
        layoutActionBar = layoutInflater.inflate(R.layout.actionbar_items, null) as LinearLayout
        layoutActionBar.setOnClickListener {
            onClickActionBar.invoke()
        }
        supportActionBar?.setCustomView(layoutActionBar, ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }


    /**
     * Obtener navigation button in toolbar
     */
    fun getNavButtonInToolBar(): View? {
        // Returns the first toolbar child that is an ImageButton, or null when the scan finds
        // none.
        val numberOfChildren = toolbar.childCount
        for (i in 0..numberOfChildren) {
            if (toolbar.getChildAt(i) is ImageButton) { //Here we found the back button, now return it.
                return toolbar.getChildAt(i)
            }
        }
        return null
    }


    /**
     * muestra el cargador
     */
    fun showDialogLoader() {
        // Posted to the UI thread so background callers can use it; the single dialog instance is
        // shown only when not already showing, so repeated calls do not stack dialogs.
        runOnUiThread {
            if (dialogLoader == null)
                dialogLoader = LoaderDialog(this).build()

            dialogLoader?.let {
                if (!it.isShowing)
                    dialogLoader?.show()
            }
        }
    }


    fun dismissDialogLoader() {
        runOnUiThread {
            // Only hides the dialog; the instance stays for reuse by the next showDialogLoader
            // call.
            dialogLoader?.let {
                if (it.isShowing)
                    dialogLoader?.dismiss()
            }
        }
    }


    fun showLoader() {
        // Swaps the content frame for the in-layout loader instead of a dialog; hideLoader
        // reverses both views.
        frame_content.gone()
        loaderMain.visible()
    }


    fun hideLoader() {
        frame_content.visible()
        loaderMain.gone()
    }


    fun hideBanner() {
        try {
            // If the banner was never created, pause throws and the catch still hides the
            // container.
            bannerAdView.pause()
            banner_content.gone()
        } catch (e: Exception) {
            banner_content.gone()
        }
    }


    fun showBanner() {
        try {
            // If the banner was never created, resume throws and hideBanner collapses the
            // container again, so a screen without a banner stays without one.
            banner_content.visible()
            bannerAdView.resume()
        } catch (e: Exception) {
            hideBanner()
        }
    }


    /**
     * Muestra la opción de volver a intentar cualquier redundancia para volver a hacer la operación
     */
    fun showDialogTryAgain(onClick: () -> Unit) {
        // Each call replaces both listeners, so only the latest onClick runs; accept hides the
        // panel before invoking it, and cancel only hides it.
        baseActivity_layout_contentTryAgain.visible()
        baseActivity_button_tryAgainCancel.setOnClickListener {
            baseActivity_layout_contentTryAgain.gone()
        }

        baseActivity_button_tryAgainAccept.setOnClickListener {
            baseActivity_layout_contentTryAgain.gone()
            onClick.invoke()
        }
    }


    /**
     * Stored and invoked from the action bar view's click listener set up in onItemsActionBar.
     */
    fun setOnClickActionBar(callback: () -> Unit) {
        onClickActionBar = callback
    }


    fun restart() {
        // Relaunches with the intent that started this activity; the new instance runs onCreate
        // with no saved state, so a banner is requested again.
        finish()
        startActivity(intent)
    }
}
