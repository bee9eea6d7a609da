/*
 * Queues bet-placement tasks and works out a daily login bonus for the signed-in user through a
 * Firebase database service. Both bet methods resolve the user key first, drop events whose date
 * has passed, build a task object and report only through the onSuccess and onFailure callbacks.
 * The bonus flow reads the login track once, counts consecutive earlier login days, writes today's
 * entry, then keeps the bonus as pending until it is removed.
 */
package com.almetro.betsim.android.data.managers

import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.ServerValue
import com.almetro.betsim.android.data.network.models.betfair.Bet
import com.almetro.betsim.android.data.network.models.betfair.Competition
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.EventType
import com.almetro.betsim.android.data.network.models.firebase.queue.TaskBetMultiplePlace
import com.almetro.betsim.android.data.network.models.firebase.queue.TaskBetSimplePlace
import com.almetro.betsim.android.data.services.firebase.TaskTransactionFirebaseDatabaseService
import com.almetro.betsim.android.extensions.containsEvent
import com.almetro.betsim.android.lib.user.UserAccount
import com.almetro.betsim.android.lib.user.UserBetSelection
import com.almetro.betsim.android.lib.utils.DateUtil
import com.almetro.betsim.android.ui.listeners.ValueEventResponse
import java.util.concurrent.TimeUnit

object TransactionManager : BaseManager() {

	private val firebaseService = TaskTransactionFirebaseDatabaseService

	private var isLoadedBonusDaily: Boolean = false

	var pendingBonusDaily: Pair<Long, Int>? = null
		private set

	//	Public Methods

	fun createTaskBetSimplePlace(
		userBetSelections: List<UserBetSelection>,
		event: Event,
		competition: Competition,
		eventType: EventType,
		bonusRate: Int,
		onSuccess: () -> Unit,
		onFailure: () -> Unit = {}
	) {
		val userKey = getUserKey() ?: return onFailure()

		val taskObject = TaskBetSimplePlace(
			userId = userKey,
			userBetSelections = userBetSelections,
			event = event,
			competition = competition,
			eventType = eventType,
			bonus = bonusRate
		)

		// The task is built before this check, but a past event still fails before any database
		// call.
		if (event.date.isPast()) return onFailure()

		// createTask can return null, so the elvis branch makes sure a callback always fires.
		firebaseService.createTask(task = taskObject)
			?.addOnSuccessListener { onSuccess() }
			?.addOnFailureListener { onFailure() }
			?: run { onFailure() }

	}

	fun createTaskBetMultiplePlace(
		betMultiple: Bet.Multiple,
		userBetSelections: MutableMap<Event, UserBetSelection>,
		onSuccess: () -> Unit,
		onFailure: () -> Unit = {}
	) {
		val userKey = getUserKey() ?: return onFailure()

		// Iterates over a copy because the caller's map is cleared and refilled in place, so the
		// caller ends up holding only the kept selections.
		var betSelIterator = userBetSelections.toMutableMap().iterator()
		userBetSelections.clear()
		while (betSelIterator.hasNext()) {
			val betSelection = betSelIterator.next()
			when {
				betSelection.key.date
					.isPast() -> betSelIterator.remove()
				// An entry is kept only when containsEvent does not report its event in the
				// refilled map.
				!userBetSelections
					.containsEvent(betSelection.key) -> userBetSelections[betSelection.key] =
					betSelection.value
			}
		}
		// If every event has already started, no task is created.
		if (userBetSelections.isEmpty()) return onFailure()

		val taskObject = TaskBetMultiplePlace(
			userId = userKey,
			betMultiple = betMultiple,
			userBetSelections = userBetSelections
		)

		firebaseService.createTask(task = taskObject)
			?.addOnSuccessListener { onSuccess() }
			?.addOnFailureListener { onFailure() }
			?: run { onFailure() }
	}

	//	BonusDaily Methods

	internal fun setPendingBonusDaily(bonus: Long, days: Int) {
		pendingBonusDaily = Pair(bonus, days)
	}

	fun hasPendingBonusDaily(): Boolean {
		return pendingBonusDaily != null
	}

	fun removePendingBonusDaily() {
		pendingBonusDaily = null
	}

	fun getBonusDaily(
		userAccount: UserAccount,
		onSuccess: (Long, Int) -> Unit,
		onFailure: () -> Unit
	) {
		// Once a bonus has been granted or today's login found, later calls return without calling
		// either callback.
		if (isLoadedBonusDaily) return
		val userKey = getUserKey() ?: return onFailure()

		val todayDateString = userAccount.last_login.getDateString("yyyyMMdd")
		var isIncludedTodayDateString = false
		var prevDaysSequence = 0
		// Base amount per streak day: if the two newest earlier entries give diffs of 1 and 2,
		// prevDaysSequence becomes 2, then 3 after today is added, paying 600.
		val bonus = 200

		// Writes today's key with the server timestamp, and only after the write succeeds marks
		// the bonus loaded and pending.
		fun onSuccessInterceptor(bonus: Long, prevDaysSequence: Int): Task<Void> {
			return firebaseService
				.getReferenceLoginTrack(userKeyId = userKey)
				.child(todayDateString)
				.setValue(ServerValue.TIMESTAMP)
				.addOnSuccessListener {
					isLoadedBonusDaily = true
					setPendingBonusDaily(bonus, prevDaysSequence)
					onSuccess(bonus, prevDaysSequence)
				}.addOnFailureListener { onFailure() }
		}

		fun onData(data: DataSnapshot) {
			if (!data.hasChildren()) {
				// With no login history the streak is one day and the bonus is 200.
				onSuccessInterceptor(bonus.toLong(), 1)
				return
			}

			// Walks the entries newest first, comparing each entry's calendar day with the
			// last-login day in whole days.
			for (snap in data.children.reversed()) {
				val key = snap.key ?: continue
				val timestamp = snap.value.toString().toLong()
				val diff = DateUtil.getDiff(
					DateUtil("${DateUtil(timestamp)
						.getDateString("yyyy-MM-dd")} 00:00:00"),
					DateUtil("${userAccount.last_login
						.getDateString("yyyy-MM-dd")} 00:00:00"),
					TimeUnit.DAYS
				)
				if (key.toInt() - todayDateString.toInt() == 0) {
					isIncludedTodayDateString = true
				} else {
					// Stop at the first gap in the login streak; the streak is capped at 5 days
					if ((prevDaysSequence + 1L) != diff || prevDaysSequence >= 4) break
					// The check above stops at 4, so after today's increment the streak is at most
					// 5 and the bonus at most 1000.
					++prevDaysSequence
				}
			}
			when {
				// When today is already recorded, nothing is written and no callback runs.
				!isIncludedTodayDateString -> {
					++prevDaysSequence
					onSuccessInterceptor((bonus * prevDaysSequence).toLong(), prevDaysSequence)
				}
				else -> isLoadedBonusDaily = true
			}
		}

		firebaseService.getQueryLoginTrack(userKey)
			.addListenerForSingleValueEvent(ValueEventResponse(
				onSuccess = { onData(it) },
				onFailure = { onFailure() }))
	}
}
