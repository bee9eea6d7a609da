/*
 * Tests the daily login bonus: its streak length, its amount and how claiming it credits the bank.
 * Past login days are faked by writing yyyyMMdd keys under login_track/{uid} in the transactions
 * database before the app is launched again. TransactionManager keeps a loaded flag for the whole
 * run. newRun clears that flag and any pending bonus before each lookup, so a later lookup in the
 * same test is not skipped.
 */
package com.almetro.betsim.android.account

import com.almetro.betsim.android.Host
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.managers.TransactionManager
import com.almetro.betsim.android.data.managers.UserProfileManager
import com.almetro.betsim.android.lib.utils.DateUtil
import com.almetro.betsim.android.ui.activities.main.ExploreActivity
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BonusDailyTest {
    private val day = 86400000L
    private val now = System.currentTimeMillis()
    /**
     * Turns a number of days before now into that day's key; for example, 1 gives yesterday's
     * yyyyMMdd key.
     */
    private val dayKey = { daysAgo: Int -> DateUtil(now - daysAgo * day).getDateString("yyyyMMdd") }
    private val tasks get() = Host.db("https://app-transactions.example/")

    /** The daily bonus is looked up once per run of the app: each test is a new run. */
    @Before
    fun newRun() {
        // The flag is a private static field, so it is reset by reflection; passing null as the
        // target works only because the field is static.
        TransactionManager::class.java.getDeclaredField("isLoadedBonusDaily").apply { isAccessible = true }.setBoolean(null, false)
        TransactionManager.removePendingBonusDaily()
    }

    /** A user who has been through the terms and the tutorial, and signed in on [daysAgo]. */
    private fun returningUser(vararg daysAgo: Int): ExploreActivity {
        Host.signIn()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // Marks the tutorial as done and the terms as accepted, so the first-run dialogs do not
        // cover the bonus dialog.
        Host.users().child("profile/$uid").updateChildren(mapOf("tutorial" to "MAIN", "metadata/terms" to true))
        // Each login day maps its key to the timestamp of that day.
        tasks.child("login_track/$uid").setValue(daysAgo.associate { dayKey(it) to now - it * day })
        // The second launch is the one that reads the login track and offers the bonus.
        return Host.signIn(fresh = false)
    }

    @Test
    fun aThirdDayInARowOffersThreeDaysOfBonusAndAddsItToTheBank() {
        val explore = returningUser(1, 2)
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The launch has also recorded today's login.
        assertTrue(tasks.child("login_track/$uid/${dayKey(0)}").readNow().exists())

        dialog.findViewById<android.widget.Button>(R.id.btn_get_bonus).let {
            // Days 1 and 2 plus today make a three-day streak at 200 per day: 3 × 200 = 600.
            assertEquals("Get 600 coins", it.text)
            it.performClick()
        }
        Host.idle(1000)
        assertEquals(600L, Host.users().child("profile/$uid/bank/bonus").readNow().value)
        val activity = Host.users().child("activity/$uid").readNow().children.last { it.child("type").value == "ProfitCoinsByBonusDaily" }
        assertTrue(activity.exists())
        // 10,000 available plus the 600 bonus shows as 10.6 K, and a different dialog is now
        // showing in place of the bonus one.
        assertTrue(Host.visibleTexts(explore).contains("10.6 K"))
        assertTrue(ShadowDialog.getLatestDialog().let { it.isShowing && it != dialog })
    }

    @Test
    fun theStreakCountsConsecutiveDaysUpToFiveAndIsGivenOncePerDay() {
        returningUser()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        fun bonusAfter(vararg daysAgo: Int): Pair<Long, Int>? {
            newRun()
            tasks.child("login_track/$uid").setValue(daysAgo.associate { dayKey(it) to now - it * day })
            var bonus: Pair<Long, Int>? = null
            // The success callback receives the amount and the streak days. When no bonus is due
            // it is never called, and the result stays null.
            TransactionManager.getBonusDaily(UserProfileManager.getCurrentUserAccount(), { value, days -> bonus = value to days }, {})
            Host.idle(300)
            return bonus
        }

        // With no earlier logins the streak is one day, worth 200. Gaps reset it: (2, 3) gives 1
        // day and (1, 3, 4) gives 2. Days 1 to 4 give 5 days, worth 1,000, and longer runs stay
        // capped at 5. A login already today (0) gives nothing.
        assertEquals(200L to 1, bonusAfter())
        assertEquals(200L to 1, bonusAfter(2, 3)) // yesterday missed
        assertEquals(400L to 2, bonusAfter(1, 3, 4))
        assertEquals(1000L to 5, bonusAfter(1, 2, 3, 4))
        assertEquals(1000L to 5, bonusAfter(1, 2, 3, 4, 5, 6))
        assertNull(bonusAfter(0, 1, 2))
    }
}
