/*
 * Signs a user in with Facebook, Twitter or Google, turns the provider's token into a Firebase
 * credential and reports the Firebase uid with a UserAccount built from the provider's profile
 * data. initialize must run first, because getActivity reads the activity from the GoogleApiClient
 * that it builds. A signIn method starts the provider flow, the host activity passes its results
 * into onActivityResult, and the per-provider handlers fetch the profile and then call
 * completeAuthentication. On success the one callback set through onCompleteAuthentication
 * receives the result, while each failure goes to the onFailure lambda of that call as an
 * AuthenticationException.
 */
package com.almetro.betsim.android.data.managers

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.crashlytics.android.Crashlytics
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.TwitterAuthProvider
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.exceptions.AuthenticationException
import com.almetro.betsim.android.extensions.activity
import com.almetro.betsim.android.lib.config.App
import com.almetro.betsim.android.lib.user.UserAccount
import com.almetro.betsim.android.lib.user.UserAccount.AuthType
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterApiClient
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import com.twitter.sdk.android.core.models.User
import org.json.JSONObject

/**
 * A singleton, so the Facebook callback manager, the Twitter client, the Google client and the
 * success callback are shared by every screen that uses it.
 */
object AuthenticationManager {
    internal var TAG: String = "AuthenticationManager"
    /**
     * Used both to sign in with a credential and by isUserInSession to read the signed-in user.
     */
    internal val auth: FirebaseAuth = FirebaseAuth.getInstance()
    private val callbackManagerFacebook: CallbackManager = CallbackManager.Factory.create()
    private val twitterClient: TwitterAuthClient = TwitterAuthClient()
    /**
     * Both lateinit fields are set only in initialize, and reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var googleSignInOptions: GoogleSignInOptions
    private lateinit var googleApiClient: GoogleApiClient
    /**
     * Starts as a no-op, so a sign-in that finishes before onCompleteAuthentication is called
     * reports nothing.
     */
    internal var callbackCompleteAuthentication: (uid: String, userAccount: UserAccount, authType: AuthType) -> Unit = { _, _, _ -> }
    /**
     * The same value launches the Google intent and, in onActivityResultGoogle, picks out its
     * result.
     */
    private var GOOGLE_LOG_IN_REQUEST_CODE: Int = 9001

    fun initialize(activity: Activity) {
        this.googleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(activity.getString(R.string.default_web_client_id))
            .requestEmail()
            .build()

        this.googleApiClient = GoogleApiClient.Builder(activity)
            .addApi(Auth.GOOGLE_SIGN_IN_API, this.googleSignInOptions)
            .build()
    }

    /**
     * Replaces any earlier callback, so only the last one registered is notified.
     */
    fun onCompleteAuthentication(callback: (uid: String, userAccount: UserAccount, authType: AuthType) -> Unit) {
        this.callbackCompleteAuthentication = callback
    }

