/*
 * Base queue task whose getData yields the bookkeeping fields that subclasses extend: progress,
 * the lowercased state and a server timestamp.
 */
package com.almetro.betsim.android.data.network.models.firebase.queue

import com.almetro.betsim.android.lib.config.App

open class Task (
        val progress: Int = 0,
        val state: Task.State = Task.State.IN_PROGRESS) : TaskInterface {
    enum class State {
        IN_PROGRESS
    }

    /**
     * Lowercased names become the type field, e.g. BET_RESOLVE becomes "bet_resolve".
     */
    enum class Type {
        BET_PLACE_SIMPLE,
        BET_PLACE_MULTIPLE,
        BET_RESOLVE
    }

    override fun getData(): MutableMap<String, Any> {
        return mutableMapOf(
                "_progress" to progress,
                "_state" to state.name.toLowerCase(),
                "_state_changed" to App.timestampServer)
    }
}
