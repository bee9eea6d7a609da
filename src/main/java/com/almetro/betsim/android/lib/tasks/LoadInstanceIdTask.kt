/*
 * Fetches the advertising ID from Google Play services on a background thread and delivers it to a
 * callback on the main thread.
 */
package com.almetro.betsim.android.lib.tasks

import android.content.Context
import android.os.AsyncTask
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import java.io.IOException

class LoadInstanceIdTask(internal val context: Context, internal val callback: ((String) -> Unit)) : AsyncTask<Void, Void, String>() {

    override fun doInBackground(vararg p0: Void?): String {
        // Each of the three caught failures yields the literal string "android_id" instead; any
        // other exception is not caught here.
        return try {
            AdvertisingIdClient.getAdvertisingIdInfo(context).id
        } catch (e: IOException) {
            "android_id"
        } catch (e: GooglePlayServicesRepairableException) {
            "android_id"
        } catch (e: GooglePlayServicesNotAvailableException) {
            "android_id"
        }
    }

    /**
     * Runs on the main thread after doInBackground returns, so the callback may touch the UI.
     */
    override fun onPostExecute(instanceId: String) {
        callback.invoke(instanceId)
    }
}
