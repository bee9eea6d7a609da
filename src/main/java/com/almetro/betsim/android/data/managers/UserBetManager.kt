/*
 * Loads the signed-in user's bets from the Firebase-backed service, turns each child snapshot into
 * a Bet, sorts them and hands them to callbacks. Cancelling bets writes resolved and status flags
 * for several bets in one child update. While in-progress or multiple-linked bets are read, each
 * one is checked, so that stale active bets get a corrupt marker and old unresolved ones get
 * queued for resolution. The queue is shared object state: determineIfBetIsCorrupt fills it during
 * a read and releaseTaskBetResolveIsCorrupt must run afterwards to send and clear it.
 */
package com.almetro.betsim.android.data.managers

import com.almetro.betsim.android.data.network.models.betfair.Bet
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.Selection
import com.almetro.betsim.android.data.network.models.firebase.queue.TaskBetResolve
import com.almetro.betsim.android.data.services.firebase.UserBetFirebaseDatabaseService
import com.almetro.betsim.android.lib.utils.DateUtil
import com.almetro.betsim.android.ui.listeners.ValueEventResponse
import java.util.concurrent.TimeUnit

/**
 * Manager for user bets.
 */
object UserBetManager : BaseManager() {

    private val firebaseBetService = UserBetFirebaseDatabaseService
    /**
     * Holds TaskBetResolve references gathered by determineIfBetIsCorrupt until
     * releaseTaskBetResolveIsCorrupt sends them, so entries can pile up across calls if release is
     * not reached.
     */
    private val referenceBetsForResolvedByCorrupts = mutableListOf<String>()

    /**
     * Get bets in progress.
     *
     * @param onSuccess
     *    Callback on success with the list of bets.
     * @param onFailure
     *    Callback on failure.
     */
    fun getBetsInProgress(onSuccess: (List<Bet>) -> Unit, onFailure: () -> Unit = {}) {
        // onFailure fires both when there is no user key and when the service returns no query.
        getUserKey()?.let { keyUser ->
            firebaseBetService.getInProgress(keyUser)?.addListenerForSingleValueEvent(
                ValueEventResponse(
                    { data ->
                        val bets = mutableListOf<Bet>()
                        // The reversed traversal only sets insertion order; the final order comes
                        // from Bet's natural ordering in the sort below.
                        data.children.reversed().forEach { snapshot ->
                            Bet(snapshot).let { bet ->
                                bets.add(bet)
                                determineIfBetIsCorrupt(bet)
                            }
                        }
                        // Runs after the loop, so every reference queued for this snapshot goes
                        // out in a single batch.
                        releaseTaskBetResolveIsCorrupt()
                        bets.sort()
                        onSuccess(bets)
                    },
                    onFailure
                )
            ) ?: onFailure()
        } ?: onFailure()
    }

    /**
     * Get bets in progress by event.
     *
     * @param event
     *    Event to get bets.
     * @param onSuccess
     *    Callback on success with the list of bets.
     * @param onFailure
     *    Callback on failure.
     */
    fun getBetsInProgressByEvent(
        event: Event,
        onSuccess: (List<Bet>) -> Unit,
        onFailure: () -> Unit = {}
    ) {
        getUserKey()?.let { keyUser ->
            firebaseBetService.getInProgressByEvent(keyUser, event)?.addListenerForSingleValueEvent(
                ValueEventResponse(
                    { data ->
                        val bets = mutableListOf<Bet>()
                        data.children.reversed().forEach { snapshot ->
                            bets.add(Bet(snapshot))
                        }
                        bets.sort()
                        onSuccess(bets)
                    },
                    onFailure
                )
            ) ?: onFailure()
        } ?: onFailure()
    }

    /**
     * Get resolved bets.
     *
     * @param limit
     *    Number of record to limit.
     * @param onSuccess
     *    Callback on success with the list of bets.
     * @param onFailure
     *    Callback on failure.
     */
    fun getResolvedBets(
        limit: Int = 10,
        onSuccess: (List<Bet>) -> Unit,
        onFailure: () -> Unit = {}
    ) {
        getUserKey()?.let { keyUser ->
            firebaseBetService.getList(keyUser, limit)?.addListenerForSingleValueEvent(
                ValueEventResponse(
                    { data ->
                        val bets = mutableListOf<Bet>()
                        // The query already caps the rows at limit, and filtering happens
                        // afterwards, so fewer than limit bets can come back.
                        data.children.forEach { snapshot ->
                            Bet(snapshot).takeIf {
                                // Keeps only single bets whose selection has left ACTIVE, so
                                // multiples and still-open bets are dropped.
                                !it.isMultiple() && it.selection.status != Selection.Status.ACTIVE
                            }?.let {
                                bets.add(it)
                            }
                        }
                        bets.sort()
                        onSuccess(bets)
                    },
                    onFailure
                )
            ) ?: onFailure()
        } ?: onFailure()
    }

