package com.almetro.betsim.android.ui.activities.account

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import com.crashlytics.android.Crashlytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.almetro.betsim.android.Betsim
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.exceptions.AuthenticationException
import com.almetro.betsim.android.data.services.firebase.AdminFirebaseDatabaseService
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.showToast
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.lib.config.App
import com.almetro.betsim.android.lib.config.Config
import com.almetro.betsim.android.lib.config.ContextWrapperLocale
import com.almetro.betsim.android.lib.config.LocaleManager
import com.almetro.betsim.android.lib.user.UserAccount
import com.almetro.betsim.android.lib.utils.DateUtil
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.activities.main.ExploreActivity
import com.almetro.betsim.android.ui.dialogs.modalview.ModalViewDialog
import com.almetro.betsim.android.ui.helpers.Notify
import com.almetro.betsim.android.ui.helpers.RedirectTo
import com.almetro.betsim.android.ui.helpers.ViewElement
import com.almetro.betsim.android.viewmodel.LoginViewModel
import io.fabric.sdk.android.Fabric
import java.util.Locale

class LoginActivity : AppCompatActivity() {

    /**
     * ViewModel
     * : Manager the lifecycle data between the User interface and data.
     */
    lateinit var viewmodel: LoginViewModel

    /**
     * The maintenance listener this screen added, removed when the screen is destroyed.
     */
    private var maintenanceListener: ValueEventListener? = null



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This runs before setContentView so the layout inflates with the user's language. It also
        // runs before the viewmodel exists, so nothing it calls may use viewmodel.
        onInitialize()
        // This must precede onViews, because showRequireVersionModalDialog reads
        // viewmodel.getConfigMinVersion().
        viewmodel = LoginViewModel(this)
        // The layout is set before onViews and onResponse, which look up views by id.
        setContentView(R.layout.activity_login)
        onViews()
        onResponse()
    }

    override fun onResume() {
        super.onResume()
        viewmodel.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        maintenanceListener?.let { AdminFirebaseDatabaseService.isMaintenanceEnable().removeEventListener(it) }
    }


    /**
     * Initialize the user interface.
     */
    private fun onInitialize() {

        // Default the Locale Language
        LocaleManager.setNewLocale(this, UserAccount.lang)

        // Initialize crash reporting
        Fabric.with(this, Crashlytics())

        // initialize ActionBar
        supportActionBar?.hide()

        // Initialized modeMaintenance on firebase
        initializeModeMaintenanceListener()


    }


    /**
     * Initialize the form control.
     */
    private fun onViews() {
        // info disclaimer
        val textView = findViewById<TextView>(R.id.txt_info_policy)
        val html = Util.getHtmlString(getString(R.string.msg_info_notify_terms_signin))
        textView.text = html

        // copyright
        findViewById<TextView>(R.id.textCopyright).apply {
            text = String.format(getString(R.string.copyright),DateUtil().year)
        }

        // just in case the install of app is older than the latest one
        intent?.let {
            // The modal only shows when the "flag" extra equals REQUIRE_VERSION. Other flags are
            // ignored here.
            if (it.hasExtra("flag") && getIntent().getSerializableExtra("flag") as Betsim.Flag == Betsim.Flag.REQUIRE_VERSION) {
                showRequireVersionModalDialog()
            }
        }

    }


    /**
     * Listener for responses events from the viewmodel
     */
    private fun onResponse() {

        viewmodel.onResponseInternetConnectionStatus {
            onResponseInternetConnectionStatus(it)
        }

        viewmodel.onResponseIsReady {
            hideProgressBar()
        }

        viewmodel.onResponseProcessIsRunning {
            showProgressBar(it)
        }

        viewmodel.onResponseAuthenticationFailure {
            onResponseAuthenticationFailure(it)
        }

        viewmodel.onResponseAuthenticationMethodSuccess { uid, userAccount, authType ->
            onResponseAuthenticationMethodSuccess(uid, userAccount, authType)
        }

        viewmodel.onResponseLoginSuccess { userAccount, authType ->
            onResponseLoginSuccess(userAccount, authType)
        }

    }


    /**
     * @param view
     */
    fun onClickSignInFacebook(view: View) {
        viewmodel.signInFacebook()
    }

    /**
     * Initialize the sign in with twitter credentials
     *
     * @param view
     */
    fun onClickSignInTwitter(view: View) {
        viewmodel.signInTwitter()
    }

    /**
     * Initialize the sign in with google credentials
     *
     * @param view
     */
    fun onClickSignInGoogle(view: View) {
        viewmodel.signInGoogle()
    }


    /**
     * @param view
     */
    fun onClickOpenModalPolicy(view: View) {
        try {
            val webView = WebView(this)
            webView.layoutParams = ViewElement.getLayoutParamsMatchMatch()
            // The terms URL is looked up by the current user language. A missing entry passes null
            // to loadUrl.
            webView.loadUrl(Config.URL_DOC_TERMS[UserAccount.lang])
            ModalViewDialog(this)
                .withView(webView)
                .build()
                .show()
        } catch (e: Exception) {
            // Any exception while building the WebView modal falls back to opening the terms page
            // outside the app. The default URL is used when the language has no entry.
            Util.openWebPage(this, Config.URL_DOC_TERMS[UserAccount.lang] ?: "https://app.example/")
        }
    }



    /**
     * Actions for response status when login has been failure through the method authentication.
     *
     * @param exception
     */
    private fun onResponseAuthenticationFailure(exception: AuthenticationException) {
        // If the exception carries no auth type, Google is assumed for both the messages and the
        // logout.
        val authType = exception.authType ?: UserAccount.AuthType.Google
        val code = exception.code

        hideProgressBar()

        if (code == AuthenticationException.Code.CODE_EMAIL_EXISTS_IN_ANOTHER_ACCOUNT) {
            // show message
            val title = String.format(getString(R.string.msg_modal_title_login_error_by_email_associated_account), authType.name)
            val msg = String.format(getString(R.string.msg_modal_body_login_error_by_email_associated_account), authType.name)
            Notify.modal(title, msg, this)

        } else if (code == AuthenticationException.Code.CODE_ACCOUNT_DISABLED) {
            // show message
            Notify.modal(R.string.msg_modal_title_login_error_by_account_disabled, R.string.msg_modal_body_login_error_by_account_disabled,this)

        } else if (code == AuthenticationException.Code.INSTANCE_ID_EXISTS) {

            // show message
            Notify.modal(R.string.msg_modal_title_login_error_by_multiaccount, R.string.msg_modal_body_login_error_by_multiaccount, this)

            // Disconnects from Authentication by introducing the codes used in the authentication.
            viewmodel.logoutUser(authType)

        } else {

            var resError = R.string.msg_error_system_request
            // Only API_EXCEPTION and CANCELED get a provider-specific message. Every other code
            // keeps the generic system error.
            if (code == AuthenticationException.Code.API_EXCEPTION || code == AuthenticationException.Code.CANCELED) {
                resError = when(authType) {
                    UserAccount.AuthType.Google -> R.string.msg_google_error_login
                    UserAccount.AuthType.Twitter -> R.string.msg_twitter_error_login
                    UserAccount.AuthType.Facebook -> R.string.msg_facebook_error_login
                }
            }

            showToast(resError)
            // The underlying exception is reported only in this generic branch, and only when one
            // is present.
            exception.exception?.also {
                Crashlytics.logException(it)
            }
        }
    }


    /**
     * Perform the actions after successful authentication provided by
     * the respective methods such as auth, google, facebook, twitter.
     *
     * @param uid
     * @param userAccount
     * @param authType
     */
    private fun onResponseAuthenticationMethodSuccess(uid: String, userAccount: UserAccount, authType: UserAccount.AuthType) {
        viewmodel.loginUser(uid, userAccount, authType)
    }


    /**
     *  Perform the actions after the user signed successfully.
     *
     * @param userAccount
     * @param authType
     */
    private fun onResponseLoginSuccess(userAccount: UserAccount, authType: UserAccount.AuthType?) {
        // set data display for players
        Config.dataDisplayPlayers = Util.getMapResource(this, R.xml.players) ?: mapOf()

        // show message to login success
        authType?.also {
            // The toast appears only when an auth type is known. A null type skips it, but login
            // still continues.
            val resId = when(it) {
                UserAccount.AuthType.Google -> R.string.msg_google_login_success
                UserAccount.AuthType.Facebook -> R.string.msg_facebook_login_success
                UserAccount.AuthType.Twitter -> R.string.msg_twitter_login_success
            }
            showToast(resId)
        }

        // start & init account betsim
        Betsim.initialize(userAccount)

        // initialize user account observer
        viewmodel.initializeUserAccountObserver(userAccount)

        // start main activity
        join()
    }


    /**
     * Perform the actions for response status indicates Internet access connection.
     *
     * @param isSuccess
     */
    private fun onResponseInternetConnectionStatus(isSuccess: Boolean) {
        val textView = findViewById<TextView>(R.id.login_message_not_internet)
        if (isSuccess) {
            textView.gone()
        } else {
            textView.visible()
            // Hiding the progress bar brings back the sign-in buttons next to the no-internet
            // message.
            hideProgressBar()
        }
    }



    /**
     *  Show the next views, according to the current view.
     */
    private fun join() {
        // While in maintenance the user stays at the maintenance notice.
        if (Config.MODE_MAINTENANCE) return
        // Redirects the activity according to the context.
        if (!RedirectTo.startIntent(this)) {
            // ExploreActivity starts only when RedirectTo did not start an activity itself. This
            // activity is not finished either way.
            startActivity(Intent(this, ExploreActivity::class.java))
        }
    }


    /**
     * Show the progress bar loading
     *
     * @param descriptionState
     */
    private fun showProgressBar(@StringRes descriptionState: Int) {
        // While the progress bar shows, the sign-in buttons, the policy text and the no-internet
        // message are all hidden.
        findViewById<LottieAnimationView>(R.id.login_progressbar).visible()

        findViewById<TextView>(R.id.textProgressBarState).apply {
            visible()
            setText(descriptionState)
        }


        findViewById<LinearLayout>(R.id.login_social).gone()
        findViewById<TextView>(R.id.login_message_not_internet).gone()
        findViewById<TextView>(R.id.txt_info_policy).gone()
    }

    /**
     * Hide the progress bar loading
     */
    private fun hideProgressBar() {
        // The no-internet message is not restored here. Its visibility is controlled only by
        // onResponseInternetConnectionStatus.
        findViewById<LinearLayout>(R.id.login_social).visible()
        findViewById<TextView>(R.id.txt_info_policy).visible()
        findViewById<LottieAnimationView>(R.id.login_progressbar).gone()
        findViewById<TextView>(R.id.textProgressBarState).gone()
    }


    /**
     * Show the requires version notification message by modal view
     */
    private fun showRequireVersionModalDialog() {
        // The first element of the pair is the minimum version shown in the message.
        val configMinVersion = viewmodel.getConfigMinVersion().first
        val title = getString(R.string.msg_dialog_title_app_new_version)
        var content = getString(R.string.msg_dialog_content_app_new_version)
        // The first placeholder gets the fixed string and the second gets the configured minimum
        // version.
        content = String.format(content, "2.0.6.2", configMinVersion)
        Notify.modal(title, content, this, {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://play.google.com/store/apps/details?id=com.almetro.betsim.android")
            startActivity(intent)
        })
    }



    /**
     * Attach the context user preference of change the Locale Language.
     *
     * @param newBase
     */
    override fun attachBaseContext(newBase: Context?) {
        if (newBase != null) {
            // attachBaseContext runs before onCreate, so the locale from UserAccount.lang is
            // applied to the base context here.
            val locale = Locale(UserAccount.lang)
            var context = ContextWrapperLocale.wrap(newBase, locale)
            super.attachBaseContext(context)
        } else
            super.attachBaseContext(newBase)
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Activity results are passed on to the viewmodel, which starts the provider sign-in
        // requests.
        viewmodel.onActivityResult(requestCode, resultCode, data)
    }





    /**
     * Restrict the application to block the user access to launcher the application immediately goes
     * to the stand by state.
     */
    private fun initializeModeMaintenanceListener() {
        // Elvis binds tighter than ==, so a missing "mode" extra is replaced before the
        // comparison. If maintenance is already on, or the intent asks for it, maintenance mode is
        // applied at once and no database listener is attached.
        if (Config.MODE_MAINTENANCE || intent.getStringExtra("mode") ?: "" == Config.MODE_TAG_MAINTENANCE) {
            App.modeMaintenance(this, Config.MODE_MAINTENANCE)
            return
        }
        // dataSnapshot object
        val valueEventListener = object : ValueEventListener {
            override fun onDataChange(data: DataSnapshot) {
                // set mode maintenance state
                Config.MODE_MAINTENANCE = data.value.toString().toBoolean()
                // The listener only ever switches maintenance on. A later false just updates the
                // flag and does not leave maintenance mode.
                if (!Config.MODE_MAINTENANCE) return
                // apply modeMaintenance
                App.modeMaintenance(this@LoginActivity, Config.MODE_MAINTENANCE)
            }

            override fun onCancelled(error: DatabaseError) {
                // A denied read is treated as maintenance. Other database errors are ignored and
                // leave the current state.
                if (error.code == DatabaseError.PERMISSION_DENIED) {
                    App.modeMaintenance(this@LoginActivity, true)
                }
            }
        }
        // This is a persistent listener, so maintenance is applied whenever the value turns true
        // while this listener stays registered, until onDestroy removes it.
        maintenanceListener = valueEventListener
        AdminFirebaseDatabaseService.isMaintenanceEnable()
            .addValueEventListener(valueEventListener)
    }



    /**
     * The override is empty, so the back button does nothing on this screen.
     */
    override fun onBackPressed() {
    }

}
