/*
 * Checks the event screen: market order, how taps fill or empty the betting pocket, single versus
 * multiple mode, locks from bets already placed, the bank check on a selection, the live clock
 * stopping, and the 15-event cap on a multiple. Most tests build on the seeded Premier Division
 * match through openEvent, while others write their own events with writeEvent and open them
 * through openEventScreen. start() empties the process-wide pocket first, so selections left by
 * one test cannot leak into the next.
 */
package com.almetro.betsim.android.sports

import android.widget.Switch
import android.widget.TextView
import com.almetro.betsim.android.Host
import com.almetro.betsim.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EventScreenTest {
    @Test
    fun theEventShowsItsMarketsAndTappedSelectionsFillThePocket() {
        val event = openEvent(start(), "Northbridge United vs Riverside City")
        val shown = Host.visibleTexts(event)
        // Filtering the visible texts down to the four market titles keeps their screen order, so
        // the assertion checks order as well as presence.
        assertEquals(listOf("Match result", "Double chance", "Both teams to score", "Over/Under 2.5 goals"),
            shown.filter { it in listOf("Match result", "Double chance", "Both teams to score", "Over/Under 2.5 goals") })
        assertTrue(shown.containsAll(listOf("Riverside City", "3.6", "Draw or Riverside City", "1.7")))

        Host.tap(markets(event), "Riverside City")
        // With one selection, the pocket offers both the Single and the Multiple type.
        assertTrue(Host.visibleTexts(event).containsAll(listOf("1 selection", "Single", "Multiple", "Confirm")))
        // Two singles: no switch to a multiple.
        Host.tap(markets(event), "Over 2.5 goals")
        assertTrue(Host.visibleTexts(event).containsAll(listOf("2 selections", "Confirm")))
        // The two selections belong to one event, so the Multiple option is expected to be gone.
        assertFalse(Host.visibleTexts(event).contains("Multiple"))
        // Tapping a selected selection again removes it, which brings the count back to 1 and the
        // Multiple option back.
        Host.tap(markets(event), "Riverside City")
        assertTrue(Host.visibleTexts(event).containsAll(listOf("1 selection", "Multiple")))
    }

    @Test
    fun switchingAMultipleBackToSinglesAsksFirst() {
        val explore = start()
        val first = openEvent(explore, "Northbridge United vs Riverside City")
        Host.tap(markets(first), "Riverside City")
        // Turning on multiple mode with a single leg should prompt the user to pick another event.
        first.findViewById<Switch>(R.id.switch_type_bet).performClick(); Host.idle()
        assertTrue(Host.visibleTexts(first).contains(first.getString(R.string.lay_select_another_event)))
        // The pocket is process-wide, so the first leg survives the first event screen closing.
        first.finish()

        val second = openListedEvent(explore, "Kingsport Rovers vs Ashford Athletic")
        Host.tap(markets(second), "Draw")
        assertTrue(Host.visibleTexts(second).contains("2 selections"))
        // One selection per event: the others are off.
        Host.tap(markets(second), "Kingsport Rovers")
        // A second selection in the same event is refused in multiple mode, so the count stays at
        // 2.
        assertTrue(Host.visibleTexts(second).contains("2 selections"))

        val switch = second.findViewById<Switch>(R.id.switch_type_bet)
        switch.performClick(); Host.idle()
        assertEquals(second.getString(R.string.msg_modal_confirm_multibet_switch_to_simple), Host.dialogTexts()[1])
        // Cancelling the confirmation keeps the switch on and both legs in the pocket.
        Host.tap(Host.dialog()!!.window!!.decorView, second.getString(R.string.ui_action_cancel))
        assertTrue(switch.isChecked)
        assertTrue(Host.visibleTexts(second).contains("2 selections"))

        switch.performClick(); Host.idle()
        Host.tap(Host.dialog()!!.window!!.decorView, second.getString(R.string.ui_action_confirm))
        assertFalse(switch.isChecked)
        // Confirming leaves multiple mode and clears the legs; afterwards a single tap gives 1
        // selection.
        assertFalse(Host.visibleTexts(second).contains("2 selections"))
        Host.tap(markets(second), "Draw")
        assertTrue(Host.visibleTexts(second).contains("1 selection"))
    }

    @Test
    fun aSelectionWithoutANameKeepsItsMarket() {
        val explore = start()
        writeEvent(40100, "Home", "Away", bogota(600))
        // writeEvent numbers selections id*10+i, so 40100*10+0 = 401000 is the home selection;
        // only its name is removed.
        betfair.child("event/event_type_1/competition_2005001/event_40100/market/market_40100/selection/selection_401000/name").setValue(null)
        Host.idle()
        val event = openEventScreen(explore, 40100, "Home", "Away", bogota(600))
        // The market must still be drawn, with its named selections, even though one selection has
        // no name.
        assertTrue(Host.texts(markets(event)).contains("Away"))
    }

    @Test
    fun aSelectionAlreadyBetOnLocksTheSelectionsAgainstIt() {
        val explore = start()
        // An ACTIVE, unresolved bet on Over 2.5 Goals in the user's bets node; the test expects
        // the opposite selection to be refused and the same one to stay selectable.
        Host.users().child("bet/$uid/b1").setValue(mapOf("id" to "b1", "event_type_id" to 1,
            "competition_id" to 2005001, "competition_name" to "Premier Division", "event_id" to 31000101,
            "event_name" to "Northbridge United v Riverside City", "event_date" to 1913205600000L,
            "market_id" to "1.310001012", "market_name" to "Over/Under 2.5 Goals", "selection_id" to 47973,
            "selection_name" to "Over 2.5 Goals", "fee" to 1.98, "status" to "ACTIVE", "value" to 500,
            "resolved" to false, "timestamp" to 1797500000000L))
        Host.idle()
        val event = openEvent(explore, "Northbridge United vs Riverside City")

        Host.tap(markets(event), "Under 2.5 goals")
        assertFalse(Host.visibleTexts(event).contains("1 selection"))
        Host.tap(markets(event), "Over 2.5 goals")
        assertTrue(Host.visibleTexts(event).contains("1 selection"))
    }

    @Test
    fun betsOnTheMatchResultAndDoubleChanceLeaveTheOtherMarketsFree() {
        val explore = start()
        // id > 5000000 chooses the market name: 6342910 gives "Double Chance" and 4700002 gives
        // "Match Odds", so each bet carries the market it was placed on.
        listOf(Triple("1.310001011", 4700002, "Riverside City"), Triple("1.310001014", 6342910, "Draw or Away")).forEach { (market, id, name) ->
            Host.users().child("bet/$uid/b$id").setValue(mapOf("id" to "b$id", "event_type_id" to 1,
                "competition_id" to 2005001, "competition_name" to "Premier Division", "event_id" to 31000101,
                "event_name" to "Northbridge United v Riverside City", "event_date" to 1913205600000L,
                "market_id" to market, "market_name" to if (id > 5000000) "Double Chance" else "Match Odds", "selection_id" to id,
                "selection_name" to name, "fee" to 1.7, "status" to "ACTIVE", "value" to 500,
                "resolved" to false, "timestamp" to 1797500000000L))
        }
        Host.idle()
        val event = openEvent(explore, "Northbridge United vs Riverside City")

        Host.tap(markets(event), "Over 2.5 goals")
        Host.tap(markets(event), "Over 2.5 goals")
        // The double tap on Over selects it and then clears it, so the final 1 selection comes
        // from Under; neither over/under selection is locked by the other two bets.
        Host.tap(markets(event), "Under 2.5 goals")
        assertTrue(Host.visibleTexts(event).contains("1 selection"))
    }

    @Test
    fun aMatchLeavingPlayStopsItsLiveClock() {
        val explore = start()
        betfair.child("events_play/31000101").setValue(listEntry(31000101, "Northbridge United v Riverside City", -10, live(1, 0, "1ST_HALF", "30:00")))
        val event = openEventScreen(explore, 31000101, "Northbridge United", "Riverside City", bogota(-10))
        // Removing the live child stands for the match leaving play; the clock text is read once
        // it has been removed.
        betfair.child("events_play/31000101/live").setValue(null)
        Host.idle()
        val clock = event.findViewById<TextView>(R.id.live_time).text.toString()
        Host.idle(2500)
        // Idling 2.5 s would move a running clock, so matching texts show it stopped.
        assertEquals(clock, event.findViewById<TextView>(R.id.live_time).text.toString())
    }

    @Test
    fun aSingleNeedsTheMinimumStakeInTheBank() {
        val explore = start()
        // With available 50 and bonus 40 the tap is refused; after bonus 50 it is accepted, so 50
        // + 40 = 90 falls short and 50 + 50 reaches the 100 that the message is formatted with.
        Host.users().child("profile/$uid/bank").setValue(mapOf("available" to 50, "exposure" to 500, "init" to 10000, "bonus" to 40))
        Host.idle()
        val event = openEvent(explore, "Northbridge United vs Riverside City")

        Host.tap(markets(event), "Riverside City")
        assertEquals(event.getString(R.string.msg_error_bet_bank_available_insufficient).format(100), ShadowToast.getTextOfLatestToast())
        assertFalse(Host.visibleTexts(event).contains("1 selection"))

        Host.users().child("profile/$uid/bank/bonus").setValue(50)
        Host.idle()
        Host.tap(markets(event), "Riverside City")
        assertTrue(Host.visibleTexts(event).contains("1 selection"))
    }

    @Test
    fun aMultipleTakesUpTo15Events() {
        val explore = start()
        (1..16).forEach { writeEvent(40000 + it, "Home$it", "Away$it", bogota(600L + it)) }

        val first = openEventScreen(explore, 40001, "Home1", "Away1", bogota(601))
        Host.tap(markets(first), "Home1")
        // Multiple mode is switched on after the first leg, so later taps add legs to the
        // multiple.
        first.findViewById<Switch>(R.id.switch_type_bet).performClick(); Host.idle()
        (2..15).forEach {
            val event = openEventScreen(explore, 40000 + it, "Home$it", "Away$it", bogota(600L + it))
            Host.tap(markets(event), "Home$it")
        }
        val last = openEventScreen(explore, 40016, "Home16", "Away16", bogota(616))
        assertTrue(Host.visibleTexts(last).contains("15 selections"))
        Host.tap(markets(last), "Home16")
        // The 16th leg is refused with a toast and the pocket keeps 15 selections.
        assertEquals(last.getString(R.string.msg_error_bet_multiple_selection_not_valid_max_reached), ShadowToast.getTextOfLatestToast())
        assertTrue(Host.visibleTexts(last).contains("15 selections"))
    }
}
