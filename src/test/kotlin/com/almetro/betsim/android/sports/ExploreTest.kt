/*
 * Walks the Explore tab from sports to regions, competitions, events and an event screen, then
 * back up to the close-app dialog. It also checks that a competition's events that are in play are
 * grouped first under an "In play" label and follow their score. Both tests tap through the seeded
 * soccer data; the second adds its own running event.
 */
package com.almetro.betsim.android.sports

import com.almetro.betsim.android.Host
import com.almetro.betsim.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExploreTest {
    @Test
    fun sportsLeadToCompetitionsEventsAndTheEventAndBackGoesUpToClosing() {
        val explore = start()
        // The sports list opens with the seeded sports, Soccer labelled with an event count of 7.
        assertTrue(Host.visibleTexts(explore).containsAll(listOf("Soccer", "7 events", "Tennis", "Boxing", "Basketball")))

        Host.tap(explore, "Soccer")
        Host.waitUntil(what = "competitions") { Host.visibleTexts(explore).contains("England") }
        // Regions by name, "International" first and open.
        val regions = Host.visibleTexts(explore)
        // Region names sort as text, so "International" comes before "International Friendlies",
        // which comes before "Spain".
        assertTrue(regions.indexOf("International") < regions.indexOf("International Friendlies"))
        assertTrue(regions.indexOf("International Friendlies") < regions.indexOf("Spain"))
        Host.tap(explore, "England")
        Host.tap(explore, "Premier Division")
        Host.waitUntil(what = "events") { Host.visibleTexts(explore).contains("Kingsport Rovers vs Ashford Athletic") }
        val events = Host.visibleTexts(explore)
        assertTrue(events.indexOf("Northbridge United vs Riverside City") < events.indexOf("Kingsport Rovers vs Ashford Athletic"))

        val event = openListedEvent(explore, "Northbridge United vs Riverside City")
        // subList(1, 5) skips the first visible text and checks the header that follows:
        // competition, home team, "vs", away team.
        assertEquals(listOf("Premier Division", "Northbridge United", "vs", "Riverside City"), Host.visibleTexts(event).subList(1, 5))
        event.finish()

        // Back from the event list returns to the competition list, then to the sports list, with
        // the activity kept open.
        explore.onBackPressed(); Host.idle(500)
        assertTrue(Host.visibleTexts(explore).contains("Premier Division"))
        assertFalse(Host.visibleTexts(explore).contains("Northbridge United vs Riverside City"))
        explore.onBackPressed(); Host.idle(500)
        assertTrue(Host.visibleTexts(explore).containsAll(listOf("Soccer", "Tennis")))
        assertFalse(explore.isFinishing)

        explore.onBackPressed(); Host.idle()
        // A third back press at the top asks to close the app; answering yes finishes the
        // activity.
        assertEquals(explore.getString(R.string.msg_dialog_title_close_app), Host.dialogTexts().first())
        Host.tap(Host.dialog()!!.window!!.decorView, explore.getString(R.string.ui_label_yes))
        assertTrue(explore.isFinishing)
    }

    @Test
    fun aCompetitionsEventsInPlayComeFirstAndFollowTheirScore() {
        val explore = start()
        // The event is written ten minutes in the past and also put in events_play, so the
        // competition list knows it is running.
        writeEvent(42001, "Running", "Late", bogota(-10))
        betfair.child("events_play/42001").setValue(listEntry(42001, "Running v Late", -10, live(1, 1, "2ND_HALF", "55:00")))
        Host.idle()
        Host.tap(explore, "Soccer")
        Host.waitUntil(what = "competitions") { Host.visibleTexts(explore).contains("England") }
        Host.tap(explore, "England")
        Host.tap(explore, "Premier Division")
        Host.waitUntil(what = "events") { Host.visibleTexts(explore).contains("Running vs Late") }
        // Five texts from the competition header: the header, the "In play" label, the event row,
        // its score and its clock.
        fun group() = Host.visibleTexts(explore).let { it.subList(it.indexOf("Premier Division"), it.indexOf("Premier Division") + 5) }
        assertEquals(listOf("Premier Division", "In play", "Running vs Late", "1-1", "55'"), group())

        // Only the live child changes; the grouped row must show the new 2-1 and 60' without the
        // list being reopened.
        betfair.child("events_play/42001/live").setValue(live(2, 1, "2ND_HALF", "60:00"))
        Host.idle()
        assertEquals(listOf("Premier Division", "In play", "Running vs Late", "2-1", "60'"), group())
    }
}
