/*
 * Checks which source answers the sports lists, the cache service or Firebase. competitionEvents
 * writes a competition whose two events disagree on their flags, then walks Explore to that
 * competition and returns the event rows. Because event 1 is active but CLOSED and event 2 is OPEN
 * but inactive, a single listed name tells the sources apart. CacheTest runs with the default
 * token and expects the cache's answer; CacheFallbackTest starts with a refused token and expects
 * Firebase to answer the competition list, In play, Upcoming and an event's markets.
 */
package com.almetro.betsim.android.sports

import com.almetro.betsim.android.Host
import com.almetro.betsim.android.ui.activities.main.ExploreActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The cache service lists a competition's events that are "active", Firebase those whose status
 * is OPEN, so the list shows which one answered.
 */
private fun competitionEvents(explore: ExploreActivity): List<String> {
    // Written under event_type_2, the sport the helper reaches by tapping "Tennis", so it cannot
    // collide with the soccer data the other tests use.
    betfair.child("competition/event_type_2/competition_2006009").setValue(mapOf("id" to 2006009,
        "name" to "Cache Cup", "region" to "International", "marketCount" to 2, "eventCount" to 2))
    betfair.child("event/event_type_2/competition_2006009").setValue(mapOf(
        "event_1" to mapOf("id" to 1, "name" to "Active v Closed", "openDate" to bogota(600), "status" to "CLOSED", "active" to true),
        "event_2" to mapOf("id" to 2, "name" to "Open v Inactive", "openDate" to bogota(660), "status" to "OPEN", "active" to false)))
    // Idling first lets the database writes land before the taps start the loads.
    Host.idle()
    Host.tap(explore, "Tennis")
    Host.waitUntil(what = "competitions") { Host.visibleTexts(explore).contains("Cache Cup") }
    Host.tap(explore, "Cache Cup")
    Host.waitUntil(what = "events") { Host.visibleTexts(explore).any { it.contains(" vs ") } }
    // Names are written with " v " and shown with " vs ", so this filter keeps event rows and
    // drops headers and other texts.
    return Host.visibleTexts(explore).filter { it.contains(" vs ") }
}

@RunWith(RobolectricTestRunner::class)
class CacheTest {
    @Test
    fun theCacheServiceAnswers() {
        assertEquals(listOf("Active vs Closed"), competitionEvents(start()))
    }
}

/** The app starts with a cache token that the cache service refuses. */
@RunWith(RobolectricTestRunner::class)
class CacheFallbackTest {
    companion object {
        /**
         * Set before the class runs, so the app starts with the refused token; the AfterClass
         * method clears it so other classes get the default token back.
         */
        @BeforeClass @JvmStatic fun wrongToken() { System.setProperty("firebase.remoteconfig.cache_token", "not-the-token") }
        @AfterClass @JvmStatic fun rightToken() { System.clearProperty("firebase.remoteconfig.cache_token") }
    }

    @Test
    fun aRefusedCacheTokenFallsBackToFirebaseForEveryList() {
        val explore = start()
        assertEquals(listOf("Open vs Inactive"), competitionEvents(explore))

        // The in-play entry carries a 1-0 live score, which is the text the wait below looks for,
        // so the wait ends only when the In play list has drawn it.
        betfair.child("events_play").setValue(mapOf("7" to listEntry(7, "Alpha v Beta", -30, live(1, 0, "1ST_HALF", "30:00"))))
        betfair.child("events_upcoming").setValue(mapOf("8" to listEntry(8, "Gamma v Delta", 90)))
        Host.idle()
        Host.tap(explore, "In play")
        Host.waitUntil(what = "in play") { Host.visibleTexts(explore).contains("1-0") }
        Host.tap(explore, "Upcoming")
        Host.waitUntil(what = "upcoming") { Host.visibleTexts(explore).contains("Gamma vs Delta") }

        Host.tap(explore, "Explore")
        // Two back presses climb from the Tennis event list through its competitions to the sports
        // list, so openEvent can start again from "Soccer".
        repeat(2) { explore.onBackPressed(); Host.idle(300) }
        val event = openEvent(explore, "Northbridge United vs Riverside City")
        // Waiting on a selection name inside the markets list shows the event's markets also
        // loaded through the fallback.
        Host.waitUntil(what = "markets") { Host.texts(markets(event)).contains("Riverside City") }
    }
}
