/*
 * Wraps one promo code record read from a Firebase Realtime Database snapshot, parsing its limit,
 * type, use count and enabled flag. It keeps the snapshot so the use count can later be raised on
 * the server through a transaction.
 */
package com.almetro.betsim.android.lib.admin.code

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction

open class PromoCode(
        val limit: Int,
        val type: String,
        val quantityUse: Int,
        val isEnable: Boolean,
        val itemDataSnapshot: DataSnapshot) {

    /**
     * The missing or non-numeric limit or use becomes the text "null" or similar, so toInt throws
     * NumberFormatException; a missing enable parses as false.
     */
    constructor(data: DataSnapshot) : this("${data.child("limit").value}".toInt(),
            data.child("type").value.toString(),
            "${data.child("use").value}".toInt(),
            "${data.child("enable").value}".toBoolean(),
            data)

    fun increaseQuantityUse() {
        itemDataSnapshot.also {
            it.child("use").also {
                // Adds one to the stored count as it is when written, so uses made meanwhile are
                // kept; quantityUse itself stays unchanged.
                it.ref.runTransaction(object : Transaction.Handler {
                    override fun doTransaction(data: MutableData): Transaction.Result {
                        // A null current value falls back to quantityUse, so quantityUse 3 writes
                        // 4.
                        data.value = "${data.value ?: quantityUse}".toInt() + 1
                        return Transaction.success(data)
                    }

                    // Callers get no report of whether the increment committed.
                    override fun onComplete(error: DatabaseError?, committed: Boolean, data: DataSnapshot?) {}
                })
            }
        }
    }
}
