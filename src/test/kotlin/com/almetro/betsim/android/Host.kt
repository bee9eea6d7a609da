package com.almetro.betsim.android

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.Signature
import android.telephony.TelephonyManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import backend.CacheServer
import backend.PayUServer
import com.almetro.betsim.android.lib.config.Config
import com.almetro.betsim.android.ui.activities.SplashActivity
import com.almetro.betsim.android.ui.activities.account.LoginActivity
import com.almetro.betsim.android.ui.activities.main.ExploreActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.Gson
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * What the phone does for the app under Robolectric: the servers it reaches, its database content,
 * time passing on the main thread, and activities started for a result.
 */
object Host {
    private var servers = false
    val payU = PayUServer()

    /** Starts the cache service and PayU stand-ins once, and points the app's settings at them. */
    fun startServers() {
        if (servers) return
        val cachePort = CacheServer(Config.DEFAULT_SETTINGS["cache_token"] as String).start(0)
        val payUPort = payU.start(0)
        System.setProperty("betsim.cache.endpoint", "http://localhost:$cachePort/")
        System.setProperty("betsim.payu.endpoint", "http://localhost:$payUPort/payments-api/")
        servers = true
    }

    /** Every database the app uses. */
    val DATABASES = listOf("https://admin-database.example/", "https://betfair-database.example/",
        "https://quiz-database.example/", "https://YOUR_FIREBASE_PROJECT_ID.firebaseio.com/",
        "https://app-transactions.example/", "https://app-users.example/",
        "https://project-dynamic.firebaseio.example/")

    /** The app as installed on a phone: its package is signed, and the phone has a SIM. */
    fun install(simCountry: String = "co") {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).signatures =
            arrayOf(Signature("0123456789abcdef"))
        shadowOf(context.getSystemService(TelephonyManager::class.java)).setSimCountryIso(simCountry)
    }

    /** Replaces the content of every database with the JSON file's (none where it names none); all allowed. */
    fun loadContent(file: String = "stubs/content/database.json") {
        val content = Gson().fromJson(File(file).readText(), Map::class.java)
        DATABASES.forEach { url -> rules(url).apply { deniedWrites = null; deniedReads = null }; db(url).setValue(content[url]) }
        idle()
    }

    fun db(url: String) = FirebaseDatabase.getInstance(url).reference

    /** The database at [url], whose deniedWrites and deniedReads say what its rules deny. */
    fun rules(url: String): FirebaseDatabase = FirebaseDatabase.getInstance(url)

    /** The app's users database. */
    fun users() = db("https://app-users.example/")

    /**
     * The whole start: the phone installs the app, the servers and content are there, the
     * launcher opens and the user signs in with [button] (a sign-in button's text); returns Explore.
     * Unless [fresh] is false, the databases start from the content file.
     */
    fun signIn(button: Int = R.string.lay_sign_in_google, fresh: Boolean = true): ExploreActivity {
        val login = startSignIn(button, fresh)
        waitUntil(what = "sign-in") { shadowOf(login).peekNextStartedActivity() != null }
        val explore = followStarted(login, ExploreActivity::class.java)
        idle(500)
        return explore
    }

    /** The start up to the provider's answer: returns the login screen, the sign-in under way. */
    fun startSignIn(button: Int = R.string.lay_sign_in_google, fresh: Boolean = true): LoginActivity {
        install()
        startServers()
        FirebaseAuth.getInstance().signOut()
        if (fresh) loadContent()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val login = followStarted(splash, LoginActivity::class.java)
        idle(300)
        tap(login, login.getString(button))
        completeActivityForResult(login)
        return login
    }

    /** Opens [activity] as the app does, from [from]. */
    fun <T : Activity> open(from: Activity, activity: Class<T>, extras: Intent.() -> Unit = {}): T {
        val a = Robolectric.buildActivity(activity, Intent(from, activity).apply(extras)).setup().get()
        idle(500)
        return a
    }

    /** Runs what is due on the main thread, letting background work (HTTP, AsyncTask) catch up. */
    fun idle(millis: Long = 100) {
        val deadline = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        } while (System.currentTimeMillis() < deadline)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Idles until condition holds; fails after timeout ms. */
    fun waitUntil(timeout: Long = 10000, what: String = "condition", condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeout
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what")
            idle(50)
        }
    }

    /**
     * Starts the activity that [from] started for a result, as Android would, and hands its result
     * back to [from].
     */
    fun completeActivityForResult(from: Activity) {
        val started = shadowOf(from).nextStartedActivityForResult ?: throw AssertionError("nothing started for a result")
        shadowOf(from).nextStartedActivity
        val component = Class.forName(started.intent.component!!.className).asSubclass(Activity::class.java)
        val child = Robolectric.buildActivity(component, started.intent).setup().get()
        shadowOf(from).receiveResult(started.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    }

    /** Creates, starts and resumes the activity that [from] started last. */
    fun <T : Activity> followStarted(from: Activity, expected: Class<T>): T {
        val intent: Intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing started")
        if (intent.component?.className != expected.name)
            throw AssertionError("started ${intent.component?.className}, expected ${expected.name}")
        return Robolectric.buildActivity(expected, intent).setup().get()
    }

    /** The visible texts inside [root] (buttons included), in layout order. */
    fun texts(root: View): List<String> {
        val texts = ArrayList<String>()
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        walk(root)
        return texts
    }

    fun visibleTexts(activity: Activity) = texts(activity.window.decorView)

    /** The visible view inside [root] that shows [text]. */
    fun find(root: View, text: String): View? {
        if (!root.isShown) return null
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) (0 until root.childCount).forEach { i -> find(root.getChildAt(i), text)?.let { return it } }
        return null
    }

    /**
     * Taps what shows [text] inside [root] (an activity's or dialog's window.decorView), as a finger
     * would: the touch goes to the nearest clickable view around the text, or to the list that
     * holds the row. Disabled views take no tap.
     */
    fun tap(root: View, text: String) {
        var view: View = find(root, text) ?: throw AssertionError("no view shows \"$text\" in ${texts(root)}")
        while (true) {
            if (view.isClickable) {
                if (!view.isEnabled) throw AssertionError("\"$text\" is disabled")
                view.performClick(); idle(); return
            }
            val parent = view.parent as? View ?: throw AssertionError("nothing to tap around \"$text\"")
            if (parent is AdapterView<*>) {
                val position = parent.getPositionForView(view)
                parent.performItemClick(view, position, parent.getItemIdAtPosition(position)); idle(); return
            }
            view = parent
        }
    }

    fun tap(activity: Activity, text: String) = tap(activity.window.decorView, text)

    /** The dialog in front, if one is showing. */
    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    fun dialogTexts(): List<String> = dialog()?.let { texts(it.window!!.decorView) } ?: emptyList()

    /** Draws the activity's window into a PNG file. */
    fun screenshot(activity: Activity, file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
