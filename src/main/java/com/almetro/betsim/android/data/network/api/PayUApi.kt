package com.almetro.betsim.android.data.network.api

import com.almetro.betsim.android.data.network.models.payu.CreditCardPaymentRequest
import com.almetro.betsim.android.data.network.models.payu.CreditCardPaymentResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface PayUApi {
    /**
     * PayU's payments service: the request's command says what it does (here
     * SUBMIT_TRANSACTION).
     */
    @POST("4.0/service.cgi")
    fun createCreditCardPayment(@Body request: CreditCardPaymentRequest): Call<CreditCardPaymentResponse>
}
