/*
 * Builds a PayU submit-transaction request for a single authorize-and-capture card charge and
 * hands it to PayUService together with the caller's callback. Instances come only through the
 * companion holder, because the constructor is private. The language string is stored and passed
 * to PayUService.get. It is also stamped on every request.
 */
package com.almetro.betsim.android.data.managers

import com.almetro.betsim.android.data.enums.payu.PayUCommand
import com.almetro.betsim.android.data.enums.payu.PayUTransactionType
import com.almetro.betsim.android.data.enums.payu.PaymentMethod
import com.almetro.betsim.android.data.network.models.payu.CreditCardPaymentRequest
import com.almetro.betsim.android.data.network.models.payu.CreditCardPaymentResponse
import com.almetro.betsim.android.data.services.PayUService
import com.almetro.betsim.android.lib.holders.SingletonHolder

class PayUManager private constructor(val lang: String) {

    private val payUService: PayUService

    init {
        payUService = PayUService.get(lang)
    }

    fun requestCreditCardPayment(value: Float, creditCard: CreditCardPaymentRequest.CreditCard, paymentMethod: PaymentMethod, order: CreditCardPaymentRequest.Order, callbackComplete: (CreditCardPaymentResponse) -> Unit) {
        val values = CreditCardPaymentRequest.Values()
        values.transactionValue = CreditCardPaymentRequest.TransactionValue(value)

        // The caller's Order is changed in place. Its values are replaced with a single
        // transaction value built from value, so anything set there before is lost.
        order.values = values

        val request = CreditCardPaymentRequest()
        request.language = lang
        request.command = PayUCommand.SUBMIT_TRANSACTION

        val transaction = CreditCardPaymentRequest.Transaction()
        transaction.type = PayUTransactionType.AUTHORIZATION_AND_CAPTURE
        transaction.order = order
        transaction.creditCard = creditCard
        transaction.paymentMethod = paymentMethod

        request.transaction = transaction
        // The signature is generated last, after language, command and transaction are all
        // attached, so it runs over the finished request.
        request.generateSignature()

        payUService.requestCreditCardPayment(request, callbackComplete)
    }

    companion object : SingletonHolder<PayUManager, String>(::PayUManager)

}
