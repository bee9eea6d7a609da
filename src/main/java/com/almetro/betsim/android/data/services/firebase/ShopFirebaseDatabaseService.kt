/*
 * Reads shop products and records payment transactions in a Firebase Realtime Database, reporting
 * every result through a callback. Product and transaction reads run one-shot queries and hand
 * back what they parsed; on cancellation they pass the collected list, which is still empty at
 * that point. A transaction is written once under a generated reference code. Later calls use that
 * same code to set its status and details or to mark one of its items as used. Listing finds
 * transactions through an "index" field holding "user-status", so one equalTo query filters on
 * both values at once.
 */
package com.almetro.betsim.android.data.services.firebase

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.almetro.betsim.android.data.enums.TransactionStatus
import com.almetro.betsim.android.data.enums.TypeProduct
import com.almetro.betsim.android.data.interfaces.FirebaseDatabaseService
import com.almetro.betsim.android.data.network.models.payu.PayUResponse
import com.almetro.betsim.android.data.network.models.shop.ItemProduct
import com.almetro.betsim.android.data.network.models.shop.UserTransactionPayment

object ShopFirebaseDatabaseService: FirebaseDatabaseService
{
    // Database
    override val database = FirebaseDatabase.getInstance("https://YOUR_FIREBASE_PROJECT_ID.firebaseio.com/")
    override val reference get() = super.reference

