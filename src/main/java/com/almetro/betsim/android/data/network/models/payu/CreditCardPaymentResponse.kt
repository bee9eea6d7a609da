/*
 * Models the JSON reply to a credit-card charge, which Gson reads into CreditCardPaymentResponse
 * and its nested TransactionResponse, AdditionalInfo and ExtraParameters. Each field starts with a
 * non-null default, so a key missing from the reply leaves an empty string, zero or the stated
 * enum default. Property names can be changed freely, because @SerializedName fixes the JSON keys.
 * isApproved looks only at transactionResponse.responseCode. Status, error codes and network
 * messages are left for callers to inspect.
 */
package com.almetro.betsim.android.data.network.models.payu

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.almetro.betsim.android.data.enums.payu.PayUTransactionResponseCode
import com.almetro.betsim.android.data.enums.payu.PayUTransactionResponseStatus

class CreditCardPaymentResponse : PayUResponse() {
    var referenceCode: String = ""

    @Expose
    @SerializedName("transactionResponse")
    var transactionResponse = TransactionResponse()

    /**
     * The === check compares identity, which for enum constants gives the same result as equality.
     * Because responseCode defaults to ANTIFRAUD_REJECTED, a reply with no responseCode counts as
     * not approved.
     */
    fun isApproved(): Boolean {
        return transactionResponse.responseCode === PayUTransactionResponseCode.APPROVED
    }

    open class TransactionResponse {
        @Expose
        @SerializedName("operationDate")
        var operationDate: Long = 0

        @Expose
        @SerializedName("orderId")
        var orderId: Long = 0

        @Expose
        @SerializedName("transactionId")
        var transactionId: String = ""

        @Expose
        @SerializedName("state")
        var status: PayUTransactionResponseStatus = PayUTransactionResponseStatus.PENDING

        @Expose
        @SerializedName("paymentNetworkResponseCode")
        var paymentNetworkResponseCode: String = ""

        @Expose
        @SerializedName("paymentNetworkResponseErrorMessage")
        var paymentNetworkResponseErrorMessage: String = ""

        @Expose
        @SerializedName("trazabilityCode")
        var trazabilityCode: String = ""

        @Expose
        @SerializedName("authorizationCode")
        var authorizationCode: String = ""

        @Expose
        @SerializedName("pendingReason")
        var pendingReason: String = ""

        @Expose
        @SerializedName("responseCode")
        var responseCode: PayUTransactionResponseCode = PayUTransactionResponseCode.ANTIFRAUD_REJECTED

        @Expose
        @SerializedName("errorCode")
        var errorCode: String = ""

        @Expose
        @SerializedName("responseMessage")
        var responseMessage: String = ""

        @Expose
        @SerializedName("transactionDate")
        var transactionDate: String = ""

        @Expose
        @SerializedName("transactionTime")
        var transactionTime: String = ""

        @Expose
        @SerializedName("referenceQuestionnaire")
        var referenceQuestionnaire: String = ""

        /**
         * This type is the response's own nested ExtraParameters. It is not the request class of
         * the same name, and it only carries BANK_REFERENCED_CODE.
         */
        @Expose
        @SerializedName("extraParameters")
        var extraParameters: ExtraParameters = ExtraParameters()

        @Expose
        @SerializedName("additionalInfo")
        var additionalInfo: AdditionalInfo = AdditionalInfo()
    }

    open class AdditionalInfo {
        @Expose
        @SerializedName("paymentNetwork")
        var paymentNetwork: String = ""

        @Expose
        @SerializedName("rejectionType")
        var rejectionType: String = ""

        @Expose
        @SerializedName("responseNetworkMessage")
        var responseNetworkMessage: String = ""

        @Expose
        @SerializedName("travelAgencyAuthorizationCode")
        var travelAgencyAuthorizationCode: String = ""

        @Expose
        @SerializedName("cardType")
        var cardType: String = ""

        @Expose
        @SerializedName("transactionType")
        var transactionType: String = ""
    }

    open class ExtraParameters {
        @Expose
        @SerializedName("BANK_REFERENCED_CODE")
        var bankreferencedcode: String = ""

    }
}
