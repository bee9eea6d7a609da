/*
 * Shows a push notification only when the message's lang or country data matches the signed-in
 * user's settings. onMessageReceived checks this with isShouldReceived, then builds a
 * PendingIntent for NotificationViewerActivity, which may be null, and hands it to Notify.push
 * through a callback that runs immediately. onNewToken saves a refreshed messaging token into the
 * logged-in user's metadata.
 */
package com.almetro.betsim.android.services

import android.app.PendingIntent
import android.content.Intent
import com.google.firebase.messaging.RemoteMessage
import com.almetro.betsim.android.Betsim
import com.almetro.betsim.android.R
import com.almetro.betsim.android.lib.user.UserAccount
import com.almetro.betsim.android.ui.activities.ext.NotificationViewerActivity
import com.almetro.betsim.android.ui.helpers.Notify
import java.util.Locale

class FirebaseMessagingService: com.google.firebase.messaging.FirebaseMessagingService() {

    override fun onMessageReceived(msg: RemoteMessage?) {
        super.onMessageReceived(msg)
        if (msg == null) return

        val title = msg.notification?.title ?: getString(R.string.msg_title_default_notification)
        val description = msg.notification?.body ?: ""

        if (isShouldReceived(msg.data)) {
            buildPendingIntent(title, description, msg.data) { intent ->
                Notify.push(this, title, description, intent)
            }
        }
    }

    fun isShouldReceived(data: Map<String, String>): Boolean {
        val lang = UserAccount.lang
        val country = UserAccount.getCountry(this)

        // When both keys are present, both must match, so the single-key checks below are skipped.
        // For example, a matching lang with country "DE" against a user country "FR" returns
        // false.
        if (data.containsKey("lang") && data.containsKey("country")) {
            return data["lang"].toString().uppercase(Locale.getDefault()) == lang.uppercase(Locale.getDefault()) && data["country"].toString().uppercase(Locale.getDefault()) == country.toString().uppercase(Locale.getDefault())
        }

        if (data.containsKey("lang")) {
            if (data["lang"].toString().uppercase(Locale.getDefault()) == lang.uppercase(Locale.getDefault())) return true
        }

        if (data.containsKey("country")) {
            if (data["country"].toString().uppercase(Locale.getDefault()) == country.toString().uppercase(Locale.getDefault())) return true
        }

        // A message with neither key is never shown.
        return false
    }

    fun buildPendingIntent(title: String, description: String, data: Map<String, String>, callbackComplete: (intent: PendingIntent?) -> Unit) {
        var pendingIntent: PendingIntent? = null
        val intent = Intent(this, NotificationViewerActivity::class.java)

        // A non-numeric id makes toInt throw, which ends onMessageReceived before any notification
        // is pushed.
        if (data.containsKey("event_type_id") && data.containsKey("competition_id") && data.containsKey("event_id")) {
            intent.putExtra("title", title)
            intent.putExtra("event_type_id", data["event_type_id"]!!.toInt())
            intent.putExtra("competition_id", data["competition_id"]!!.toInt())
            intent.putExtra("event_id", data["event_id"]!!.toInt())
        }

        // A body longer than 70 characters, for example one of 71, opens the viewer even without
        // an image, and imageUrl is then null.
        if ((data.containsKey("image") || description.length > 70)) {
            intent.putExtra("title", title)
            intent.putExtra("description", description)
            intent.putExtra("imageUrl", data["image"])
        }

        // Only the two branches above set "title", so otherwise Notify.push receives a null
        // intent.
        if (intent.hasExtra("title")) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // A time-based request code gives each notification its own PendingIntent instead of
            // reusing an earlier one.
            pendingIntent = PendingIntent.getActivity(this, System.currentTimeMillis().toInt(), intent, PendingIntent.FLAG_ONE_SHOT)

        }

        callbackComplete(pendingIntent)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        // Any exception from storing or saving the token is ignored, and the token then stays
        // unsaved.
        try {
            Betsim.app.userLoggedIn.metadata.put("token", token)
            Betsim.app.userLoggedIn.updateMetadata()
        } catch (_: Exception) {
        }
    }
}