    /**
     * Get by reference multiple.
     *
     * @param refMultiple
     *    Reference of multiple bet.
     * @param onSuccess
     *    Callback on success with the list of bets.
     * @param onFailure
     *    Callback on failure.
     */
    fun getBetsByReferenceMultiple(
        refMultiple: String,
        onSuccess: (List<Bet>) -> Unit,
        onFailure: () -> Unit = {}
    ) {
        getUserKey()?.let { keyUser ->
            firebaseBetService.getBetsByReferenceMultiple(keyUser, refMultiple)?.addListenerForSingleValueEvent(
                ValueEventResponse(
                    { data ->
                        val bets = mutableListOf<Bet>()
                        data.children.forEach { snapshot ->
                            Bet(snapshot).let { bet ->
                                bets.add(bet)
                                // Legs of a multiple get the same corrupt and stale checks as
                                // in-progress bets.
                                determineIfBetIsCorrupt(bet)
                            }
                        }
                        releaseTaskBetResolveIsCorrupt()
                        bets.sort()
                        onSuccess(bets)
                    },
                    onFailure
                )
            ) ?: onFailure()
        } ?: onFailure()
    }

    /**
     * Cancel bets.
     *
     * @param bets
     *    Bets to cancel.
     * @param onSuccess
     *    Callback on success.
     * @param onFailure
     *    Callback on failure.
     */
    fun cancelBets(bets: List<Bet>, onSuccess: () -> Unit, onFailure: () -> Unit) {
        getUserKey()?.let { keyUser ->
            val updates = mutableMapOf<String, Any>()
            // Each bet adds two path keys under its id, and one updateChildren call applies them
            // together; an empty list sends an empty map.
            bets.forEach { bet ->
                updates["${bet.id}/resolved"] = true
                updates["${bet.id}/status"] = Selection.Status.REMOVED
            }
            firebaseBetService.getReferenceByUser(keyUser).updateChildren(updates)
                .addOnSuccessListener { onSuccess() }
                .addOnFailureListener { onFailure() }
        } ?: onFailure()
    }

    /**
     * Runs two independent checks: the corrupt marker for active bets, and queueing for unresolved
     * non-active ones. Without a user key it does nothing.
     */
    internal fun determineIfBetIsCorrupt(bet: Bet) {
        getUserKey()?.let { keyUser ->
            if (bet.event.inStatusDetermineBets(600) && bet.selection.status == Selection.Status.ACTIVE) {
                // The emitted check is asynchronous and keeps a bet from getting a second corrupt
                // emission.
                firebaseBetService.isBetCorruptEmitted(keyUser, bet.id, { isEmitted ->
                    if (!isEmitted) {
                        firebaseBetService.emitBetCorrupt(keyUser, bet.id)
                    }
                })
            }
            // Example: a non-active, unresolved bet dated 300 minutes ago gives a diff of 300,
            // which is above 240, so it is queued. At exactly 240 it is not queued.
            if (bet.selection.status != Selection.Status.ACTIVE && !bet.resolved) {
                // The delay has passed (4 hours), the event is resolved
                DateUtil.getDiff(bet.date, DateUtil(), TimeUnit.MINUTES).takeIf { it > 240 }?.let {
                    referenceBetsForResolvedByCorrupts.add(TaskBetResolve.buildRef(keyUser, bet))
                }
            }
        }
    }

    /**
     * With no user key the queue is left untouched, and a later release sends it.
     */
    internal fun releaseTaskBetResolveIsCorrupt() {
        if (referenceBetsForResolvedByCorrupts.isNotEmpty()) {
            getUserKey()?.let { keyUser ->
                TaskBetResolve.buildTo(keyUser, referenceBetsForResolvedByCorrupts.toList())
                referenceBetsForResolvedByCorrupts.clear()
            }
        }
    }
}
