/*
 * Reads and cancels the signed-in user's multiple bets stored in Firebase Realtime Database,
 * reporting every outcome through caller-supplied success and failure callbacks. Each read gets
 * the user key, asks UserBetMultipleFirebaseDatabaseService for a query, attaches a one-shot value
 * listener and parses snapshots with Bet.Multiple.CREATOR. Cancellation instead writes flags
 * through a multi-path update on the user's reference. A missing user key or a null query goes
 * straight to onFailure without any database call.
 */
package com.almetro.betsim.android.data.managers

import com.almetro.betsim.android.data.network.models.betfair.Bet
import com.almetro.betsim.android.data.network.models.betfair.Selection
import com.almetro.betsim.android.data.services.firebase.UserBetMultipleFirebaseDatabaseService
import com.almetro.betsim.android.ui.listeners.ValueEventResponse

object UserBetMultipleManager : BaseManager() {

    private val firebaseService: UserBetMultipleFirebaseDatabaseService =
        UserBetMultipleFirebaseDatabaseService

    //region Gets
    fun getBetsMultipleInProgress(
        onSuccess: (List<Bet.Multiple>) -> Unit,
        onFailure: () -> Unit = {}
    ) {
        getUserKey()?.let { userID ->
            val query = firebaseService.getInProgress(userID)
            if (query != null) {
                val listBets = ArrayList<Bet.Multiple>()
                // The children are reversed and then sorted by Bet.Multiple's natural order;
                // because sort is stable, the reversal only decides the order of bets that compare
                // equal.
                val listener = ValueEventResponse(onSuccess = { snapshot ->
                    snapshot.children.reversed().forEach { betSnapshot ->
                        val bet = Bet.Multiple.CREATOR.loadFromDataSnapshot(betSnapshot)
                        listBets.add(bet)
                    }
                    listBets.sort()
                    onSuccess(listBets)
                }, onFailure = {
                    onFailure()
                })
                // A single-value listener fires once, so the list is filled one time and no
                // listener has to be removed afterwards.
                query.addListenerForSingleValueEvent(listener)
            } else {
                onFailure()
            }
        } ?: onFailure()
    }

    fun getBetsMultiple(
        timeStampMin: String,
        limit: Int,
        onSuccess: (List<Bet.Multiple>) -> Unit,
        onFailure: () -> Unit = {}
    ) {
        // Same flow as getBetsMultipleInProgress, except the query is bounded by timeStampMin and
        // limit as the service's getList interprets them.
        getUserKey()?.let { userId ->
            val query = firebaseService.getList(userId, timeStampMin, limit)
            if (query != null) {
                val betList = ArrayList<Bet.Multiple>()
                val listener = ValueEventResponse(onSuccess = { snapshot ->
                    snapshot.children.reversed().forEach { betSnapshot ->
                        betList.add(Bet.Multiple.CREATOR.loadFromDataSnapshot(betSnapshot))
                    }
                    betList.sort()
                    onSuccess(betList)
                }, onFailure = {
                    onFailure()
                })
                query.addListenerForSingleValueEvent(listener)
            } else {
                onFailure()
            }
        } ?: onFailure()
    }

    fun cancelBets(
        bets: List<Bet.Multiple>,
        onSuccess: () -> Unit,
        onFailure: () -> Unit
    ) {
        // The user key here comes from UserBetManager rather than from this object's own
        // getUserKey.
        UserBetManager.getUserKey()?.let { userID ->
            val childUpdates = mutableMapOf<String, Any>()
            // Paths are relative to the user's reference, so a bet with id "abc" yields
            // "abc/resolved" = true and "abc/status" = REMOVED; duplicate bets overwrite the same
            // keys, and an empty list still sends an empty update.
            bets.forEach {
                childUpdates["${it.id}/resolved"] = true
                childUpdates["${it.id}/status"] = Selection.Status.REMOVED
            }
            // updateChildren applies all paths in one multi-path update, so onSuccess runs only
            // after every listed bet has been flagged.
            firebaseService.getReferenceByUser(userID).updateChildren(
                childUpdates
            ).addOnSuccessListener {
                onSuccess()
            }.addOnFailureListener {
                onFailure()
            }
        } ?: onFailure()
    }
    //endregion

    //region Getters

    /**
     * Get a bet multiple from firebase
     */
    fun getBetMultiple(
        betKey: String,
        onSuccess: (bet: Bet.Multiple) -> Unit,
        onFailure: () -> Unit
    ) {
        UserBetManager.getUserKey()?.let { userID ->
            val query = firebaseService.getQueryBetMultiple(betKey, userID)
            if (query != null) {
                // The snapshot itself is parsed as one Bet.Multiple rather than iterated over
                // children as in the list reads.
                val listener = ValueEventResponse(onSuccess = { snapshot ->
                    onSuccess(Bet.Multiple.CREATOR.loadFromDataSnapshot(snapshot))
                }, onFailure = {
                    onFailure()
                })
                query.addListenerForSingleValueEvent(listener)
            } else {
                onFailure()
            }
        } ?: onFailure()
    }
    //endregion

}