    /**
     * The callback is registered on the shared CallbackManager after login has started, and it
     * fires only once the host forwards the activity result through onActivityResult.
     */
    fun signInFacebook(onFailure: (AuthenticationException) -> Unit) {
        val errorNullPointerException =
            AuthenticationException(AuthenticationException.Code.NULL_POINTER, AuthType.Facebook)
        val errorAPIException =
            AuthenticationException(AuthenticationException.Code.API_EXCEPTION, AuthType.Facebook)
        val errorCanceled =
            AuthenticationException(AuthenticationException.Code.CANCELED, AuthType.Facebook)

        // The email permission matches the email field that completeAuthenticationFacebook later
        // asks the Graph API for.
        LoginManager.getInstance().logInWithReadPermissions(this.getActivity(), mutableListOf("email", "public_profile"))
        LoginManager.getInstance()
            .registerCallback(this.callbackManagerFacebook, object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) {
                    if(result.accessToken != null) {
                        completeAuthenticationFacebook(result.accessToken, onFailure)
                    }else {
                        onFailure(errorNullPointerException)
                    }
                }

                override fun onCancel() {
                    onFailure(errorCanceled)
                }

                // The Facebook error is logged and sent to Crashlytics, but the
                // AuthenticationException passed on carries no cause.
                override fun onError(error: FacebookException?) {
                    Log.d(TAG, "facebook:error:" + error)
                    Crashlytics.logException(error)
                    onFailure(errorAPIException)
                }
            })
    }

    fun signInTwitter(onFailure: (AuthenticationException) -> Unit) {
        val errorNullPointerException =
            AuthenticationException(AuthenticationException.Code.NULL_POINTER, AuthType.Twitter)
        val errorAPIException =
            AuthenticationException(AuthenticationException.Code.API_EXCEPTION, AuthType.Twitter)

        // The authorize result arrives only after onActivityResultTwitter passes the activity
        // result to this same client.
        this.twitterClient.authorize(this.getActivity(), object : Callback<TwitterSession>() {
            override fun failure(exception: TwitterException) {
                Log.d(TAG, "twitter:error:" + exception.toString())
                onFailure(errorAPIException)
            }

            // A session without data fails with NULL_POINTER instead of going on to fetch the
            // profile.
            override fun success(result: Result<TwitterSession>) {
                if(result.data != null) {
                    completeAuthenticationTwitter(result.data, onFailure)
                }else {
                    onFailure(errorNullPointerException)
                }
            }
        })
    }

    /**
     * Takes no onFailure, so any Google failure reaches the lambda given to onActivityResult.
     */
    fun signInGoogle() {
        this.getActivity().startActivityForResult(
            Auth.GoogleSignInApi.getSignInIntent(this.googleApiClient),
            GOOGLE_LOG_IN_REQUEST_CODE
        )
    }

    /**
     * Every result goes to all three handlers, and each handler checks whether the result is its
     * own. Each handler catches its own exceptions, so an error in one does not stop the ones
     * after it.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, onFailure: (AuthenticationException) -> Unit) {
        this.onActivityResultFacebook(requestCode, resultCode, data, onFailure)
        this.onActivityResultTwitter(requestCode, resultCode, data, onFailure)
        this.onActivityResultGoogle(requestCode, resultCode, data, onFailure)
    }

    /**
     * Firebase sign-out runs for every type. Any exception from the Google sign-out is ignored,
     * including an unset googleApiClient, and the Firebase sign-out still stands.
     */
    fun logout(authType: AuthType) {
        FirebaseAuth.getInstance().signOut()

        try {
            if (authType == AuthType.Google) {
                Auth.GoogleSignInApi.signOut(this.googleApiClient)
            }
        }catch (e: Exception) {

        }
    }

    private fun completeAuthenticationGoogle(resultLogIn: GoogleSignInResult, onFailure: (AuthenticationException) -> Unit) {
        val errorNullPointerException =
            AuthenticationException(AuthenticationException.Code.NULL_POINTER, AuthType.Google)
        val errorAPIException =
            AuthenticationException(AuthenticationException.Code.API_EXCEPTION, AuthType.Google)

        // A failed result fails with API_EXCEPTION, and a successful result with no account fails
        // with NULL_POINTER.
        if(resultLogIn.isSuccess) {
            val account = resultLogIn.signInAccount
            if (account != null) {
                // A missing email or name becomes "???" instead of failing the sign-in, and the
                // Facebook and Twitter paths do the same.
                val email = account.email ?: "???"
                val firstName = account.givenName ?: "???"
                val lastName = account.familyName ?: "???"
                val picture = account.photoUrl?.toString()

                val userAccount = UserAccount(email,firstName,lastName,
                    if(picture != null) (picture+"?sz=400")else null)
                // Uses the ID token requested through requestIdToken in initialize.
                val credential = GoogleAuthProvider.getCredential(account.idToken, null)

                // The Google entry is keyed by the account email, which may be "???".
                userAccount.auth_type = mutableMapOf(Pair(AuthType.Google, email))

                this.completeAuthentication(credential, userAccount, AuthType.Google, onFailure)
            } else {
                onFailure(errorNullPointerException)
            }
        } else{
            onFailure(errorAPIException)
        }
    }

    /**
     * The credential is built at once, but Firebase sign-in waits until the Graph "me" request has
     * returned the profile. A null JSON object or a null response both fail with NULL_POINTER.
     */
    internal fun completeAuthenticationFacebook(token: AccessToken, onFailure: (AuthenticationException) -> Unit) {
        val credential = FacebookAuthProvider.getCredential(token.token)

        val errorNullPointerException =
            AuthenticationException(AuthenticationException.Code.NULL_POINTER, AuthType.Facebook)

        val graphRequest = GraphRequest.newMeRequest(token, object : GraphRequest.GraphJSONObjectCallback {
            override fun onCompleted(jsonObject: JSONObject?, response: GraphResponse?) {
                if(jsonObject == null) {
                    onFailure(errorNullPointerException)
                }else {
                    if (response != null) {
                        // A key missing from the JSON gives "???" through the has check.
                        val firstName = if(jsonObject.has("first_name"))(jsonObject.getString("first_name") ?: "???")else("???")
                        val lastName =
                            if (jsonObject.has("last_name")) (jsonObject.getString("last_name") ?: "???") else ("???")
                        val email = if(jsonObject.has("email"))(jsonObject.getString("email") ?: "???")else("???")

                        var picture: String? = null
                        // The URL is nested as picture.data.url. A missing level throws, the
                        // exception is dropped, and picture stays null.
                        try {
                            picture = jsonObject.getJSONObject("picture").getJSONObject("data").getString("url")
                        } catch (e: Exception) { }

                        val userAccount = UserAccount(email, firstName, lastName, picture)
                        // The Facebook entry is keyed by the Graph id of the user.
                        userAccount.auth_type = mutableMapOf(Pair(AuthType.Facebook, jsonObject.getString("id")))

                        completeAuthentication(credential, userAccount, AuthType.Facebook, onFailure)
                    } else {
                        onFailure(errorNullPointerException)
                    }
                }
            }
        })

        val param = Bundle()
        // Lists the profile fields the Graph request should return, and the parsing in onCompleted
        // reads these fields.
        param.putString("fields", "id,first_name,last_name,email,picture.type(large)")

        graphRequest.parameters = param
        graphRequest.executeAsync()
    }

    /**
     * The Firebase credential needs both the token and the secret from the session's auth token.
     * The profile comes from verifyCredentials, which must return before Firebase sign-in is
     * tried.
     */
    internal fun completeAuthenticationTwitter(session: TwitterSession, onFailure: (AuthenticationException) -> Unit) {
        val errorNullPointerException =
            AuthenticationException(AuthenticationException.Code.NULL_POINTER, AuthType.Twitter)

        val credential = TwitterAuthProvider.getCredential(
            session.authToken.token,
            session.authToken.secret)

        TwitterApiClient(session).accountService.verifyCredentials(true, false, true)
            .enqueue(object : Callback<User>() {
                override fun success(result: Result<User>) {
                    if(result.data != null) {
                        var firstName = "???"
                        var lastName = "???"

                        val name = result.data.name

                        // The name is split on single spaces. "A B" gives first "A" and last "B".
                        // "A B C" gives first "A" and last "B", and "C" is dropped. A name with no
                        // space leaves both as "???".
                        if(name.contains(" ")) {
                            val split = name.split(" ")
                            firstName = split[0]
                            lastName = split[1]
                        }

                        val email = result.data.email ?: ("???")
                        // A URL ending in img_normal.jpg becomes img_400x400.jpg, and a URL
                        // without "_normal" stays as it is.
                        val avatar = result.data.profileImageUrlHttps.replace("_normal","_400x400")

                        val userAccount = UserAccount(email, firstName, lastName, avatar)
                        // The Twitter entry is keyed by the session user name, not by the profile
                        // email.
                        userAccount.auth_type = mutableMapOf(Pair(AuthType.Twitter, session.userName))

                        completeAuthentication(credential, userAccount, AuthType.Twitter, onFailure)
                    }else {
                        onFailure(errorNullPointerException)
                    }
                }

                override fun failure(exception: TwitterException?) {
                    Log.d(TAG, "twitter:error:" + exception!!.toString())
                    // Unlike the authorize failure in signInTwitter, this failure keeps the
                    // Twitter exception as its cause.
                    onFailure(AuthenticationException(AuthenticationException.Code.API_EXCEPTION, AuthType.Twitter, exception))
                }
            })
    }

    /**
     * The shared end step for all three providers. A failed task is sorted into an error code, and
     * a successful one produces the uid for the global callback. The onFailure lambda is never
     * called on success.
     */
    internal fun completeAuthentication(credential: AuthCredential, userAccount: UserAccount, authType: AuthType, onFailure: (AuthenticationException) -> Unit) {
        this.auth.signInWithCredential(credential)
            .addOnCompleteListener(object : OnCompleteListener<AuthResult> {
                override fun onComplete(task: Task<AuthResult>) {
                    if(!task.isSuccessful) {
                        // Error codes come from substrings of the exception message, so any other
                        // message, or a missing one, becomes API_EXCEPTION with the task exception
                        // attached.
                        if(task.exception?.message?.contains("An account already exists with the same email address") == true) {
                            onFailure(AuthenticationException(
                                    AuthenticationException.Code.CODE_EMAIL_EXISTS_IN_ANOTHER_ACCOUNT, authType))
                        }else if(task.exception?.message?.contains("account has been disabled") == true) {
                            onFailure(AuthenticationException(AuthenticationException.Code.CODE_ACCOUNT_DISABLED, authType))
                        }else {
                            onFailure(AuthenticationException(AuthenticationException.Code.API_EXCEPTION, authType, task.exception))
                        }
                    }else {
                        // Reads the Firebase user after sign-in succeeds, and a null user fails
                        // with NULL_POINTER instead of calling the callback.
                        val firebaseUser = auth.currentUser

                        if(firebaseUser != null) {
                            val uid = firebaseUser.uid
                            callbackCompleteAuthentication(uid, userAccount, authType)
                        }else {
                            onFailure(AuthenticationException(AuthenticationException.Code.NULL_POINTER, authType))
                        }

                    }
                }
            })
    }

    private fun onActivityResultFacebook(requestCode: Int, resultCode: Int, data: Intent?, onFailure: (AuthenticationException) -> Unit) {
        try {
            // Only Facebook request codes reach the callback manager, which then calls the
            // FacebookCallback registered in signInFacebook.
            if (FacebookSdk.isFacebookRequestCode(requestCode)) {
                this.callbackManagerFacebook.onActivityResult(requestCode, resultCode, data)
            }
        }catch (e: Exception) {
            onFailure(AuthenticationException(AuthenticationException.Code.API_EXCEPTION, AuthType.Facebook, e))
        }
    }

    private fun onActivityResultTwitter(requestCode: Int, resultCode: Int, data: Intent?, onFailure: (AuthenticationException) -> Unit) {
        try {
            // Every result goes to the Twitter client here, with no request-code check in this
            // method.
            this.twitterClient.onActivityResult(requestCode, resultCode, data)
        }catch (e: Exception) {
            onFailure(AuthenticationException(AuthenticationException.Code.API_EXCEPTION, AuthType.Twitter, e))
        }
    }

    private fun onActivityResultGoogle(requestCode: Int, resultCode: Int, data: Intent?, onFailure: (AuthenticationException) -> Unit) {
        try {
            // Only results carrying GOOGLE_LOG_IN_REQUEST_CODE are turned into a
            // GoogleSignInResult. An exception on the way fails with API_EXCEPTION for Google.
            if (requestCode == GOOGLE_LOG_IN_REQUEST_CODE) {
                val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
                this.completeAuthenticationGoogle(result, onFailure)
            }
        }catch (e: Exception) {
            onFailure(AuthenticationException(AuthenticationException.Code.API_EXCEPTION, AuthType.Google, e))
        }
    }

    /**
     * Returns the uid only when Firebase has a current user and App.isConnected is true for the
     * activity, and returns null otherwise. The activity, and so initialize, is needed only when a
     * user is present.
     */
    fun isUserInSession(): String? {
        val currentUser = auth.currentUser
        if(currentUser != null) {
            if(App.Companion.isConnected(this.getActivity())) {
                return currentUser.uid
            }else {
                return null
            }
        }else {
            return null
        }
    }

    /**
     * Uses the activity extension on the context that initialize gave to the GoogleApiClient, so
     * every sign-in and session check depends on initialize having run first.
     */
    private fun getActivity(): Activity{
        return this.googleApiClient.context.activity
    }
}
