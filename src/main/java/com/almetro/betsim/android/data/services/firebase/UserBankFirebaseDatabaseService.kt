/*
 * Reads and writes the bank node under profile/<uid>: updateBank replaces it with init, available,
 * exposure and bonus, while updateBankExposure rewrites only exposure.
 */
package com.almetro.betsim.android.data.services.firebase

import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.almetro.betsim.android.data.interfaces.FirebaseDatabaseService
import com.almetro.betsim.android.lib.user.Bank

object UserBankFirebaseDatabaseService : FirebaseDatabaseService {
    override val database =
        FirebaseDatabase.getInstance("https://app-users.example/")
    override val reference = database.getReference("profile")

    fun getBankReference(uid: String): Query =
        reference.child(uid).child("bank")

    /**
     * setValue replaces the whole bank node, so any child not in this map is removed.
     */
    fun updateBank(uid: String, bank: Bank) =
        reference.child(uid).child("bank").setValue(mutableMapOf(
            "init" to bank.init,
            "available" to bank.available,
            "exposure" to bank.exposure,
            "bonus" to bank.bonus
        ))

    fun updateBankExposure(uid: String, exposure:Long) =
        reference.child(uid).child("bank").child("exposure").setValue(exposure)
}
