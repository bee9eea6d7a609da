/*
 * Robolectric tests drive the messaging service's onMessageReceived and onNewToken directly, then
 * inspect what it posts through the shadow NotificationManager. Most tests sign in first, feed
 * messages built from a data map plus a title and body, and read back each notification's title,
 * text and the intent its tap would start. Those saved intents are then started with Robolectric
 * or sent, to check which screen a message opens and what it shows there. The service is created
 * lazily, so it comes up only after the test has prepared the environment.
 */
package com.almetro.betsim.android.promo

import android.app.Notification
import android.app.NotificationManager
import android.view.View
import com.almetro.betsim.android.Host
import com.almetro.betsim.android.R
import com.almetro.betsim.android.services.FirebaseMessagingService
import com.almetro.betsim.android.ui.activities.SplashActivity
import com.almetro.betsim.android.ui.activities.ext.NotificationViewerActivity
import com.almetro.betsim.android.ui.helpers.RedirectTo
import com.almetro.betsim.android.ui.activities.main.ExploreActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    /**
     * Created on first use, which in every test comes after Host has signed in or installed, so
     * the service starts against a ready environment; setupService also runs its onCreate.
     */
    private val service by lazy { Robolectric.setupService(FirebaseMessagingService::class.java) }

    /**
     * Returns every notification posted so far, in posting order; the assertions on titles such as
     * D before E depend on that order.
     */
    private fun notifications(): List<Notification> =
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * The data pairs become the message's data map, which carries the audience keys lang and
     * country and an optional image, next to the notification title and body.
     */
    private fun receive(title: String, body: String, vararg data: Pair<String, String>) =
        service.onMessageReceived(RemoteMessage(mapOf(*data), title, body))

    @Test
    fun aMessageForTheUserOpensTheViewerAndANewTokenIsStored() {
        Host.signIn()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // The en and co audience matches the signed-in user, as the language and country filtering
        // in the third test shows, so this message is posted.
        receive("Final tonight", "Bet on the final", "lang" to "en", "country" to "co", "image" to "https://images.example/final.png")
        val notification = notifications().single()
        assertEquals("Final tonight", shadowOf(notification).contentTitle)
        assertEquals("Bet on the final", shadowOf(notification).contentText)

        // With an image the tap opens the viewer rather than the home screen; savedIntent is the
        // intent the pending intent would start.
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(NotificationViewerActivity::class.java.name, intent.component!!.className)
        // Starts the viewer with exactly the intent from the notification, so it sees the same
        // extras a real tap would deliver.
        val viewer = Robolectric.buildActivity(NotificationViewerActivity::class.java, intent).setup().get()
        Host.idle(300)
        assertTrue(Host.visibleTexts(viewer).contains("Final tonight"))
        assertTrue(viewer.findViewById<View>(R.id.notify_image).isShown)

        // A token refresh while signed in is expected under this user's profile metadata.
        service.onNewToken("token-2")
        Host.idle()
        assertEquals("token-2", Host.users().child("profile/$uid/metadata/token").readNow().value)
    }

    @Test
    fun aMessageOpenedBeforeTheAppStartedGoesThroughTheStartFirst() {
        // Installed but not signed in, so no user is set up.
        Host.install()
        val viewer = Robolectric.buildActivity(NotificationViewerActivity::class.java).setup()
        // With no extras and no prior start, the viewer is expected to send the user through the
        // splash screen first.
        Host.followStarted(viewer.get(), SplashActivity::class.java)
        viewer.pause().stop().destroy() // it finished on the way
        // RedirectTo.activity is shared state that would otherwise leak into the next test in the
        // same JVM.
        RedirectTo.activity = null // the process ends before the user signs in
    }

    @Test
    fun onlyMessagesForTheUsersLanguageAndCountryArePosted() {
        Host.signIn()
        // A wrong language, a wrong country and no audience at all (A, B, C) are each dropped; D
        // and E show that one matching key is enough and that the match ignores case.
        receive("A", "other language", "lang" to "es", "country" to "co")
        receive("B", "other country", "lang" to "en", "country" to "mx")
        receive("C", "no audience")
        receive("D", "language only", "lang" to "EN")
        receive("E", "country only", "country" to "CO")
        assertEquals(listOf("D", "E"), notifications().map { shadowOf(it).contentTitle.toString() })

        // a short text without an image opens the home screen
        assertEquals(ExploreActivity::class.java.name, shadowOf(notifications()[0].contentIntent).savedIntent.component!!.className)
        // Sending all of them checks that every pending intent stays usable after another one has
        // been sent.
        notifications().forEach { it.contentIntent.send() } // each one opens, not only the first tapped
        // A 71-character text opens the viewer even without an image, while the short texts above
        // open the home screen.
        val long = "x".repeat(71)
        receive("F", long, "lang" to "en")
        val viewer = shadowOf(notifications().last().contentIntent).savedIntent
        assertEquals(listOf(NotificationViewerActivity::class.java.name, long),
            listOf(viewer.component!!.className, viewer.getStringExtra("description")))
    }

    @Test
    fun aDataOnlyMessageIsPostedAndEachNotificationOpensItsOwnContent() {
        Host.signIn()
        // A data-only message has no title or body, yet it is still posted, under the fallback
        // title checked below.
        service.onMessageReceived(RemoteMessage(mapOf("lang" to "en", "image" to "https://images.example/a.png"), null, null))
        Host.idle()
        receive("Second", "two", "lang" to "en", "image" to "https://images.example/b.png")
        assertEquals(listOf("Betsim", "Second"), notifications().map { shadowOf(it).contentTitle.toString() })
        // Each intent carries its own title extra, so the second notification's intent does not
        // overwrite the first one's content.
        assertEquals(listOf("Betsim", "Second"), notifications().map { shadowOf(it.contentIntent).savedIntent.getStringExtra("title") })
    }
}
