/*
 * Sends credit-card payment requests to the PayU endpoint through one shared service instance. The
 * API client is built once per instance from the adapter's endpoint. requestCreditCardPayment
 * creates the call and passes it, the response class and the caller's callback to
 * ApiAdapter.callEnqueue.
 */
package com.almetro.betsim.android.data.services

import com.almetro.betsim.android.data.network.ApiAdapter
import com.almetro.betsim.android.data.network.api.PayUApi
import com.almetro.betsim.android.data.network.models.payu.CreditCardPaymentRequest
import com.almetro.betsim.android.data.network.models.payu.CreditCardPaymentResponse

import retrofit2.Call

class PayUService(val lang: String) {

    val endpointUrl: String = ApiAdapter.PAYU_ENDPOINT
    val api: PayUApi = ApiAdapter.createService(PayUApi::class.java, endpointUrl)

    fun requestCreditCardPayment(
        creditCardPaymentRequest: CreditCardPaymentRequest,
        callbackComplete: (creditCardPaymentResponse: CreditCardPaymentResponse) -> Unit) {

        val call: Call<CreditCardPaymentResponse> = api.createCreditCardPayment(creditCardPaymentRequest)
        ApiAdapter.callEnqueue(call, CreditCardPaymentResponse::class.java, callbackComplete)
    }

    companion object {

        private var instance: PayUService? = null

        /**
         * The unlocked fast path returns an existing instance, so only the lang of the first
         * successful call is kept. Later calls with another lang get that same instance.
         */
        fun get(lang: String) : PayUService {
            return instance ?: this.sync(lang)
        }

        @Synchronized
        private fun sync(lang: String) : PayUService {
            // The null check is repeated inside the lock so that two threads racing past the first
            // check still create only one instance.
            return instance ?: PayUService(lang).also { instance = it }
        }
    }
}
