/*
 * Contract for queue tasks that expose their payload as a key-value map.
 */
package com.almetro.betsim.android.data.network.models.firebase.queue

interface TaskInterface {
    fun getData() : Map<String, Any>
}
