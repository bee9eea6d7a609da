/*
 * Checks the profit coins screen: video rewards and their countdown, quizzes tracked in the quiz
 * database and credited when the user comes back, and offerwall credits. Each test starts from a
 * countdown that has run out. open then signs in, runs an optional prepare step on the databases,
 * and builds ProfitCoinsActivity from the intent that the drawer item started. Coming back to the
 * app is played as pause, stop, restart, start and resume on the same controller, which is when
 * quiz rewards are read and credited. Rewards are checked in bank/bonus and in the last activity
 * entry.
 */
package com.almetro.betsim.android.promo

import android.widget.Button
import android.widget.ListView
import com.almetro.betsim.android.Host
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.managers.CountDownVideoManager
import com.almetro.betsim.android.lib.admin.Quiz
import com.almetro.betsim.android.sports.passTime
import com.almetro.betsim.android.ui.fragments.profit.FragmentProfitSectionOffers
import com.almetro.betsim.android.ui.activities.promo.ProfitCoinsActivity
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import at.favre.lib.armadillo.Armadillo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProfitCoinsTest {
    /**
     * uid and screen are set only by open, so each test calls it before reading them.
     */
    private lateinit var uid: String
    private lateinit var screen: ActivityController<ProfitCoinsActivity>
    /**
     * Read through the controller on each access, so it gives the activity the controller holds.
     */
    private val profit get() = screen.get()
    private val quizzes = Host.db("https://quiz-database.example/")

    /**
     * A new process on a phone whose last video countdown ran out while the app was closed: the
     * video is ready, and the next countdown lasts the configured 30 minutes.
     */
    @Before
    fun countdownRanOut() {
        // Stops the countdown before its stored finish time is replaced.
        CountDownVideoManager.stop()
        Host.install()
        val context = RuntimeEnvironment.getApplication()
        // The finish time is kept in Armadillo encrypted preferences named countdownVideo; commit
        // writes it synchronously, one second in the past, before any screen reads it.
        Armadillo.create(context, "countdownVideo").encryptionFingerprint(context).build().edit()
            .putLong("timestampFinish", System.currentTimeMillis() - 1000).commit()
    }

    private fun open(prepare: () -> Unit = {}) {
        val explore = Host.signIn()
        uid = FirebaseAuth.getInstance().currentUser!!.uid
        // prepare runs after sign-in, so uid is known and the sign-in's own writes are done, and
        // before the screen opens, so the screen sees its data.
        prepare()
        Host.idle()
        explore.findViewById<NavigationView>(R.id.nav_main_side_view)
            .menu.performIdentifierAction(R.id.menu_main_item_profit_coins, 0)
        // The screen is built from the intent that the drawer item started; the controller is kept
        // for the lifecycle calls.
        screen = Robolectric.buildActivity(ProfitCoinsActivity::class.java, shadowOf(explore).nextStartedActivity).setup()
        Host.idle(1500)
    }

    private fun bonus() = Host.users().child("profile/$uid/bank/bonus").readNow().value
    private fun lastActivity() = Host.users().child("activity/$uid").readNow().children.last()
    private fun texts() = Host.visibleTexts(profit)
    private fun closeModal(): List<String> = Host.dialogTexts().also { Screens.tapInDialog("Close") }

    @Test
    fun aVideoPaysByBankSizeAndOffersABonusVideo() {
        open()
        // With the 10000 bank from sign-in, the video pays 95 coins.
        assertTrue(texts().contains("Watch a video and earn 95 coins"))
        Host.tap(profit, "Watch video")
        Host.idle(500)
        assertEquals(listOf("Thanks for watching! The coins are in your bank.", "+95 coins", "Close"), closeModal())
        assertEquals(95L, bonus())
        assertEquals(listOf("ProfitCoinsByVideoAd", "admob"), listOf("type", "meta-provider").map { lastActivity().child(it).value })

        Host.tap(profit, "Watch another video for 32 coins")
        Host.idle(500)
        assertTrue(closeModal().contains("+32 coins"))
        // 95 from the first video plus 32 from the bonus video gives 127.
        assertEquals(127L, bonus())
        assertEquals("admob-bonus", lastActivity().child("meta-provider").value)
        Host.idle(1500)
        val button = profit.findViewById<Button>(R.id.btn_video)
        // After both videos, the button is disabled and shows a countdown that starts from 30
        // minutes, so it reads 29 or 30 depending on timing.
        assertTrue(button.isShown && !button.isEnabled && button.text.matches(Regex("(29|30):\\d\\d")))
    }

    @Test
    fun theVideoRewardGrowsWithTheBankUpToTheMaximum() {
        open { Host.users().child("profile/$uid/bank/available").setValue(1000000) }
        // A bank of 1,000,000 pays the 500-coin maximum, not a larger amount.
        assertTrue(texts().contains("Watch a video and earn 500 coins"))
    }

    @Test
    fun aVideoWithinTheCountdownOfTheLastOneIsRefused() {
        // The activity entry is the only sign of the earlier video; this phone's own countdown has
        // run out.
        open {
            // a video watched ten minutes ago, on another phone
            Host.users().child("activity/$uid").push().setValue(mapOf("type" to "ProfitCoinsByVideoAd",
                "meta-provider" to "admob", "timestamp" to System.currentTimeMillis() - 10 * 60000))
        }
        Host.tap(profit, "Watch video")
        Host.idle(500)
        // The 30-minute countdown less the 10 minutes since the last video leaves 20.
        assertEquals(listOf("Warning", "The next video will be available in 20 minutes.", "Close"), closeModal())
        assertEquals(0L, bonus())
        Host.idle(1500)
        assertFalse(profit.findViewById<Button>(R.id.btn_video).isEnabled)
    }

    @Test
    fun aVideoWhoseServerTimeCannotBeWrittenIsRefusedWithAMessage() {
        // Writes under datetime in the users database are refused before the screen opens.
        open { Host.rules("https://app-users.example/").deniedWrites = "datetime" }
        Host.tap(profit, "Watch video")
        Host.idle(500)
        assertEquals(profit.getString(R.string.msg_error_system_request_try_again), ShadowToast.getTextOfLatestToast())
        assertEquals(0L, bonus())
    }

    @Test
    fun aCompletedQuizIsCreditedOnReturnAndLeavesTheList() {
        open()
        Host.tap(profit.window.decorView, "Football legends")
        Host.idle(300)
        assertEquals(listOf("Football legends", "Reward: 500 coins", "Cancel", "Confirm"), Host.dialogTexts())
        Screens.tapInDialog("Confirm")
        Host.idle(500)
        val entry = quizzes.child("track/$uid").readNow().children.single()
        val token = entry.child("token").value as String
        // Confirming writes an OPEN track entry with the quiz's reward and a token before the link
        // opens.
        assertEquals(listOf("en_football_legends", 500L, "OPEN"), listOf("quiz_id", "reward", "status").map { entry.child(it).value })
        assertEquals("https://app.quizby.net/en/quiz/football-legends?u=$uid&token=$token",
            shadowOf(profit).nextStartedActivity.dataString)

        // the quiz site records the answers; the user comes back to the app
        entry.ref.updateChildren(mapOf("status" to "IN_PROCESS", "index_complete" to "en_football_legends"))
        // The update plays the quiz site's part; the lifecycle calls play the user's return, when
        // the reward is read.
        screen.pause().stop().restart().start().resume()
        Host.idle(1000)
        assertTrue(closeModal().contains("+500 coins"))
        assertEquals(500L, bonus())
        // Crediting marks the entry COMPLETE and removes the quiz from the list.
        assertEquals("COMPLETE", entry.ref.child("status").readNow().value)
        assertEquals("ProfitCoinsByQuiz", lastActivity().child("type").value)
        assertFalse(texts().contains("Football legends"))
    }

    @Test
    fun aQuizWhoseTrackingEntryCannotBeSavedOpensNoLink() {
        open { Host.rules("https://quiz-database.example/").deniedWrites = "track" }
        Host.tap(profit.window.decorView, "Football legends")
        Host.idle(300)
        Screens.tapInDialog("Confirm")
        // Waits well past the usual idles; no link opens and no entry is kept.
        passTime(10)
        assertNull(shadowOf(profit).nextStartedActivity)
        assertFalse(quizzes.child("track/$uid").readNow().exists())
    }

    @Test
    fun aQuizRewardThatCouldNotBeReadIsCreditedOnTheNextReturn() {
        open {
            quizzes.child("track/$uid").push().setValue(mapOf("quiz_id" to "en_football_legends",
                "index_complete" to "en_football_legends", "status" to "IN_PROCESS", "reward" to 500))
            // Reads of track are refused while the screen first opens, so the IN_PROCESS entry
            // cannot be credited then.
            Host.rules("https://quiz-database.example/").deniedReads = "track"
        }
        assertEquals(0L, bonus())
        Host.rules("https://quiz-database.example/").deniedReads = null
        screen.pause().stop().restart().start().resume()
        Host.idle(1000)
        assertTrue(closeModal().contains("+500 coins"))
        // Once reads are allowed, the next return credits the entry.
        assertEquals(500L, bonus())
    }

    @Test
    fun quizzesPublishedAfterAnEmptyListShowOnReturn() {
        lateinit var list: Any
        // The English list is saved and cleared before the screen opens, then restored below.
        open { list = quizzes.child("list/en").readNow().value!!; quizzes.child("list/en").setValue(null) }
        assertTrue(texts().contains("No quizzes available right now"))
        quizzes.child("list/en").setValue(list)
        screen.pause().stop().restart().start().resume()
        Host.idle(1000)
        // The restored list shows after a return, without reopening the screen.
        assertTrue(texts().containsAll(listOf("Quizzes", "Football legends")))
    }

    @Test
    fun theQuizListHoldsTheAppsQuizzesInTheUsersLanguageLessTheCompletedOnesByReward() {
        open {
            // Adds a 100-coin quiz for the app, hides world sports trivia with app set to false,
            // and marks tennis grand slams COMPLETE for this user.
            quizzes.child("list/en/en_quick").setValue(mapOf("name" to "Quick quiz", "description" to "Five questions",
                "lang" to "en", "image" to "", "level" to 1, "reward" to 100, "slug" to "quick", "app" to true))
            quizzes.child("list/en/en_world_sports_trivia/app").setValue(false)
            quizzes.child("track/$uid").push().setValue(mapOf("quiz_id" to "en_tennis_grand_slams",
                "index_complete" to "en_tennis_grand_slams", "status" to "COMPLETE", "reward" to 750))
        }
        val list = profit.findViewById<ListView>(R.id.fragmentSectionOffersContentListview).adapter
        // What is left are the app's English quizzes not yet completed, with the 100-coin quiz
        // before the 500-coin one.
        assertEquals(listOf("Quick quiz", "Football legends"), (0 until list.count).map { (list.getItem(it) as Quiz).name })
        // The COMPLETE entry is not paid again.
        assertEquals(0L, bonus())
    }

    @Test
    fun theOfferwallCreditsGoToTheBank() {
        open()
        Host.tap(profit, "View offers")
        Host.idle(500)
        assertTrue(closeModal().contains("+100 coins"))
        assertEquals(100L, bonus())
        // Offerwall credits are recorded as ProfitCoinsByIronSource, together with the amount.
        assertEquals(listOf("ProfitCoinsByIronSource", 100L), listOf("type", "meta-amount").map { lastActivity().child(it).value })

        // the offerwall reports it has run out of offers
        (profit.supportFragmentManager.findFragmentById(R.id.fragment_profit_offers) as FragmentProfitSectionOffers).onOfferwallAvailable(false)
        // After the fragment's availability callback reports no offers, the button is disabled and
        // relabelled.
        val offers = profit.findViewById<Button>(R.id.buttonOpenOffers)
        assertEquals(listOf("No offers available", false), listOf(offers.text.toString(), offers.isEnabled))
    }
}
