/*
 * Checks the In play and Upcoming tabs, which read the events_play and events_upcoming nodes
 * written through listEntry. The in-play test expects ended matches to be left out, live scores to
 * update in place, a return to the tab to show the list once, and a tapped row to open its event
 * screen. The upcoming test expects started events to be dropped, a native ad row after the
 * seventh event, rows that open their event, and a quiet 30-second refresh after the tab is
 * re-entered.
 */
package com.almetro.betsim.android.sports

import androidx.recyclerview.widget.RecyclerView
import com.almetro.betsim.android.Host
import com.almetro.betsim.android.R
import com.almetro.betsim.android.ui.activities.main.EventActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventListsTest {
    @Test
    fun inPlayListsTheRunningEventsAndFollowsTheirScore() {
        val explore = start()
        // Event 900 is in its first half while 901 has status MATCH_ENDED; the test expects just
        // 900 listed, with a header counting 1 event.
        betfair.child("events_play").setValue(mapOf(
            "900" to listEntry(900, "Alpha v Beta", -30, live(1, 0, "1ST_HALF", "30:00")),
            "901" to listEntry(901, "Gamma v Delta", -200, live(3, 3, "MATCH_ENDED", "90:00"))))
        Host.idle()

        Host.tap(explore, "In play")
        Host.waitUntil(what = "in play") { Host.visibleTexts(explore).contains("Alpha vs Beta") }
        val shown = Host.visibleTexts(explore)
        // The live data is written as "1ST_HALF" and "30:00"; the row is expected to show them as
        // "1st half" and "30'".
        assertTrue(shown.containsAll(listOf("1 event in play", "Soccer", "Alpha vs Beta", "1st half", "1-0", "30'")))
        assertFalse(shown.contains("Gamma vs Delta"))

        // Only the live child is overwritten, with no tap or reload, so the row must follow the
        // database change while it stays on screen.
        betfair.child("events_play/900/live").setValue(live(2, 0, "2ND_HALF", "50:00"))
        Host.idle()
        assertTrue(Host.visibleTexts(explore).containsAll(listOf("2nd half", "2-0", "50'")))

        // Coming back to the tab shows the list once.
        Host.tap(explore, "Explore")
        Host.tap(explore, "In play")
        Host.waitUntil(what = "in play again") { Host.visibleTexts(explore).contains("Alpha vs Beta") }
        // Counting the header rather than checking it is there catches a second copy of the list
        // stacked on the first.
        assertEquals(1, Host.visibleTexts(explore).count { it == "1 event in play" })

        Host.tap(explore, "Alpha vs Beta")
        val event = Host.followStarted(explore, EventActivity::class.java)
        Host.idle(500)
        // The event screen should show the latest 2-0 score split into its two numbers, along with
        // the closed-event message.
        assertTrue(Host.visibleTexts(event).containsAll(listOf("Alpha", "Beta", "2", "0", event.getString(R.string.msg_event_closed))))
    }

    @Test
    fun upcomingListsTheComingEventsWithANativeAdEveryEightAndOpensThem() {
        val explore = start()
        // Events 801 to 810 start 60, 120 … 600 minutes ahead, and 800 started 5 minutes ago; the
        // expected header "10 upcoming events" means 800 is dropped.
        betfair.child("events_upcoming").setValue(
            (1..10).associate { "${800 + it}" to listEntry(800 + it, "Home$it v Away$it", 60L * it) } +
                mapOf("800" to listEntry(800, "Started v Already", -5)))
        Host.idle()

        Host.tap(explore, "Upcoming")
        Host.waitUntil(what = "upcoming") { Host.visibleTexts(explore).contains("Home1 vs Away1") }
        assertTrue(Host.visibleTexts(explore).containsAll(listOf("10 upcoming events", "Home1 vs Away1", "Premier Division", "60'")))

        val list = explore.findViewById<RecyclerView>(R.id.recyclerview_upcoming_events)
        // Each position is scrolled into view and idled before reading, because
        // findViewHolderForAdapterPosition returns null for rows the RecyclerView has not laid
        // out.
        val rows = (0 until list.adapter!!.itemCount).map { position ->
            list.scrollToPosition(position); Host.idle()
            Host.texts(list.findViewHolderForAdapterPosition(position)!!.itemView).first()
        }
        // Ten events plus one ad row make 11 adapter rows, with the ad row (first text
        // "Advertiser") at position 7, between Home7 and Home8.
        assertEquals((1..7).map { "Home$it vs Away$it" } + "Advertiser" + (8..10).map { "Home$it vs Away$it" }, rows)

        list.scrollToPosition(0); Host.idle()
        Host.tap(explore, "Home1 vs Away1")
        val event = Host.followStarted(explore, EventActivity::class.java)
        Host.idle(500)
        assertTrue(Host.visibleTexts(event).containsAll(listOf("Premier Division", "Home1", "vs", "Away1")))

        // Back to the tab: the list it replaced stops its 30-second refresh.
        Host.tap(explore, "Explore")
        Host.tap(explore, "Upcoming")
        // Idling 31 s runs past the 30-second refresh; the header must still read 10 events
        // afterwards.
        Host.idle(31000)
        assertTrue(Host.visibleTexts(explore).contains("10 upcoming events"))
    }
}
