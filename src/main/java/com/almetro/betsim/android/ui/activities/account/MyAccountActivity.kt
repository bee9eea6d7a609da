/*
 * Shows the signed-in user's profile and activity log, and links or unlinks Facebook, Twitter and
 * Google sign-in on the current Firebase user. onViews renders the profile, builds the list
 * adapter and creates the provider clients, which the click handlers and onActivityResult use
 * later. A sign-in click starts the provider's login; the result comes back through an SDK
 * callback or onActivityResult, becomes a Firebase credential, and linkAccount attaches it to the
 * user before the view model records the auth type. The view model's callbacks, registered in
 * onResponse, close the loader dialog and redraw the link status.
 */
package com.almetro.betsim.android.ui.activities.account

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.crashlytics.android.Crashlytics
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.TwitterAuthProvider
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.loadImageUrl
import com.almetro.betsim.android.extensions.showToast
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.lib.config.App
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.user.UserAccount
import com.almetro.betsim.android.lib.user.UserActivity
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.activities.BaseActivity
import com.almetro.betsim.android.ui.adapters.UserActivityAdapter
import com.almetro.betsim.android.ui.dialogs.EditProfileDialog
import com.almetro.betsim.android.viewmodel.MyAccountViewModel
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import com.twitter.sdk.android.core.models.User
import com.twitter.sdk.android.core.TwitterApiClient
import kotlinx.android.synthetic.main.content_my_account.*

