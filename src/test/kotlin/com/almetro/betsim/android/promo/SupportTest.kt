/*
 * Opens the support screen from the drawer and checks the listed topics. Tapping a topic with no
 * entries only shows a toast and starts nothing, while a topic with entries opens the FAQ screen,
 * which lists its questions with the first answer shown.
 */
package com.almetro.betsim.android.promo

import com.almetro.betsim.android.Host
import com.almetro.betsim.android.R
import com.almetro.betsim.android.ui.activities.support.FAQActivity
import com.almetro.betsim.android.ui.activities.support.SupportActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SupportTest {
    @Test
    fun aTopicShowsItsQuestionsAndAnswersAndAnEmptyTopicSaysSo() {
        val support = Screens.drawer(Host.signIn(), R.id.menu_main_item_support, SupportActivity::class.java)
        Host.idle(500)
        // Visible texts 3 to 6 are the topics; the texts before them are skipped.
        assertEquals(listOf("Getting started", "Bets and odds", "Coins and bank", "Shop and purchases"),
            Host.visibleTexts(support).subList(3, 7))

        Host.tap(support.window.decorView, "Shop and purchases")
        assertEquals("No information for this topic yet", ShadowToast.getTextOfLatestToast())
        // No screen was started, so the empty topic stays on the support list.
        assertNull(shadowOf(support).peekNextStartedActivity())

        Host.tap(support.window.decorView, "Bets and odds")
        val faq = Host.followStarted(support, FAQActivity::class.java).also { Host.idle(300) }
        // Only the first question's answer is among the visible texts; the questions after it
        // appear without answers.
        assertEquals(listOf("Bets and odds", "What is a multiple bet?",
            "A multiple joins selections from different events. All of them must win, and the odds are multiplied.",
            "When are my bets settled?", "Why can't I bet on an event?"), Host.visibleTexts(faq).subList(2, 7))
    }
}
