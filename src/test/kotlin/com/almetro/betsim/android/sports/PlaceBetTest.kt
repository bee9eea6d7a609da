/*
 * Drives the confirmation dialog of the pocket and checks the task it writes to the queue/tasks
 * node: singles with stakes and the video bonus, stake limits, the slider input, a bet refused
 * once its event has started, and multiples with legs removed. confirmSingles and confirmMultiple
 * build the pocket and open the dialog, accept() presses its Accept button, and placed() reads the
 * tasks written so far. passTime advances the main looper so the delayed success dialog can
 * appear.
 */
package com.almetro.betsim.android.sports

import android.widget.SeekBar
import android.widget.Switch
import com.almetro.betsim.android.Host
import com.almetro.betsim.android.R
import com.almetro.betsim.android.ui.activities.main.EventActivity
import com.almetro.betsim.android.ui.activities.main.ExploreActivity
import com.google.firebase.database.DataSnapshot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlaceBetTest {
    /**
     * Reads the task queue as it stands right now, so an empty list means nothing was written.
     */
    private fun placed(): List<DataSnapshot> = tasks.readNow().children.toList()

    /** Two singles of the first event, then the confirmation dialog. */
    private fun confirmSingles(explore: ExploreActivity): EventActivity {
        val event = openEvent(explore, "Northbridge United vs Riverside City")
        Host.tap(markets(event), "Riverside City")
        Host.tap(markets(event), "Over 2.5 goals")
        Host.tap(event, "Confirm")
        return event
    }

    /** One leg in each of the first two events, then the confirmation dialog of the multiple. */
    private fun confirmMultiple(explore: ExploreActivity, third: Boolean = false): EventActivity {
        val first = openEvent(explore, "Northbridge United vs Riverside City")
        Host.tap(markets(first), "Riverside City")
        // The switch is flipped after the first leg, so the Draw from the second event joins the
        // same multiple.
        first.findViewById<Switch>(R.id.switch_type_bet).performClick(); Host.idle()
        first.finish()
        var last = openListedEvent(explore, "Kingsport Rovers vs Ashford Athletic")
        Host.tap(markets(last), "Draw")
        // The optional third leg comes from an event written on the spot, whose home selection has
        // a fee of 2.0 through writeEvent.
        if (third) {
            writeEvent(41001, "Harbour", "Westvale", bogota(600))
            last = openEventScreen(explore, 41001, "Harbour", "Westvale", bogota(600))
            Host.tap(markets(last), "Harbour")
        }
        Host.tap(last, "Confirm")
        return last
    }

    private fun accept() = Host.tap(Host.dialog()!!.window!!.decorView, "Accept")

    @Test
    fun placeASingleBetWithTheVideoBonus() {
        val explore = start()
        confirmSingles(explore)
        assertEquals("2 selections - Single", Host.dialogTexts().first())
        dialogInputs()[0].setText("500")
        dialogInputs()[1].setText("700")
        Host.tap(Host.dialog()!!.window!!.decorView, "Watch a video and get +10% on your winnings")
        // With stakes of 500 and 700 and the bonus on, the header reads "Returns +10%" and the
        // dialog shows 1,431 and 755, the returns expected for those stakes.
        assertTrue(Host.dialogTexts().containsAll(listOf("Returns +10%", "1,431", "755")))

        accept()
        val task = placed().single()
        assertEquals("bet_place_simple", task.child("type").value)
        assertEquals(uid, task.child("user_id").value)
        assertEquals("${uid}_bet_place", task.child("index").value)
        // Legs keep the order they were tapped in, each with its selection id, stake and a
        // bonus_rate of 10 for the video bonus.
        assertEquals(listOf(listOf(4700002L, 500L, 10L), listOf(47973L, 700L, 10L)), task.child("data").children.map {
            listOf(it.child("selection_id").value, it.child("value").value, it.child("bonus_rate").value)
        })
        assertEquals(31000101L, task.child("data/0/event_id").value)
        // The success dialog appears only after main-looper time is advanced, so 16 s of delayed
        // posts are run first.
        passTime(16)
        assertEquals(listOf("Bet placed!", "Good luck! Follow it in My bets."), Host.dialogTexts().take(2))
    }

    @Test
    fun theStakeInputRefusesEmptyBelowTheMinimumAndOverTheBank() {
        confirmSingles(start())
        val accept = dialogButton("Accept")
        val (first, second) = dialogInputs()
        // Accept stays off while a stake is empty or below 100, and 100 on both inputs enables it.
        assertFalse(accept.isEnabled)
        first.setText("100")
        assertFalse(accept.isEnabled)
        second.setText("99")
        assertFalse(accept.isEnabled)
        second.setText("100")
        assertTrue(accept.isEnabled)
        first.setText("99999")
        // Oversized input, even past the range of a Long, is cut to 10000.
        assertEquals("10000", first.text.toString())
        first.setText("99999999999999999999")
        assertEquals("10000", first.text.toString())
        // 10000 plus 100 is 10,100, over the bank, so Accept turns off; 9900 plus 100 is 10,000
        // and is accepted.
        assertFalse(accept.isEnabled)
        first.setText("9900")
        assertTrue(accept.isEnabled)
    }

    @Test
    fun theSliderStartsAtHalfTheBankAndSnapsBackToTheMinimum() {
        confirmSingles(startWithInputType("SLIDE"))
        // Both legs start at 2,500, so the text appears twice.
        assertEquals(2, Host.dialogTexts().count { it == "2,500" })
        val bar = ArrayList<SeekBar>().also { bars ->
            fun walk(v: android.view.View) { if (v is SeekBar) bars.add(v); if (v is android.view.ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) } }
            walk(Host.dialog()!!.window!!.decorView)
        }.first()
        val listener = shadowOf(bar).onSeekBarChangeListener
        // Dragging to 20, below the minimum, snaps back to 100 when the touch ends.
        listener.onStartTrackingTouch(bar); bar.progress = 20; listener.onStopTrackingTouch(bar)
        assertEquals(100, bar.progress)

        accept()
        // The dragged leg goes out at 100, while the other keeps its starting 2500.
        assertEquals(listOf(100L, 2500L), placed().single().child("data").children.map { it.child("value").value })
    }

    @Test
    fun acceptingOnceTheEventHasStartedPlacesNothing() {
        val explore = start()
        // The event starts 4 s from now on the real clock, since bogota formats
        // System.currentTimeMillis.
        val start = bogota(0, 4)
        writeEvent(41002, "Early", "Bird", start)
        val event = openEventScreen(explore, 41002, "Early", "Bird", start)
        Host.tap(markets(event), "Early")
        Host.tap(event, "Confirm")
        dialogInputs()[0].setText("200")
        // Real time has to pass here, because the start date is wall-clock time that looper idling
        // does not move.
        Thread.sleep(4500)

        accept()
        assertEquals(event.getString(R.string.msg_event_has_been_close), ShadowToast.getTextOfLatestToast())
        assertTrue(placed().isEmpty())
    }

    @Test
    fun placeAMultipleBetWithALegRemoved() {
        confirmMultiple(start(), third = true)
        assertEquals("3 selections - Multiple", Host.dialogTexts().first())
        // The three legs have fees 3.6, 3.8 and 2.0, and 3.6 × 3.8 × 2.0 = 27.36.
        assertTrue(Host.dialogTexts().containsAll(listOf("Total odds", "27.36")))
        // The fee is the text just before the first "Remove" button, so it is the leg that gets
        // removed.
        val removedFee = Host.dialogTexts().let { it[it.indexOf("Remove") - 1] }.toDouble()
        Host.tap(Host.dialog()!!.window!!.decorView, "Remove")
        Host.idle()
        assertEquals("2 selections - Multiple", Host.dialogTexts().first())
        val totalOdds = Host.dialogTexts().let { it[it.indexOf("Total odds") + 1] }.toDouble()
        // The 0.005 tolerance covers the two-decimal rounding of the shown total.
        assertEquals(27.36 / removedFee, totalOdds, 0.005)

        // An oversized stake is entered first to check that the input still accepts a normal 300
        // afterwards.
        dialogInputs()[0].setText("99999999999999999999")
        dialogInputs()[0].setText("300")
        // the return of the two legs left
        val fee = listOf(3.6, 3.8, 2.0).filter { it != removedFee }.reduce(Double::times)
        // The shown return is ceil(stake × product of the remaining fees − stake), printed with
        // grouping separators.
        assertTrue(Host.dialogTexts().contains("%,d".format(Math.ceil(300 * fee - 300).toInt())))
        accept()
        val task = placed().single()
        assertEquals("bet_place_multiple", task.child("type").value)
        assertEquals(uid, task.child("user_id").value)
        assertEquals(300L, task.child("data/value").value)
        val legs = task.child("data/_bets").children.map { it.child("fee").value.toString().toDouble() }
        // Legs are compared after sorting, so their order in _bets does not matter.
        assertEquals(listOf(3.6, 3.8, 2.0).filter { it != removedFee }.sorted(), legs.sorted())
        passTime(16)
        assertEquals("Bet placed!", Host.dialogTexts().first())
    }

    @Test
    fun theMultipleSliderStakeIsPlacedAsShown() {
        confirmMultiple(startWithInputType("SLIDE"))
        // Two legs give 3.6 × 3.8 = 13.68, and a 2,500 stake returns 2500 × 13.68 − 2500 = 31,700.
        assertTrue(Host.dialogTexts().containsAll(listOf("13.68", "2,500", "31,700")))
        accept()
        assertEquals(2500L, placed().single().child("data/value").value)
    }

    @Test
    fun removingALegOfATwoLegMultipleDropsItAndAsksWhetherToKeepTheSelections() {
        val event = confirmMultiple(start())
        Host.tap(Host.dialog()!!.window!!.decorView, "Remove")
        // Removing a leg from a two-leg multiple leaves no multiple, so the dialog asks instead of
        // updating the total.
        assertEquals(event.getString(R.string.msg_modal_confirm_multibet_cancel_selections), Host.dialogTexts().first())
        Host.tap(Host.dialog()!!.window!!.decorView, event.getString(R.string.ui_action_remove))
        assertFalse(Host.visibleTexts(event).contains("2 selections"))
        // Confirming the removal clears the pocket and writes no task.
        assertTrue(placed().isEmpty())
    }
}
