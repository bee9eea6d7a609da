package com.almetro.betsim.android.sports

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.almetro.betsim.android.Host
import com.almetro.betsim.android.ui.activities.main.EventActivity
import com.almetro.betsim.android.ui.activities.main.ExploreActivity
import com.google.firebase.auth.FirebaseAuth
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.TimeZone

/** What the sports and betting tests share: taps on lists, dialogs, time, and sports data. */

val betfair get() = Host.db("https://betfair-database.example/")
val tasks get() = Host.db("https://app-transactions.example/").child("queue/tasks")
val uid: String get() = FirebaseAuth.getInstance().currentUser!!.uid

/** A fresh start of the app: the betting pocket, process-wide, starts empty as in a new process. */
fun start(): ExploreActivity {
    val pocket = Class.forName("com.almetro.betsim.android.viewmodel.EventViewModel\$BettingPocket")
    val instance = pocket.getField("INSTANCE").apply { isAccessible = true }.get(null)
    listOf("clearSimples", "clearMultiples").forEach { pocket.getMethod(it).apply { isAccessible = true }.invoke(instance) }
    pocket.getMethod("setTypeBetMultipleMode", Boolean::class.java).apply { isAccessible = true }.invoke(instance, false)
    return Host.signIn()
}

/** The user's stake setting (SLIDE or INPUT), stored as Settings does, then a new sign-in. */
fun startWithInputType(type: String): ExploreActivity {
    start()
    Host.users().child("profile/$uid/metadata/setting-inputtype").setValue(type)
    Host.idle()
    return Host.signIn(fresh = false)
}

fun dialogButton(text: String): Button = Host.find(Host.dialog()!!.window!!.decorView, text) as Button
fun dialogInputs(): List<EditText> = ArrayList<EditText>().also { list ->
    fun walk(view: View) {
        if (view is EditText && view.isShown) list.add(view)
        if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
    }
    walk(Host.dialog()!!.window!!.decorView)
}

/** Lets [seconds] of the phone's time pass on the main thread (delayed posts, ads). */
fun passTime(seconds: Long) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    Host.idle(300)
}

/** A betfair date as the data holds it: America/Bogota wall-clock time, minutes (and seconds) from now. */
fun bogota(minutesFromNow: Long, seconds: Long = 0): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").apply {
    timeZone = TimeZone.getTimeZone("America/Bogota")
}.format(Date(System.currentTimeMillis() + minutesFromNow * 60000 + seconds * 1000))

/** An event of an events list (upcoming / in play) with its competition and sport. */
fun listEntry(id: Int, name: String, minutesFromNow: Long, live: Map<String, Any>? = null) = mutableMapOf<String, Any>(
    "event" to mapOf("id" to id, "name" to name, "openDate" to bogota(minutesFromNow), "status" to "OPEN", "marketCount" to 1),
    "competition" to mapOf("id" to 2005001, "name" to "Premier Division", "region" to "GBR", "eventCount" to 3),
    "eventType" to mapOf("id" to 1, "name" to "Soccer", "eventCount" to 7)
).apply { if (live != null) put("live", live) }

fun live(home: Int, away: Int, status: String, time: String) =
    mapOf("score" to mapOf("home" to home, "away" to away), "status" to status, "time" to time)

/**
 * Writes a soccer event of the Premier Division (competition 2005001) with one Match Odds market,
 * its selections named after the teams.
 */
fun writeEvent(id: Int, home: String, away: String, date: String) {
    val selections = listOf(home to 2.0, "The Draw" to 3.0, away to 4.0).mapIndexed { i, (name, fee) ->
        "selection_${id * 10 + i}" to mapOf("id" to id * 10 + i, "name" to name, "fee" to fee, "status" to "ACTIVE")
    }.toMap()
    betfair.child("event/event_type_1/competition_2005001/event_$id").setValue(mapOf(
        "id" to id, "name" to "$home v $away", "openDate" to date, "status" to "OPEN",
        "active" to true, "marketCount" to 1,
        "market" to mapOf("market_$id" to mapOf("id" to "1.$id", "name" to "Match Odds", "totalMatched" to 10.0,
            "selection" to selections))))
    Host.idle()
}

/** Explore → Soccer → England → Premier Division → the event; returns the event screen. */
fun openEvent(explore: ExploreActivity, name: String): EventActivity {
    Host.tap(explore, "Soccer")
    Host.waitUntil(what = "competitions") { Host.find(explore.window.decorView, "England") != null }
    Host.tap(explore, "England")
    Host.tap(explore, "Premier Division")
    Host.waitUntil(what = "events") { Host.find(explore.window.decorView, name) != null }
    return openListedEvent(explore, name)
}

/** Taps an event in a list and follows to its screen, once its markets are in. */
fun openListedEvent(explore: ExploreActivity, name: String): EventActivity {
    Host.tap(explore, name)
    return loaded(Host.followStarted(explore, EventActivity::class.java))
}

/** The event screen once it is done loading (markets and bets placed, or in play). */
fun loaded(event: EventActivity): EventActivity {
    Host.waitUntil(what = "event loaded") {
        !event.findViewById<View>(com.almetro.betsim.android.R.id.progressbar_bet_simple).isShown
    }
    Host.idle(300)
    return event
}

fun markets(event: EventActivity): View = event.findViewById(com.almetro.betsim.android.R.id.recycler_markets)

/** Opens the screen of an event of the Premier Division as the lists do, with its extras. */
fun openEventScreen(explore: ExploreActivity, id: Int, home: String, away: String, date: String): EventActivity =
    loaded(Host.open(explore, EventActivity::class.java) {
        putExtra("event", com.almetro.betsim.android.data.network.models.betfair.Event(id, "$home v $away", date, 0L))
        putExtra("eventType", com.almetro.betsim.android.data.network.models.betfair.EventType(1, "Soccer"))
        putExtra("competition", com.almetro.betsim.android.data.network.models.betfair.Competition(
            "competition_2005001", 2005001, "Premier Division", 12, "GBR"))
    })
