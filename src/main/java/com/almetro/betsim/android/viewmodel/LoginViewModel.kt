/*
 * Drives the login screen: the screen registers UI callbacks through the onResponse setters, and
 * the view model calls them as sign-in, account login and session refresh proceed. Each provider
 * sign-in first reports a progress string resource, then hands off to authenticationManager, and
 * provider results return through onActivityResult. Once a provider completes, loginUser asks
 * loginManager for the account, registers it when the user does not exist, then records a login
 * activity and reports success. On resume, config sync runs, and the same lambda, passed as both
 * arguments, fires the ready callback and refreshes any existing session when online.
 */
package com.almetro.betsim.android.viewmodel

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.exceptions.AuthenticationException
import com.almetro.betsim.android.data.services.firebase.UserActivityFirebaseDatabaseService
import com.almetro.betsim.android.lib.config.App
import com.almetro.betsim.android.lib.user.UserAccount
import com.almetro.betsim.android.lib.user.UserAccount.AuthType
import com.almetro.betsim.android.lib.user.UserActivity
import org.json.JSONObject

class LoginViewModel(activity: AppCompatActivity) : BaseViewModel(activity) {

    /**
     * Defaults are no-op lambdas, so events fired before the screen registers a callback are
     * dropped without error.
     */
    private var callbackAuthenticationFailure = { _: AuthenticationException -> }
    private var callbackLoginSuccess = { _: UserAccount, _: AuthType? -> }
    private var callbackProcessIsRunning = { _: Int -> }
    private var callbackIsReady = {}
    private var callbackInternetConnectionStatus = { _: Boolean -> }

    fun initializeUserAccountObserver(userAccount: UserAccount) {
        userBankManager.initializeUserBankLiveDataObserver(userAccount.uid)

    }

    fun onResponseIsReady(callback: () -> Unit) {
        callbackIsReady = callback
    }

    fun onResponseAuthenticationFailure(callback: (AuthenticationException) -> Unit) {
        callbackAuthenticationFailure = callback
    }

    /**
     * This callback is not stored here; it is forwarded to authenticationManager, which calls it
     * when a provider completes.
     */
    fun onResponseAuthenticationMethodSuccess(callback: (String, UserAccount, AuthType) -> Unit) {
        authenticationManager.onCompleteAuthentication(callback)
    }

    fun onResponseLoginSuccess(callback: (UserAccount, AuthType?) -> Unit) {
        this.callbackLoginSuccess = callback
    }

    fun onResponseProcessIsRunning(callback: (Int) -> Unit) {
        this.callbackProcessIsRunning = callback
    }

    fun onResponseInternetConnectionStatus(callback: (Boolean) -> Unit) {
        this.callbackInternetConnectionStatus = callback
    }

    fun signInFacebook() {
        // Progress is reported before the sign-in starts, so the screen can show the
        // provider-specific message while authentication runs.
        callbackProcessIsRunning(R.string.ui_login_state_login_facebook)
        authenticationManager.signInFacebook(callbackAuthenticationFailure)
    }

    fun signInGoogle() {
        callbackProcessIsRunning(R.string.ui_login_state_login_google)
        authenticationManager.signInGoogle()
    }

    fun signInTwitter() {
        callbackProcessIsRunning(R.string.ui_login_state_login_twitter)
        authenticationManager.signInTwitter(callbackAuthenticationFailure)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Provider sign-in results arrive here; the failure callback lets authenticationManager
        // report errors while restoring the session.
        callbackProcessIsRunning(R.string.ui_login_state_load_session)
        authenticationManager.onActivityResult(requestCode, resultCode, data, callbackAuthenticationFailure)
    }

    fun loginUser(uid: String, userAccount: UserAccount, authType: AuthType) {
        // Shared by the direct login and the register-after-unknown-user path, so both record the
        // login activity and report success with the same authType.
        val onSuccess: (UserAccount) -> Unit = {
            registerActivityLoginUser(it.uid, authType)
            callbackLoginSuccess(it, authType)
        }
        loginManager.loginUser(
            activity,
            uid,
            onSuccess,
            { exception, instanceId ->
                // Unknown user: register the account, then continue as a successful login
                if (exception.code == AuthenticationException.Code.USER_NOT_EXISTS) {
                    // The authenticated uid is written into the account before registering, so the
                    // stored account carries that uid.
                    userAccount.uid = uid
                    loginManager.registerUser(
                        activity,
                        instanceId,
                        userAccount,
                        onSuccess
                    )
                } else {
                    callbackAuthenticationFailure(exception)
                }
            })
        callbackProcessIsRunning(R.string.ui_login_state_login_betsim)
    }

    fun logoutUser(authType: AuthType){
        authenticationManager.logout(authType)
    }

    private fun refreshLoginUserInSession() {
        // The connection check also notifies the connection-status callback, so the screen learns
        // the status on every refresh attempt, even when the refresh is skipped.
        if (!existsInternetConnection()) {
            return
        }
        val sessionUid: String? = authenticationManager.isUserInSession()
        if (sessionUid != null) {
            callbackProcessIsRunning(R.string.ui_login_state_refresh_session)
            loginManager.loginUser(
                activity,
                sessionUid,
                { callbackLoginSuccess(it, null) },
                { exception, _ -> callbackAuthenticationFailure(exception) }
            )
        }
    }

    private fun existsInternetConnection(): Boolean {
        val result = App.isConnected(activity)
        // Reported before returning so callers need not forward the status themselves.
        callbackInternetConnectionStatus(result)
        return result
    }

    override fun onResume() {
        super.onResume()
        val callbackSynConfig = {
            callbackIsReady()
            refreshLoginUserInSession()
        }

        callbackProcessIsRunning(R.string.ui_login_state_sync_config)
        getSyncConfigResult(callbackSynConfig, callbackSynConfig)
    }

    private fun registerActivityLoginUser(uid: String, authType: AuthType) {
        UserActivityFirebaseDatabaseService.add(
            UserActivity(
                when (authType) {
                    AuthType.Google -> UserActivity.Type.UserLogInGoogle()
                    AuthType.Facebook -> UserActivity.Type.UserLogInFacebook()
                    AuthType.Twitter -> UserActivity.Type.UserLogInTwitter()
                }
            ),
            uid
        )
    }

    fun getConfigMinVersion(): Pair<String, Int> {
        val minVersionConfig =
            getConfig<String>("require_min_android_version")
        // The config value must be a JSON object with a string name and an integer code, for
        // example {"name":"2.1","code":21} gives Pair("2.1", 21); getString and getInt throw
        // JSONException when a key is missing or has the wrong type.
        val minVersionName = JSONObject(minVersionConfig).getString("name")
        val minVersionCode = JSONObject(minVersionConfig).getInt("code")
        return Pair(minVersionName, minVersionCode)
    }
}
