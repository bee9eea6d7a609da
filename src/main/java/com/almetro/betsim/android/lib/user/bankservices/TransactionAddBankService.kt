/*
 * Adds valueToAdd to a numeric Firebase node inside a transaction. doTransaction writes the new
 * total, and onComplete passes the stored result to callbackSuccess or calls callbackFailure.
 */
package com.almetro.betsim.android.lib.user.bankservices

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction

class TransactionAddBankService (
    val valueToAdd: Long,
    val callbackSuccess: (Long) -> Unit,
    val callbackFailure: () -> Unit = {}
): Transaction.Handler {

    override fun doTransaction(mutableData: MutableData): Transaction.Result {
        if(mutableData.value != null){
            // Only integer text converts; a stored value such as "5.5" makes toLong() throw
            // NumberFormatException.
            var currentValue: Long = mutableData.value.toString().toLong()
            // A negative balance is treated as zero before adding
            if(currentValue < 0)currentValue = 0
            mutableData.value =  currentValue + valueToAdd
        }else {
            // With no value present, the node is left empty rather than set to valueToAdd.
            return Transaction.success(mutableData)

        }
        return Transaction.success(mutableData)
    }

    override fun onComplete(error: DatabaseError?, isSuccess: Boolean, currentData: DataSnapshot?) {
        if (isSuccess){
            // A missing snapshot or value is reported as 0.
            val newValue = currentData?.value?.toString()?.toLong() ?: 0L
            callbackSuccess(newValue)
        }else{
            callbackFailure()
        }
    }

}
