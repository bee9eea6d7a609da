/*
 * Queues task records under queue/tasks and builds queries over pending tasks and per-user login
 * tracking, all on one database instance with offline persistence on.
 */
package com.almetro.betsim.android.data.services.firebase

import com.google.firebase.database.FirebaseDatabase
import com.almetro.betsim.android.data.interfaces.FirebaseDatabaseService
import com.almetro.betsim.android.data.network.models.firebase.queue.Task
import com.almetro.betsim.android.lib.config.App

object TaskTransactionFirebaseDatabaseService : FirebaseDatabaseService {
    override val database =
        FirebaseDatabase.getInstance("https://app-transactions.example/")

    init {
        // Firebase requires this before any other use of the instance, so it runs in the object's
        // init.
        database.setPersistenceEnabled(true)
    }

    fun createTask(task: Task) =
        reference.child("queue").child("tasks").push().let {
            // push() creates the key locally; if it is null, the let yields null and nothing is
            // written.
            val key = it.key ?: return@let null
            val data = task.getData().also { data ->
                data["id"] = key
                data["created_at"] = App.timestampServer
            }
            reference.child("queue").child("tasks").child(key).setValue(data)
        }

    fun queryIsTaskPending(userId: String, type: String) =
        reference.child("queue").child("tasks").orderByChild("index").equalTo("${userId}_$type")

    fun getQueryLoginTrack(userKeyId: String) =
        getReferenceLoginTrack(userKeyId).keepSynced(true).let {
            getReferenceLoginTrack(userKeyId).orderByKey().limitToLast(5)
        }

    fun getReferenceLoginTrack(userKeyId: String) =
        reference.child("login_track").child(userKeyId)
}
