/*
 * Describes a bet-resolution queue task that carries a list of bet paths, with helpers to build
 * those paths and to queue the task. buildRef produces each path, and buildTo checks for a pending
 * resolve task for the user before creating a new one.
 */
package com.almetro.betsim.android.data.network.models.firebase.queue

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.almetro.betsim.android.data.network.models.betfair.Bet
import com.almetro.betsim.android.data.services.firebase.TaskTransactionFirebaseDatabaseService

class TaskBetResolve(userId: String, val refs: List<String>) : Task() {
    val userId : String = userId

    override fun getData(): MutableMap<String, Any> {
        val mutableMap = super.getData()
        mutableMap["type"] = Task.Type.BET_RESOLVE.name.toLowerCase()
        mutableMap["user_id"] = userId
        // E.g. user "u1" gives "u1_bet_resolve".
        mutableMap["index"] = userId + "_" + Task.Type.BET_RESOLVE.name.toLowerCase()
        mutableMap["data"] = refs

        return mutableMap
    }

    companion object {
        fun buildRef(userId: String, bet: Bet): String {
            // E.g. user "u1" and bet id 42 give "bet/u1/42".
            return "bet/" + userId + "/" + bet.id
        }

        fun buildTo(userKeyId: String, refsBet: List<String>) {
            // An empty list queues nothing and skips the query.
            if (refsBet.isEmpty()) return
            // Queue a resolve task only when none is already pending for this user
            TaskTransactionFirebaseDatabaseService.queryIsTaskPending(userKeyId, Task.Type.BET_RESOLVE.name.toLowerCase()).addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if (!dataSnapshot.exists()) { TaskTransactionFirebaseDatabaseService.createTask(TaskBetResolve(userKeyId, refsBet)) }
                }

                // A cancelled query leaves nothing queued.
                override fun onCancelled(databaseError: DatabaseError) {}
            })
        }
    }
}
