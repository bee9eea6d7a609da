/*
 * Loads a user's activity history from Firebase and checks whether enough time has passed since
 * the user's last activity for a given provider. Both methods first need getUserKey(). Without a
 * key, the history call completes with an empty list and the check reports an error. The check
 * chains two asynchronous steps: it fetches a reference timestamp from UserDatetimeManager, then
 * queries activities by provider and compares the first returned entry against that timestamp.
 */
package com.almetro.betsim.android.data.managers

import com.google.firebase.database.DataSnapshot
import com.almetro.betsim.android.data.services.firebase.UserActivityFirebaseDatabaseService
import com.almetro.betsim.android.lib.user.UserActivity
import com.almetro.betsim.android.lib.utils.DateUtil
import com.almetro.betsim.android.ui.listeners.ValueEventResponse
import java.util.concurrent.TimeUnit

object UserActivityManager : BaseManager() {

  private val firebaseService = UserActivityFirebaseDatabaseService
  private val userDatetimeManager = UserDatetimeManager

  fun getUserActivities(onComplete: (List<UserActivity>) -> Unit) {
    // The same list is handed to onComplete on success, on failure and when no query is available,
    // so callers always get a list, possibly empty.
    val userActivities = arrayListOf<UserActivity>()

    getUserKey()?.let {
      firebaseService.getQueryUserActivities(it)
        ?.apply {

          // Children are added in the reverse of the order the query returns them.
          val onResponseQuery: (data: DataSnapshot) -> Unit = { data ->
            data.children.reversed().forEach {
              // Entries that cannot be parsed are skipped
              try {
                userActivities.add(UserActivity(it))
              } catch (e: Exception) {
              }
            }
            onComplete(userActivities)
          }

          val onFailureQuery: () -> Unit = {
            onComplete(userActivities)
          }
          // A single-value listener fires once, so onComplete runs at most once per call.
          addListenerForSingleValueEvent(
            ValueEventResponse(onResponseQuery, onFailureQuery)
          )

        } ?: onComplete(userActivities)
    } ?: onComplete(userActivities)
  }

  /**
   * The callback gives validity, whole minutes left and an error flag. On failure it reports not
   * valid, the full countdown and an error.
   */
  fun validateDatetimeRangeBetweenVideoRewardedActivity(
    timeCountDown: Int,
    provider: String,
    onComplete: (isValid: Boolean, timeLeftInMinutes: Int, isError: Boolean) -> Unit
  ) {
    val onFailure: () -> Unit = {
      onComplete(false, timeCountDown, true)
    }

    getUserKey()?.let {

      // The reference time comes from userDatetimeManager, not from the device clock.
      val onSuccessTimestamp: (timestamp: Long) -> Unit = { timestamp ->

        val onResponseQuery: (data: DataSnapshot) -> Unit = { data ->
          if (!data.hasChildren())
            onComplete(true, 0, false)
          else
            data.children.firstOrNull()?.let {
              val dateA = it.child("timestamp").value.toString()
                .toLong()
                .let(::DateUtil)
              val dateB = DateUtil(timestamp)
              // Example: with timeCountDown 30 and a diff of 600 seconds, 600 >= 1800 fails, so
              // the result is invalid with 30 - 10 = 20 minutes left.
              val diff = DateUtil.getDiff(dateA, dateB, TimeUnit.SECONDS)
              onComplete(
                (diff >= (timeCountDown * 60)),
                (timeCountDown - (diff / 60)).toInt(),
                false
              )
            }
        }


        firebaseService.getQueryByMetadata(it, "provider", provider)
          .addListenerForSingleValueEvent(
            ValueEventResponse(onResponseQuery, onFailure)
          )
      }

      // The one onFailure handles both a failed timestamp fetch and a failed provider query.
      userDatetimeManager.getServerTimeStamp(onSuccessTimestamp, onFailure)
    } ?: onFailure()
  }
}
