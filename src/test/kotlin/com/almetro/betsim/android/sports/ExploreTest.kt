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
        assertTrue(Host.visibleTexts(explore).containsAll(listOf("Soccer", "7 events", "Tennis", "Boxing", "Basketball")))

        tapRow(explore, "Soccer")
        Host.waitUntil(what = "competitions") { Host.visibleTexts(explore).contains("England") }
        // Regions by name, "International" first and open.
        val regions = Host.visibleTexts(explore)
        assertTrue(regions.indexOf("International") < regions.indexOf("International Friendlies"))
        assertTrue(regions.indexOf("International Friendlies") < regions.indexOf("Spain"))
        tapRow(explore, "England")
        tapRow(explore, "Premier Division")
        Host.waitUntil(what = "events") { Host.visibleTexts(explore).contains("Kingsport Rovers vs Ashford Athletic") }
        val events = Host.visibleTexts(explore)
        assertTrue(events.indexOf("Northbridge United vs Riverside City") < events.indexOf("Kingsport Rovers vs Ashford Athletic"))

        val event = openListedEvent(explore, "Northbridge United vs Riverside City")
        assertEquals(listOf("Premier Division", "Northbridge United", "vs", "Riverside City"), Host.visibleTexts(event).subList(1, 5))
        event.finish()

        explore.onBackPressed(); Host.idle(500)
        assertTrue(Host.visibleTexts(explore).contains("Premier Division"))
        assertFalse(Host.visibleTexts(explore).contains("Northbridge United vs Riverside City"))
        explore.onBackPressed(); Host.idle(500)
        assertTrue(Host.visibleTexts(explore).containsAll(listOf("Soccer", "Tennis")))
        assertFalse(explore.isFinishing)

        explore.onBackPressed(); Host.idle()
        assertEquals(explore.getString(R.string.msg_dialog_title_close_app), dialogTexts().first())
        tap(dialog().window!!.decorView, explore.getString(R.string.ui_label_yes))
        assertTrue(explore.isFinishing)
    }
}