@RequireViewModel(MyAccountViewModel::class)
class MyAccountActivity : BaseActivity<MyAccountViewModel>(
    R.layout.content_my_account,
    R.id.menu_main_item_account,
    R.string.ui_item_menu_account
) {

    // Request codes compared in onActivityResult to route each returned result to the provider
    // that started it.
    private val GOOGLE_LOG_IN_REQUEST_CODE = 9001
    // Checked alongside FacebookSdk.isFacebookRequestCode, so a result matching either one goes to
    // the Facebook callback manager.
    private val FACEBOOK_LOG_IN_REQUEST_CODE = 64206
    private val TWITTER_LOG_IN_REQUEST_CODE = 140

    // These lateinit fields are assigned in onViews; reading one before then throws
    // UninitializedPropertyAccessException.
    lateinit var userActivityAdapter: UserActivityAdapter
    lateinit var callbackManagerFacebook: CallbackManager
    lateinit var twitterClient: TwitterAuthClient
    lateinit var googleSignInOptions: GoogleSignInOptions
    lateinit var googleApiClient: GoogleApiClient

    override fun onViews() {
        renderUserProfileData()

        userActivityAdapter = UserActivityAdapter(this@MyAccountActivity)
        activity_log.adapter = userActivityAdapter

        // Must exist before onClickSignInFacebook registers its callback and before
        // onActivityResult forwards Facebook results to it.
        callbackManagerFacebook = CallbackManager.Factory.create()
        Twitter.initialize(this@MyAccountActivity)
        twitterClient = TwitterAuthClient()

        // requestIdToken is needed because handleGoogleSignIn builds the Firebase credential from
        // the account's idToken.
        googleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        googleApiClient = GoogleApiClient.Builder(this)
            .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
            .build()

        // Runs last so the status labels reflect the profile already loaded from the view model.
        renderStatusSocial()
    }

    // Long press unlinks a provider; returning true consumes the event so no click follows the
    // long press.
    override fun onListeners() {
        btn_link_facebook.setOnLongClickListener {
            unlinkAccount(FacebookAuthProvider.PROVIDER_ID, UserAccount.AuthType.Facebook)
            true
        }

        btn_link_twitter.setOnLongClickListener {
            unlinkAccount(TwitterAuthProvider.PROVIDER_ID, UserAccount.AuthType.Twitter)
            true
        }

        btn_link_google.setOnLongClickListener {
            unlinkAccount(GoogleAuthProvider.PROVIDER_ID, UserAccount.AuthType.Google)
            true
        }
    }

    // Each request to the view model answers through one of these callbacks, so they must be
    // registered before any request is sent.
    override fun onResponse() {
        viewModel.onResponseGetUserActivities(::onResponseGetActivities)
        viewModel.onSuccessRemoveAuthType(::onSuccessRemoveAuthType)
        viewModel.onFailureRemoveAuthType(::onFailureRemoveAuthType)
        viewModel.onSuccessAddAuthType(::onSuccessAddAuthType)
        viewModel.onFailureAddAuthType(::onFailureAddAuthType)
    }

    override fun onRequestDispatches() {
        super.onRequestDispatches()
        // Shows the spinner and fetches the log; onResponseGetActivities hides the spinner again.
        requestGetUserActivities()
    }

    // Hands the fetched list to the adapter, then swaps the spinner back to the list.
    private fun onResponseGetActivities(response: List<UserActivity>) {
        userActivityAdapter.setItems(response)
        hideProgressBarActivityUser()
    }

    // Response Auth Type
    private fun onSuccessRemoveAuthType(authType: UserAccount.AuthType) {
        // renderStatusSocial re-reads auth_type from the current profile rather than using the
        // authType argument.
        dismissDialogLoader()
        showToast(getString(R.string.msg_action_unlink_account))
        renderStatusSocial()
    }

    private fun onFailureRemoveAuthType() {
        showToast(R.string.msg_error_system_request)
        dismissDialogLoader()
    }

    private fun onSuccessAddAuthType(authType: UserAccount.AuthType) {
        // Redraws the link labels from the current profile after the view model stores the new
        // auth type.
        renderStatusSocial()
        dismissDialogLoader()
    }

    private fun onFailureAddAuthType() {
        showToast(R.string.msg_error_system_request)
        dismissDialogLoader()
    }

    // Request Methods
    private fun requestGetUserActivities() {
        showProgressBarActivityUser()
        viewModel.requestGetUserActivities()
    }

    // Listeners
    fun onClickEditProfile(view: View) {
        EditProfileDialog().apply {
            // Profile fields are redrawn only when the dialog is confirmed.
            setCallbackConfirm { renderUserProfileData() }
        }.show(supportFragmentManager)
    }

    // Render
    @SuppressLint("SetTextI18n")
    private fun renderUserProfileData() {
        val userProfile = viewModel.getCurrentUserProfile()
        val bonusRate = userProfile.bonus_rate

        profile_image.loadImageUrl(userProfile.imageUrl ?: "")
        profile_name.text = userProfile.name
        profile_lastname.text = userProfile.lastname
        profile_email.text = userProfile.email
        // Requires a non-null country; a null value throws NullPointerException here, before the
        // icon lookup below runs.
        profile_country.text = Util.getCountryName(userProfile.country!!)

        // The bonus block is shown only when max is above zero; max 10 and current 4 show "10%"
        // and "4%". Otherwise its visibility is left as the layout sets it.
        if(bonusRate.max > 0) {
            bonus_rate_max.text = "${bonusRate.max}%"
            bonus_rate_current.text = "${bonusRate.current}%"
            bonus_rate_content.visible()
        }

        // Converts the two-letter code to a three-letter one for the icon lookup, using "XX" when
        // the conversion returns null.
        profile_country_icon.setImageResource(
            Util.getCountryIcon(
                this,
                Util.convertCountryISO2toISO3(userProfile.country ?: "XX") ?: "XX"
            )
        )
    }

    private fun renderStatusSocial() {
        val socialStatus = viewModel.getCurrentUserProfile().auth_type

        // For each AuthType, view ids are built from the lowercased enum name: Facebook gives
        // status_facebook, status_facebook_sub and status_facebook_connected. Every constant needs
        // all three ids in the layout, or the lookup yields no view.
        UserAccount.AuthType.values().forEach { authType ->
            val labelLinkType = findViewById<TextView>(resources.getIdentifier("status_${authType.name.toLowerCase()}", "id", packageName))
            val labelEmail = findViewById<TextView>(resources.getIdentifier("status_${authType.name.toLowerCase()}_sub", "id", packageName))
            val labelLinkWarning = findViewById<TextView>(resources.getIdentifier("status_${authType.name.toLowerCase()}_connected", "id", packageName))

            // Linked: the connect label is hidden, and the connected warning and the stored value
            // for that type are shown. Not linked: a two-line "connect to" label with the type's
            // name is shown instead.
            if (socialStatus != null && socialStatus.containsKey(authType)) {
                labelLinkType.gone()
                labelLinkWarning.visible()
                labelEmail.text = socialStatus[authType]
                labelEmail.visible()
            } else{
                labelLinkType.text = getString(R.string.ui_action_connect_to, authType)
                labelLinkType.setLines(2)
                labelLinkType.visible()
                labelEmail.gone()
                labelLinkWarning.gone()
            }
        }
    }

    // ---------------------------------- Account SIGN IN METHODS --------------------------------------------
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Nested catch: an IllegalArgumentException also shows an error toast; any other exception
        // is only logged, and both paths close the loader.
        try {
            try {

                if (FacebookSdk.isFacebookRequestCode(requestCode) || FACEBOOK_LOG_IN_REQUEST_CODE == requestCode)
                    // Delivers the result to the FacebookCallback registered in
                    // onClickSignInFacebook.
                    callbackManagerFacebook.onActivityResult(requestCode, resultCode, data)

                if (TWITTER_LOG_IN_REQUEST_CODE == requestCode)
                    // TwitterAuthClient passes the result to the callback given to authorize in
                    // onClickSignInTwitter.
                    twitterClient.onActivityResult(requestCode, resultCode, data)

                if (requestCode == GOOGLE_LOG_IN_REQUEST_CODE) {
                    // The loader is shown inside handleGoogleSignIn, since the Google click does
                    // not show it.
                    val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
                    handleGoogleSignIn(result)
                }
            }catch (e: IllegalArgumentException){
                dismissDialogLoader()
                Crashlytics.logException(e)
                showToast(R.string.msg_error_system_request)
            }
        }catch (e: Exception){
            dismissDialogLoader()
            Crashlytics.logException(e)
        }
    }

    // FACEBOOK SIGN IN
    fun onClickSignInFacebook(view: View) {
        // An already linked provider does nothing, and no loader is shown.
        if (viewModel.isUserHasAuthType(UserAccount.AuthType.Facebook))
            return

        showDialogLoader()

        LoginManager.getInstance().logInWithReadPermissions(
            this,
            mutableListOf("email", "public_profile")
        )
        // The callback can be registered after starting the login because the login result arrives
        // later, through onActivityResult.
        LoginManager.getInstance().registerCallback(callbackManagerFacebook, object :
            FacebookCallback<LoginResult> {
            override fun onError(error: FacebookException?) {
                Toast.makeText(
                    this@MyAccountActivity,
                    resources.getString(R.string.msg_facebook_error_login),
                    Toast.LENGTH_LONG
                ).show()
                this@MyAccountActivity.dismissDialogLoader()
            }

            override fun onSuccess(loginResult: LoginResult?) {
                // On success, a Graph request fetches the user's Facebook id, which is stored as
                // the authId when the account is linked.
                val token = loginResult!!.accessToken

                GraphRequest.newMeRequest(
                    token
                ) { me, _ ->
                    val credential = FacebookAuthProvider.getCredential(token.token)

                    linkAccount(
                        credential,
                        UserAccount.AuthType.Facebook,
                        me.getString("id")
                    )
                }.apply {
                    val params = Bundle()
                    // Limits the Graph response to the id field, the only one read.
                    params.putString("fields", "id")
                    parameters = params
                }.executeAsync()

            }

            override fun onCancel() {
                this@MyAccountActivity.dismissDialogLoader()
            }
        })
    }

    // TWITTER SIGN IN
    fun onClickSignInTwitter(view: View) {
        if (viewModel.isUserHasAuthType(UserAccount.AuthType.Twitter))
            return

        showDialogLoader()

        // On success, the session token and secret become a Firebase credential. The credentials
        // are verified, then the account is linked under the handle "@" plus the user name, so
        // user name "abc" gives "@abc".
        twitterClient.authorize(this, object : Callback<TwitterSession>() {
            override fun success(result: Result<TwitterSession>?) {
                val credential = TwitterAuthProvider.getCredential(
                    result!!.data.authToken.token,
                    result.data.authToken.secret
                )

                val session = result.data

                val twitterApiClient = TwitterApiClient(session)

                twitterApiClient.accountService.verifyCredentials(true, false, true)
                    .enqueue(object : Callback<User>() {
                        override fun success(userResult: Result<User>) {
                            val twitterHandle = "@" + session.userName
                            linkAccount(
                                credential,
                                UserAccount.AuthType.Twitter,
                                twitterHandle
                            )
                        }

                        override fun failure(exception: TwitterException?) {

                        }

                    })

            }

            override fun failure(exception: TwitterException?) {
                Toast.makeText(
                    this@MyAccountActivity,
                    resources.getString(R.string.msg_twitter_error_login),
                    Toast.LENGTH_LONG
                ).show()
                dismissDialogLoader()
            }
        })
    }

    // GOOGLE SIGN IN
    fun onClickSignInGoogle(view: View) {
        if (viewModel.isUserHasAuthType(UserAccount.AuthType.Google))
            return

        // The result returns through onActivityResult under GOOGLE_LOG_IN_REQUEST_CODE.
        startActivityForResult(
            Auth.GoogleSignInApi.getSignInIntent(googleApiClient),
            GOOGLE_LOG_IN_REQUEST_CODE
        )
    }

    private fun handleGoogleSignIn(result: GoogleSignInResult) {
        showDialogLoader()

        // Shared by both failure paths below: shows the Google error toast and closes the loader.
        val messageError = {
            Toast.makeText(
                this,
                resources.getString(R.string.msg_google_error_login),
                Toast.LENGTH_LONG
            ).show()

            dismissDialogLoader()
        }

        if (!result.isSuccess) {
            messageError()
            return
        }

        // A null account or email throws NullPointerException, which this catch turns into the
        // same error message.
        try {
            val account = result.signInAccount

            val credential = GoogleAuthProvider.getCredential(account!!.idToken, null)

            linkAccount(
                credential,
                UserAccount.AuthType.Google,
                account.email!!
            )
        } catch (e: Exception) {
            messageError()
        }
    }

    // If there is no current Firebase user, the call chain yields null and the elvis branch just
    // closes the loader. An unsuccessful task returns early from the completion listener, and its
    // exception reaches the failure listener. That listener gives App.newAttempt the exception, a
    // retry lambda and the count, and each retry passes attempt + 1.
    fun linkAccount(
        credential: AuthCredential,
        auth: UserAccount.AuthType,
        authId: String,
        attempt: Int = 1
    ) {
        val user = FirebaseAuth.getInstance().currentUser

        user?.linkWithCredential(credential)?.addOnCompleteListener { task ->

            if (!task.isSuccessful)
                return@addOnCompleteListener

            // Success goes to the view model; its add callbacks close the loader and redraw the
            // status.
            viewModel.requestAddUserAuthType(auth, authId)

        }?.addOnFailureListener(object : OnFailureListener {
            override fun onFailure(exception: Exception) {
                App.newAttempt(exception, {
                    linkAccount(credential, auth, authId, attempt + 1)
                }, attempt)
            }
        }) ?: dismissDialogLoader()

    }

    fun unlinkAccount(providerId: String, authType: UserAccount.AuthType, attempt: Int = 1) {
        // Keeps at least one sign-in method: with only Google linked the size is 1, so a toast is
        // shown and nothing is unlinked.
        if (viewModel.getUserAuthType().size < 2) {
            showToast(R.string.msg_info_not_allowed_unlink_account_auth)
            return
        }

        showDialogLoader()

        // On a failed task both listeners run: the completion listener shows the error toast and
        // closes the loader, and the failure listener closes it and hands a retry with attempt + 1
        // to App.newAttempt.
        FirebaseAuth.getInstance().currentUser?.unlink(providerId)?.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                showToast(R.string.msg_error_system_request)
                dismissDialogLoader()
                return@addOnCompleteListener
            }

            // Firebase has already dropped the provider; the view model now removes the stored
            // auth type, and onSuccessRemoveAuthType redraws the status.
            viewModel.requestRemoveUserAuthType(authType)
        }?.addOnFailureListener(object : OnFailureListener {
            override fun onFailure(exception: Exception) {
                dismissDialogLoader()

                App.newAttempt(exception, {
                    unlinkAccount(providerId, authType, attempt + 1)
                }, attempt)
            }

        })
    }

    // Spinner
    private fun showProgressBarActivityUser() {
        // Hides the log while a fetch runs; hideProgressBarActivityUser reverses both changes.
        activity_log.gone()
        progressbar_bet_simple.visible()
    }

    private fun hideProgressBarActivityUser() {
        activity_log.visible()
        progressbar_bet_simple.gone()
    }
}
