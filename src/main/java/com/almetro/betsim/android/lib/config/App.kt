package com.almetro.betsim.android.lib.config

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import com.almetro.betsim.android.R
import com.almetro.betsim.android.ui.helpers.Notify
import com.crashlytics.android.Crashlytics
import com.google.firebase.database.DatabaseError

/**
 * Device and server helpers shared by the managers and screens.
 */
class App {
    companion object {
        /** Tries given to a failing request before it is given up. */
        const val MAX_ATTEMPTS = 3

        /** The server's clock in ms: the database is written with the same time. */
        val timestampServer: Long
            get() = System.currentTimeMillis()

        /**
         * Runs retry again after a pause that grows with attempt, until MAX_ATTEMPTS tries have
         * failed; then the error is reported. A denied permission is never retried.
         */
        fun newAttempt(error: Exception, retry: () -> Unit, attempt: Int) {
            if (attempt >= MAX_ATTEMPTS) return Crashlytics.logException(error)
            Handler(Looper.getMainLooper()).postDelayed(retry, 1000L * attempt)
        }

        fun newAttempt(error: DatabaseError, retry: () -> Unit, attempt: Int) {
            if (error.code == DatabaseError.PERMISSION_DENIED) return Crashlytics.log(error.message)
            newAttempt(error.toException(), retry, attempt)
        }

        @JvmName("newAttemptOnException")
        fun Exception.newAttempt(retry: () -> Unit, attempt: Int) = newAttempt(this, retry, attempt)

        @JvmName("newAttemptOnDatabaseError")
        fun DatabaseError.newAttempt(retry: () -> Unit, attempt: Int) = newAttempt(this, retry, attempt)

        fun isConnected(context: Context): Boolean {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return manager.activeNetworkInfo?.isConnected ?: false
        }

        /** The device's total memory in MB. */
        fun getDeviceRAMSize(context: Context): Double {
            val memoryInfo = ActivityManager.MemoryInfo()
            (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memoryInfo)
            return memoryInfo.totalMem / (1024.0 * 1024.0)
        }

        /**
         * Switches maintenance mode. While it is on, the screen only shows the maintenance notice,
         * whose button closes the app.
         */
        fun modeMaintenance(activity: Activity, enabled: Boolean) {
            Config.MODE_MAINTENANCE = enabled
            if (!enabled) return
            Notify.modal(activity.getString(R.string.msg_modal_title_maintenance), activity.getString(R.string.msg_modal_body_maintenance), activity, {
                activity.finishAffinity()
            })
        }
    }
}
