/*
 * Passes the snapshot's value to the callback as a string; a null value becomes the text "null".
 */
package com.almetro.betsim.android.data.managers

import com.google.firebase.database.DataSnapshot

internal class GetEventTypeImageReferenceSuccess(
    private val onSuccess: (String) -> Unit
) : (DataSnapshot) -> Unit {

    override fun invoke(it: DataSnapshot) {
        onSuccess(it.value.toString())
    }
}
