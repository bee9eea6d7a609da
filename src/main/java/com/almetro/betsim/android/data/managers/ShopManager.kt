/*
 * Fronts ShopFirebaseDatabaseService for the shop: product lookups, creating and settling payment
 * records, listing a user's payments and consuming purchased items. Most methods forward straight
 * through. The two with logic of their own turn a PayU card response into a CONFIRMED or REFUSED
 * record, and copy a successful consumption onto the in-memory transaction.
 */
package com.almetro.betsim.android.data.managers

import com.almetro.betsim.android.data.enums.TransactionStatus
import com.almetro.betsim.android.data.enums.TypeProduct
import com.almetro.betsim.android.data.network.models.payu.CreditCardPaymentResponse
import com.almetro.betsim.android.data.network.models.shop.ItemProduct
import com.almetro.betsim.android.data.network.models.shop.UserTransactionPayment
import com.almetro.betsim.android.data.services.firebase.ShopFirebaseDatabaseService

object ShopManager {

    private val firebaseService = ShopFirebaseDatabaseService

    fun requestGetProducts(lang: String, typeProduct: TypeProduct? = null, limit: Int? = null, callbackComplete: (ArrayList<ItemProduct>) -> Unit = {}) {
        firebaseService.requestGetProducts(lang, typeProduct, limit, callbackComplete)
    }

    fun requestGetProductByKeyId(keyId: String, callbackComplete: (ItemProduct?) -> Unit) {
        firebaseService.requestGetProductByKeyId(keyId, callbackComplete)
    }

    fun requestCreateTransactionPayment(userTransactionPayment: UserTransactionPayment, callbackComplete: (referenceCode: String?) -> Unit) {
        firebaseService.requestCreateTransactionPayment(userTransactionPayment, callbackComplete)
    }

    fun requestCompleteCreditCardTransactionPayment(userKeyId: String, creditCardPaymentResponse: CreditCardPaymentResponse, callbackComplete: (TransactionStatus, Boolean) -> Unit) {
        // An empty reference code stops here: REFUSED and false are reported, and the database is
        // not called.
        if (creditCardPaymentResponse.referenceCode.isEmpty()) {
            callbackComplete(TransactionStatus.REFUSED, false)
            return
        }

        // A declined response is still written, with status REFUSED, under its reference code. The
        // Boolean that reaches the caller comes from the service.
        val status = if (creditCardPaymentResponse.isApproved()) TransactionStatus.CONFIRMED else TransactionStatus.REFUSED
        firebaseService.requestCompleteTransactionPayment(userKeyId, creditCardPaymentResponse.referenceCode, status, creditCardPaymentResponse, callbackComplete)
    }

    fun requestGetUserTransactionPayments(userKeyId: String, transactionStatus: TransactionStatus, callbackComplete: (ArrayList<UserTransactionPayment>) -> Unit) {
        firebaseService.requestGetUserTransactionPayments(userKeyId, transactionStatus, callbackComplete)
    }

    fun requestConsumeItemProduct(transaction: UserTransactionPayment, itemProduct: ItemProduct, callbackComplete: (UserTransactionPayment, ItemProduct, Boolean) -> Unit) {
        // Null key ids are sent to the service as empty strings.
        firebaseService.requestConsumeItemProduct(transaction.keyId ?: "", itemProduct.keyId ?: "") { success ->
            if (!success) {
                callbackComplete(transaction, itemProduct, success)
                return@requestConsumeItemProduct
            }

            var consumedItem: ItemProduct? = null
            // Only the first item with a matching keyId is marked used, and the caller's
            // transaction is changed in place. Two null keyIds also count as a match.
            for (item in transaction.items) {
                if (item.keyId == itemProduct.keyId) {
                    item.used = true
                    consumedItem = item
                    break
                }
            }

            // If the transaction does not hold the item, the caller receives the argument as
            // given, not marked used, although success is still true.
            if (consumedItem == null) {
                callbackComplete(transaction, itemProduct, success)
                return@requestConsumeItemProduct
            }

            callbackComplete(transaction, consumedItem, success)
        }
    }

}
