/*
 * Checks App.newAttempt's retry timing on the main looper, which Robolectric's shadow looper moves
 * forward by set durations.
 */
package com.almetro.betsim.android.lib.config

import android.os.Looper
import com.google.firebase.database.DatabaseError
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun failedRequestsAreRetriedAfterAPauseUntilTheThirdAttempt() {
        var retries = 0
        App.newAttempt(Exception("offline"), { retries++ }, 1)
        // At attempt 1 the pause is exactly one second: nothing runs at 999 ms, and the retry runs
        // at 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999))
        assertEquals(0, retries)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(1, retries)

        App.newAttempt(DatabaseError.fromCode(-24), { retries++ }, 2)
        App.newAttempt(Exception("offline"), { retries++ }, App.MAX_ATTEMPTS)
        App.newAttempt(DatabaseError.fromCode(DatabaseError.PERMISSION_DENIED), { retries++ }, 1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // Of the three later requests, only one is retried within ten seconds, so the count goes
        // from 1 to just 2.
        assertEquals(2, retries)
    }
}
