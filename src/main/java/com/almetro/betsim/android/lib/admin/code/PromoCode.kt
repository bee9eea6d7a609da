package com.almetro.betsim.android.lib.admin.code

import com.google.firebase.database.DataSnapshot

open class PromoCode(
        val limit: Int,
        val type: String,
        val quantityUse: Int,
        val isEnable: Boolean,
        val itemDataSnapshot: DataSnapshot) {

    /**
     * A missing limit or use fails toInt; enable is false unless it reads "true".
     */
    constructor(data: DataSnapshot) : this("${data.child("limit").value}".toInt(),
            data.child("type").value.toString(),
            "${data.child("use").value}".toInt(),
            "${data.child("enable").value}".toBoolean(),
            data)

    fun increaseQuantityUse() {
        itemDataSnapshot.also {
            it.child("use").also {
                // Writes the count read at load time plus one; quantityUse itself stays unchanged.
                it.ref.setValue(quantityUse + 1)
            }
        }
    }
}
