/*
 * Sets up the Android application process: it installs a crash screen and, when a Firebase app
 * exists, builds the shared Betsim.app holder and initializes the Twitter SDK. The holder starts a
 * Remote Config fetch when it is built, reports the outcome through syncConfigLiveData, and
 * getConfig reads typed values backed by local defaults. initialize needs app to be set, and
 * stores the logged-in account along with its messaging token.
 */
package com.almetro.betsim.android

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cat.ereza.customactivityoncrash.config.CaocConfig
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.almetro.betsim.android.lib.config.Config
import com.almetro.betsim.android.lib.user.UserAccount
import com.almetro.betsim.android.lib.utils.Util
import com.twitter.sdk.android.core.Twitter

class Betsim : android.app.Application() {

    companion object {
        lateinit var app: Application

        /**
         * Reading app before onCreate assigns it, or after onCreate returned early, throws; the
         * exception is caught here so the answer is false instead of a crash.
         */
        fun isAppInitialized(): Boolean {
            return try {
                app.isUserLoggedIn
            } catch (e: Exception) {
                false
            }
        }

        /**
         * The token lookup is asynchronous, and its listener reads app.userLoggedIn only when the
         * result arrives, so the token goes to whichever account is current then. On failure
         * nothing is written.
         */
        fun initialize(userAccount: UserAccount) {
            app.apply {
                this.userLoggedIn = userAccount

                FirebaseInstanceId.getInstance()
                        .instanceId
                        .addOnSuccessListener { result -> app.userLoggedIn.metadata["token"] = result.token; app.userLoggedIn.updateMetadata() }
            }
        }

    }

    enum class Flag {
        REQUIRE_VERSION
    }

    override fun onCreate() {
        super.onCreate()
        onConfigCrashActivityCustom()
        // With no Firebase app, the holder is never created, app stays unset and isAppInitialized
        // reports false.
        if (FirebaseApp.getApps(baseContext).isNullOrEmpty())
            return
        app = Application()
        Twitter.initialize(this)
    }

    private fun onConfigCrashActivityCustom() {
        // Sets the image shown on the library's crash screen and a 1000 ms minimum gap between
        // handled crashes.
        CaocConfig.Builder.create()
                .errorDrawable(R.drawable.ic_crash)
                .minTimeBetweenCrashesMs(1000)
                .apply()
    }

    class Application {

        private val mutableSyncConfigLiveData = MutableLiveData<Boolean>()

        val syncConfigLiveData: LiveData<Boolean>
            get() = mutableSyncConfigLiveData

        var userLoggedIn: UserAccount = UserAccount()

        @SuppressLint("StaticFieldLeak")
        private var config: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        init {
            syncConfig()
        }

        val isUserLoggedIn: Boolean
            get() = !userLoggedIn.isAnonymous

        /**
         * The type of the local default for name picks the Remote Config getter, and a missing
         * default falls through to getString. Any exception keeps the default. A String that
         * Util.isInteger accepts is returned as an Int, so a fetched "30" comes back as 30. The
         * cast to T is unchecked, so a wrong T fails at the caller.
         */
        fun <T> getConfig(name: String): T {
            var value = Config.DEFAULT_SETTINGS[name]
            try {
                value = when (value) {
                    is Boolean -> config.getBoolean(name)
                    is Double -> config.getDouble(name)
                    is Long -> config.getLong(name)
                    else -> config.getString(name)
                }
            } catch (e: Exception) {
            }
            if (value is String) {
                if (Util.isInteger(value)) {
                    return value.toInt() as T
                }
                return value as T
            }
            return value as T
        }

        private fun syncConfig() {
            config = FirebaseRemoteConfig.getInstance()
            config.apply {
                setConfigSettings(FirebaseRemoteConfigSettings.Builder()
                        .setDeveloperModeEnabled(false)
                        .build())
                setDefaults(Config.DEFAULT_SETTINGS)
                // Developer mode was turned off just above, so this resolves to a 3600-second
                // fetch interval. On success, activate() applies the fetched values before true is
                // posted.
                fetch(if (info.configSettings.isDeveloperModeEnabled) 0L else 3600L)
                        .addOnCompleteListener(object : OnCompleteListener<Void?> {
                            override fun onComplete(task: Task<Void?>) {
                                if (!task.isSuccessful) {
                                    mutableSyncConfigLiveData.postValue(false)
                                    return
                                }
                                config.activate()
                                mutableSyncConfigLiveData.postValue(true)
                            }
                        })
            }
        }
    }
}
