/*
 * Tests the My Bets screen using bets written straight into bet/{uid} and bet_multiple/{uid}. The
 * screen splits simple bets into current and history lists, and shows multiples on their own tab.
 * Tapping a bet opens the event of an open bet or the result of a settled one, and long lists load
 * more pages as they are scrolled. Opening the screen also checks the bets: stale ones are queued
 * once for resolving in the transactions database, and corrupt ones are reported to another
 * database. Events and their scores come from the content file or from events written into the
 * betfair database.
 */
package com.almetro.betsim.android.account

import android.app.Activity
import android.widget.ListView
import android.widget.TextView
import com.almetro.betsim.android.Host
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Bet
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.ui.activities.account.MyBetsActivity
import com.almetro.betsim.android.ui.activities.main.EventActivity
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class MyBetsTest {
    /**
     * Captured once per test instance; every timestamp and hours-ago value is relative to it.
     */
    private val now = System.currentTimeMillis()
    private val hour = 3600000L
    private val kickOff = 1913205600000L // event 31000101, in the content file

    /** A simple bet (or a leg of multiple [ref]) as the bet server stores it in bet/{uid}. */
    private fun bet(id: String, eventId: Int, eventName: String, status: String, resolved: Boolean,
                    hoursAgo: Long, eventDate: Long = kickOff, ref: String? = null) = mapOf(
        "id" to id, "event_date" to eventDate, "event_type_id" to 1, "competition_id" to 2005001,
        "competition_name" to "Premier Division", "event_id" to eventId, "event_name" to eventName,
        "market_id" to "1.310001011", "market_name" to "Match Odds", "selection_id" to 4700001,
        "selection_name" to "Northbridge United", "fee" to 2.1, "status" to status,
        "value" to if (ref == null) 100 else null, "timestamp" to now - hoursAgo * hour,
        "resolved" to resolved, "bonus_rate" to 0, "ref_multiple" to ref)

    /**
     * Opens My Bets from Explore's drawer and gives it a second to load its lists.
     */
    private fun openMyBets(from: Activity): MyBetsActivity {
        from.findViewById<NavigationView>(R.id.nav_main_side_view).menu.performIdentifierAction(R.id.menu_main_item_my_bets, 0)
        return Host.followStarted(from, MyBetsActivity::class.java).also { Host.idle(1000) }
    }

    /**
     * Pops the next started intent, so a second call sees the one after it. It checks that the
     * intent targets EventActivity and returns the id of the event it carries.
     */
    private fun openedEvent(activity: Activity): Int {
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(EventActivity::class.java.name, intent.component!!.className)
        return intent.getParcelableExtra<Event>("event")!!.id
    }

    @Test
    fun myBetsShowsCurrentHistoryAndMultipleBetsAndOpensTheirEventsOrResults() {
        val explore = Host.signIn()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // Writes a closed event with a score of 2 to 1 that the content file lacks, so the history
        // bet's result can be looked up.
        Host.db("https://betfair-database.example/").child("event/event_type_1/competition_2005001/event_31000199").setValue(mapOf(
            "id" to 31000199, "name" to "Old Town v New Town", "openDateTimeStamp" to now - 48 * hour,
            "status" to "CLOSED", "timezone" to "GMT", "score" to mapOf("home" to 2, "away" to 1)))
        // b1 is open and b2 is settled; l1 and l2 are legs of multiple m1, on two different
        // events, with no stake of their own.
        Host.users().child("bet/$uid").setValue(mapOf(
            "b1" to bet("b1", 31000101, "Northbridge United v Riverside City", "ACTIVE", false, 1),
            "b2" to bet("b2", 31000199, "Old Town v New Town", "WINNER", true, 50, now - 48 * hour),
            "l1" to bet("l1", 31000101, "Northbridge United v Riverside City", "ACTIVE", false, 2, ref = "m1"),
            "l2" to bet("l2", 31000102, "Kingsport Rovers v Ashford Athletic", "ACTIVE", false, 2, 1913214600000, "m1")))
        Host.users().child("bet_multiple/$uid/m1").setValue(mapOf("id" to "m1", "fee" to 4.2, "value" to 300,
            "timestamp" to now - 2 * hour, "resolved" to false, "status" to "ACTIVE", "counters" to mapOf("total" to 2)))
        Host.idle()

        val bets = openMyBets(explore)
        val root = bets.window.decorView
        val current = Host.visibleTexts(bets)
        // Event names are shown with "vs" in place of the stored "v".
        assertTrue(current.contains("Northbridge United vs Riverside City"))
        assertFalse(current.contains("Old Town vs New Town"))
        // Only b1 is current: the settled b2 and the legs of m1 stay out of this list.
        assertEquals(1, bets.findViewById<ListView>(R.id.listview_mybets_bets_simple_current).adapter.count)
        Host.tap(root, "Northbridge United vs Riverside City")
        assertEquals(31000101, openedEvent(bets))

        Host.tap(bets, bets.getString(R.string.lay_bets_history_show))
        Host.idle(1500)
        // b2 stakes 100 at 2.1, so it returns 210 and shows a profit of +110.
        assertTrue(Host.visibleTexts(bets).containsAll(listOf("Old Town vs New Town", "+110")))
        Host.tap(root, "Old Town vs New Town")
        Host.idle(1500)
        val result = ShadowAlertDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(result.isShowing)
        val score = result.findViewById<TextView>(android.R.id.message)!!.text.toString()
        // The result dialog shows each side's score in brackets.
        assertTrue(score, score.contains("(2)") && score.contains("(1)"))
        result.dismiss()

        Host.tap(root, bets.getString(R.string.ui_label_multiple))
        Host.tap(root, bets.getString(R.string.ui_label_simple))
        Host.tap(root, bets.getString(R.string.ui_label_multiple))
        Host.idle(1000)
        assertEquals(1, bets.supportFragmentManager.fragments.size) // one list, however often the tab is picked
        // The multiple is labelled by its kind and its leg count.
        Host.tap(root, "Double(2)")
        Host.idle(1000)
        scrollToEnd(bets.findViewById(R.id.listview_mybets_bets_simple_current)) // the list left behind stops listening
        // Opening the multiple shows its stake, its fee and the leg on the second event.
        assertTrue(Host.visibleTexts(bets).containsAll(listOf("300", "4.2", "Kingsport Rovers vs Ashford Athletic")))
        Host.tap(root, "Kingsport Rovers vs Ashford Athletic")
        Host.idle(1500)
        assertEquals(31000102, openedEvent(bets))
        // Back leaves the legs and returns to the list of multiples.
        bets.findViewById<android.view.View>(R.id.btn_back).performClick()
        Host.idle(500)
        assertTrue(Host.visibleTexts(bets).contains("Double(2)"))
    }

    @Test
    fun staleBetsQueueOneResolveTaskAndCorruptBetsAreReportedOnce() {
        val explore = Host.signIn()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // This is two days before now.
        val long = now - 48 * hour
        Host.users().child("bet/$uid").setValue(mapOf(
            // settled by its event a day ago but not yet by the server: to resolve
            "stale" to bet("stale", 31000101, "Northbridge United v Riverside City", "LOSER", false, 30, long),
            // placed three hours ago on a match that has just been settled: the server still has time
            "recent" to bet("recent", 31000101, "Northbridge United v Riverside City", "LOSER", false, 3, now - 2 * hour),
            // placed an hour ago on an event still to come: left alone
            "open" to bet("open", 31000101, "Northbridge United v Riverside City", "ACTIVE", false, 1),
            // the event ended two days ago and the bet is still open: corrupt
            "corrupt" to bet("corrupt", 31000101, "Northbridge United v Riverside City", "ACTIVE", false, 50, long)))
        Host.idle()

        // Opening the screen twice must still leave exactly one task and one report.
        openMyBets(explore)
        openMyBets(explore)

        val tasks = Host.db("https://app-transactions.example/").child("queue/tasks").readNow().children.toList()
        assertEquals(1, tasks.size)
        assertEquals("bet_resolve", tasks[0].child("type").value)
        // The index ties the task to the user: the uid followed by _bet_resolve.
        assertEquals("${uid}_bet_resolve", tasks[0].child("index").value)
        // Only the stale bet is queued. The recent and open bets are left alone, and the corrupt
        // bet is reported instead.
        assertEquals(listOf("bet/$uid/stale"), tasks[0].child("data").value)
        val corrupt = Host.db("https://project-dynamic.firebaseio.example/").child("bet/corrupt").readNow().children.toList()
        // The report is stored under bet/corrupt and names the bet and its user.
        assertEquals(listOf("corrupt"), corrupt.map { it.child("bet_id").value })
        assertEquals(uid, corrupt[0].child("user_id").value)
    }

    @Test
    fun historyAndMultipleBetsLoadMorePagesWhenScrolledToTheEnd() {
        val explore = Host.signIn()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // Writes 25 settled simple bets, with b1 the newest at two hours ago.
        Host.users().child("bet/$uid").setValue((1..25).associate { i ->
            "b$i" to bet("b$i", 31000101, "Northbridge United v Riverside City", "WINNER", true, i.toLong() + 1) })
        // Writes 25 settled multiples, from m1, the newest with stake 1001, to m25 with stake
        // 1025.
        Host.users().child("bet_multiple/$uid").setValue((1..25).associate { i ->
            "m$i" to mapOf("id" to "m$i", "fee" to 4.0, "value" to 1000 + i, "timestamp" to now - i * hour,
                "resolved" to true, "status" to "LOSER", "counters" to mapOf("total" to 2, "losers" to 1)) })
        Host.idle()
        val bets = openMyBets(explore)
        Host.tap(bets, bets.getString(R.string.lay_bets_history_show))
        Host.idle(1500)
        val history = bets.findViewById<ListView>(R.id.listview_mybets_bets_simple_history)
        val counts = mutableListOf(history.adapter.count)
        repeat(2) { scrollToEnd(history); counts.add(history.adapter.count) }
        // The history loads ten rows a page: 10, then 20, then the last 5 for a total of 25.
        assertEquals(listOf(10, 20, 25), counts)

        Host.tap(bets.window.decorView, bets.getString(R.string.ui_label_multiple))
        Host.idle(1000)
        val multiple = bets.findViewById<ListView>(R.id.listview_mybets_bet_multiple)
        val firstPage = multiple.adapter.count
        scrollToEnd(multiple)
        val stakes = (0 until multiple.adapter.count).map { (multiple.adapter.getItem(it) as Bet.Multiple).value }
        assertEquals(19, firstPage) // a page of 20, the oldest of which opens the next page
        // After one scroll, all 25 stakes are listed newest first, each once.
        assertEquals((1001L..1025L).toList(), stakes)
    }

    @Test
    fun tryingAFailedResultAgainLooksUpTheBetTappedLast() {
        val explore = Host.signIn()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val events = Host.db("https://betfair-database.example/").child("event/event_type_1/competition_2005001")
        val closed = { id: Int, name: String, home: Int -> mapOf("id" to id, "name" to name, "openDateTimeStamp" to now - 48 * hour,
            "status" to "CLOSED", "timezone" to "GMT", "score" to mapOf("home" to home, "away" to 0)) }
        events.child("event_31000199").setValue(closed(31000199, "Old Town v New Town", 2))
        Host.users().child("bet/$uid").setValue(mapOf(
            "b1" to bet("b1", 31000199, "Old Town v New Town", "WINNER", true, 50, now - 48 * hour),
            "b2" to bet("b2", 31000198, "East End v West End", "LOSER", true, 49, now - 48 * hour)))
        Host.idle()
        val bets = openMyBets(explore)
        Host.tap(bets, bets.getString(R.string.lay_bets_history_show))
        Host.idle(1500)
        Host.tap(bets, "Old Town vs New Town")
        Host.idle(1500)
        (ShadowAlertDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).dismiss()

        Host.tap(bets, "East End vs West End") // its event is not in the database yet: the lookup fails
        Host.idle(1500)
        events.child("event_31000198").setValue(closed(31000198, "East End v West End", 5))
        // Try again must fetch the result of b2, the bet tapped last, and not that of b1, whose
        // dialog was already closed.
        Host.tap(bets, bets.getString(R.string.lay_try_again))
        Host.idle(1500)
        val result = ShadowAlertDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        val score = result.findViewById<TextView>(android.R.id.message)!!.text.toString()
        // A score of 5 can only come from the event written after the failure.
        assertTrue(score, score.contains("(5)"))
    }

    @Test
    fun inPlayAndActiveBetsAndMultiplesComeFirst() {
        val explore = Host.signIn()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        Host.users().child("bet/$uid").setValue(mapOf(
            "a" to bet("a", 31000101, "Northbridge United v Riverside City", "IN_PLAY", false, 2),
            "b" to bet("b", 31000101, "Northbridge United v Riverside City", "ACTIVE", false, 1)))
        Host.users().child("bet_multiple/$uid").setValue(mapOf(
            "m1" to mapOf("id" to "m1", "fee" to 4.0, "value" to 300, "timestamp" to now - 3 * hour,
                "resolved" to false, "status" to "ACTIVE", "counters" to mapOf("total" to 2)),
            "m2" to mapOf("id" to "m2", "fee" to 4.0, "value" to 300, "timestamp" to now - hour,
                "resolved" to true, "status" to "LOSER", "counters" to mapOf("total" to 2, "losers" to 1))))
        Host.idle()
        val bets = openMyBets(explore)
        val current = bets.findViewById<ListView>(R.id.listview_mybets_bets_simple_current).adapter
        // a is older but in play, so it sorts ahead of the newer active b.
        assertEquals(listOf("a", "b"), (0 until current.count).map { (current.getItem(it) as Bet).id })

        Host.tap(bets.window.decorView, bets.getString(R.string.ui_label_multiple))
        Host.idle(1000)
        val multiple = bets.findViewById<ListView>(R.id.listview_mybets_bet_multiple).adapter
        // The unresolved m1 comes before the resolved m2, even though m2 is newer.
        assertEquals(listOf("m1", "m2"), (0 until multiple.count).map { (multiple.getItem(it) as Bet.Multiple).id })
    }

    /** The user scrolls [list] to its last row; the window reports the scroll to its listeners. */
    private fun scrollToEnd(list: ListView) {
        // Moving the selection to the last row brings that row into view.
        list.setSelection(list.adapter.count - 1)
        Host.idle(100)
        // The observer's scroll dispatch is not public, so it is called by reflection to run the
        // scroll-changed listeners as a real scroll would.
        android.view.ViewTreeObserver::class.java.getDeclaredMethod("dispatchOnScrollChanged")
            .apply { isAccessible = true }.invoke(list.viewTreeObserver)
        // Waits for any page that the listeners load.
        Host.idle(1000)
    }
}