    fun requestGetProducts(lang: String, typeProduct: TypeProduct? = null, limit: Int? = null, callbackComplete: (items: ArrayList<ItemProduct>) -> Unit = { })
    {
        // Builds one of four queries. Without a type, products are ordered by price, and
        // limitToFirst(limit) keeps the cheapest ones. With a type, they are matched on "index",
        // so lang is only used in that case: for lang "en" the query is
        // equalTo("${typeProduct.asAttribute}-en").
        val query =
                if(limit != null) {
                    if (typeProduct == null) reference.child("product").orderByChild("price").limitToFirst(limit)
                    else
                        reference.child("product").orderByChild("index").equalTo("${typeProduct.asAttribute}-$lang").limitToFirst(limit)
                }else{
                    if (typeProduct == null) reference.child("product").orderByChild("price")
                    else
                        reference.child("product").orderByChild("index").equalTo("${typeProduct.asAttribute}-$lang")
                }

        val items = arrayListOf<ItemProduct>()
        // A single-value listener fires once and then detaches, so the callback runs exactly once
        // per call.
        query.addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onCancelled(databaseError: DatabaseError)
            {
                callbackComplete(items)
            }
            override fun onDataChange(dataSnapshot: DataSnapshot)
            {
                dataSnapshot.children.forEach {
                    // A child that cannot be read as an ItemProduct becomes a default instance, so
                    // the list still has one entry per child. keyId comes from the snapshot key
                    // because the key is not part of the stored value.
                    val item = it.getValue(ItemProduct::class.java) ?: ItemProduct()
                    item.keyId = it.key
                    items.add(item)
                }
                callbackComplete(items)
            }
        })

    }

    fun requestGetProductByKeyId(keyId: String, callbackComplete: (item: ItemProduct?) -> Unit)
    {
        val query = reference.child("product").child(keyId).orderByKey()

        query.addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onCancelled(databaseError: DatabaseError)
            {
                callbackComplete(null)
            }
            override fun onDataChange(dataSnapshot: DataSnapshot)
            {
                // getValue returns null when the node is absent, so the caller gets null both for
                // a missing product and for a cancelled read.
                val item = dataSnapshot.getValue(ItemProduct::class.java)
                item?.keyId = dataSnapshot.key
                callbackComplete(item)
            }
        })
    }

    /**
     * Create a Transaction Payment
     *
     * */
    fun requestCreateTransactionPayment(userTransactionPayment: UserTransactionPayment, callbackComplete: (referenceCode: String?) -> Unit)
    {
        // The code is generated before the write because it serves both as the child key and as
        // the stored key_id.
        val transactionReferenceCode = generateTransactionReferenceCode()

        val data = mutableMapOf<String, Any?>()
        data["user_id"] = userTransactionPayment.userId
        data["value"] = userTransactionPayment.value
        data["currency"] = userTransactionPayment.currency
        data["status"] = userTransactionPayment.status
        data["key_id"] = transactionReferenceCode
        data["gateway"] = userTransactionPayment.gateway
        // TIMESTAMP is a placeholder that the server replaces with its own time when it applies
        // the write.
        data["created_at"] = ServerValue.TIMESTAMP
        data["updated_at"] = ServerValue.TIMESTAMP
        data["index"] = userTransactionPayment.getIndex()
        data["items"] = getItemsForCreateTransactionPayment(userTransactionPayment.items)

        // setValue replaces the whole node; the callback receives the reference code on success
        // and null on failure.
        reference.child("transaction")
            .child(transactionReferenceCode).setValue(data)
            .addOnSuccessListener { callbackComplete(transactionReferenceCode) }
            .addOnFailureListener { callbackComplete(null) }
    }

    /**
     * Update a Transaction Payment with the given status and response details.
     *
     * */
    fun requestCompleteTransactionPayment(
            userKeyId: String,
            referenceCode: String,
            transactionStatus: TransactionStatus,
            response: PayUResponse,
            callbackComplete: (transactionStatus: TransactionStatus, success: Boolean) -> Unit
    )
    {
        // updateChildren only touches these four keys, so fields such as items, value and user_id
        // stay as they were.
        val data = mutableMapOf<String, Any?>()
        data["status"] = transactionStatus
        data["details"] = response
        // Rewriting index moves the transaction into the set that
        // requestGetUserTransactionPayments matches for the new status.
        data["index"] = "$userKeyId-$transactionStatus"
        data["updated_at"] = ServerValue.TIMESTAMP

        reference.child("transaction")
            .child(referenceCode)
            .updateChildren(data)
            .addOnSuccessListener { callbackComplete(transactionStatus, true) }
            .addOnFailureListener { callbackComplete(transactionStatus, false) }

    }

    fun requestGetUserTransactionPayments(userKeyId: String, transactionStatus: TransactionStatus, callbackComplete: (items: ArrayList<UserTransactionPayment>) -> Unit)
    {
        val transactionPayments = arrayListOf<UserTransactionPayment>()

        // This must match the string requestCompleteTransactionPayment writes: user "u1" with a
        // given status produces "u1-" followed by that status's string form.
        val index = "$userKeyId-$transactionStatus"

        val query = reference.child("transaction").orderByChild("index").equalTo(index)

        query.addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onCancelled(error: DatabaseError)
            {
                callbackComplete(transactionPayments)
            }

            override fun onDataChange(data: DataSnapshot)
            {
                data.children.forEach {
                    val transactionPayment = UserTransactionPayment(it)
                    // The item keys come from getItemsForCreateTransactionPayment, such as "p1@1".
                    // Each item's keyId therefore becomes that composite key, and
                    // requestConsumeItemProduct needs it as itemKeyId.
                    val items = it.child("items")
                    items.children.forEach {
                        val item = it.getValue(ItemProduct::class.java) ?: ItemProduct()
                        item.keyId = it.key
                        transactionPayment.addItem(item)
                    }
                    transactionPayments.add(transactionPayment)
                }

                callbackComplete(transactionPayments)
            }
        })
    }

    fun requestConsumeItemProduct(
            referenceCodeTransaction: String,
            itemKeyId: String,
            callbackComplete: (success: Boolean) -> Unit
    )
    {
        // If either string is empty, the method reports failure without touching the database.
        if(!referenceCodeTransaction.isEmpty() && !itemKeyId.isEmpty() ){
            reference.child("transaction").child(referenceCodeTransaction).child("items").child(itemKeyId).child("used")
                    .setValue(true)
                    .addOnSuccessListener { callbackComplete(true) }
                    .addOnFailureListener { callbackComplete(false) }
        }else{
            callbackComplete(false)
        }
    }

    // # Private methods
    private fun getItemsForCreateTransactionPayment(itemProducts: ArrayList<ItemProduct>): Map<String, Map<String, Any?>>
    {
        val data = mutableMapOf<String, MutableMap<String, Any?>>()
        // The counter keeps keys unique when the same product appears more than once: two items
        // with keyId "p1" are stored as "p1@1" and "p1@2".
        var inc = 1
        itemProducts.forEach {
            val map = mutableMapOf<String, Any?>()
            map["key_id"] = it.keyId ?: ""
            map["name"] = it.name
            map["description"] = it.description
            map["type"] = it.type
            map["used"] = it.used
            map["attrs"] = it.attrs
            data["${it.keyId}@${inc}"] = map
            inc++
        }
        return data
    }

    // Uses a pushed key as reference code, upper-cased with '-' and '_' replaced by digits
    private fun generateTransactionReferenceCode(): String
    {
        var key: String? = null
        // push() creates a key on the client without writing anything; the loop repeats until a
        // non-null key comes back.
        while (key == null) {
            val pushReference = reference.child("transaction").push()
            key = pushReference.key
        }

        // For example, the key "-Nab_x" becomes "-NAB_X" after uppercasing, and then "1NAB2X" once
        // '-' and '_' are replaced.
        return key
                .toUpperCase()
                .replace("-", "1")
                .replace("_", "2")

    }
}
