/*
 * Builds the JSON body for a credit-card charge. A Transaction holds the order, card, installment
 * and payment settings, and each field's JSON key comes from its @SerializedName. The Order nests
 * the buyer and the additionalValues block, whose TX_VALUE amount and currency go into
 * generateSignature along with the inherited merchant apiKey and the referenceCode.
 * generateSignature writes its hash back into order.signature, so it must run after the amount,
 * currency and reference are set and before the request is serialized. Changing any of those
 * values afterwards leaves the signature stale.
 */
package com.almetro.betsim.android.data.network.models.payu

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.almetro.betsim.android.data.enums.payu.Currency
import com.almetro.betsim.android.data.enums.payu.PayUTransactionType
import com.almetro.betsim.android.data.enums.payu.PaymentMethod
import com.almetro.betsim.android.lib.utils.Util

class CreditCardPaymentRequest : PayUCommandRequest() {
    @Expose
    @SerializedName("transaction")
    var transaction: Transaction = Transaction()

    // Signature is the MD5 of apiKey~merchantId~referenceCode~value~currency
    fun generateSignature() {
        val builder: StringBuilder = StringBuilder()
        builder.append(merchant.apiKey)
        builder.append("~")
        builder.append("YOUR_MERCHANT_ID")
        builder.append("~")
        builder.append(transaction.order.referenceCode)
        builder.append("~")
        builder.append(transaction.order.values.transactionValue.value)
        builder.append("~")
        builder.append(transaction.order.values.transactionValue.currency)
        transaction.order.signature = Util.md5(builder.toString())
    }

    open class Transaction {
        @Expose
        @SerializedName("order")
        var order: Order = Order()

        @Expose
        @SerializedName("creditCard")
        var creditCard: CreditCard = CreditCard()

        @Expose
        @SerializedName("extraParameters")
        private var extraParameters: ExtraParameters = ExtraParameters()

        @Expose
        @SerializedName("type")
        var type: PayUTransactionType = PayUTransactionType.AUTHORIZATION_AND_CAPTURE

        @Expose
        @SerializedName("paymentMethod")
        var paymentMethod: PaymentMethod = PaymentMethod.VISA

        @Expose
        @SerializedName("paymentCountry")
        private var paymentCountry: String? = "CO"
    }

    open class Values {
        @Expose
        @SerializedName("TX_VALUE")
        var transactionValue: TransactionValue = TransactionValue(0.0f)

        @Expose
        @SerializedName("TX_TAX")
        private var tax: Tax = Tax()

        @Expose
        @SerializedName("TX_TAX_RETURN_BASE")
        private var taxReturnBase: TaxReturnBase = TaxReturnBase()
    }

    open class ExtraParameters {
        @Expose
        @SerializedName("INSTALLMENTS_NUMBER")
        var installmentsnumber: Int = 1

    }

    open class CreditCard {
        @Expose
        @SerializedName("number")
        var number: String = ""

        @Expose
        @SerializedName("securityCode")
        var securityCode: String = ""

        @Expose
        @SerializedName("expirationDate")
        var expirationDate: String = ""

        @Expose
        @SerializedName("name")
        var name: String = ""

    }

    open class Order {
        @Expose
        @SerializedName("accountId")
        private var accountId: String? = "YOUR_ACCOUNT_ID"

        @Expose
        @SerializedName("referenceCode")
        var referenceCode: String = ""

        @Expose
        @SerializedName("description")
        var description: String = ""

        @Expose
        @SerializedName("language")
        var language: String = "en"

        @Expose
        @SerializedName("signature")
        var signature: String = ""

        @Expose
        @SerializedName("additionalValues")
        var values: Values = Values()

        @Expose
        @SerializedName("buyer")
        var buyer: Person = Person()
    }

    open class Person {
        @Expose
        @SerializedName("fullName")
        var fullName: String = ""

        @Expose
        @SerializedName("emailAddress")
        var emailAddress: String = ""

        @Expose
        @SerializedName("contactPhone")
        var contactPhone: String = ""

        @Expose
        @SerializedName("dniNumber")
        var dniNumber: String = ""
    }

    /**
     * Because value is a defaulted constructor property, the class can be built with or without an
     * amount. The amount is still serialized under the key "value".
     */
    open class TransactionValue(@Expose
                                @SerializedName("value") var value: Float = 0.0f) {
        @Expose
        @SerializedName("currency")
        var currency: Currency = Currency.USD

    }

    open class Tax {
        @Expose
        @SerializedName("value")
        var value: Int = 0

        @Expose
        @SerializedName("currency")
        private var currency: Currency = Currency.USD

    }

    open class TaxReturnBase {
        @Expose
        @SerializedName("value")
        var value: Int = 0

        @Expose
        @SerializedName("currency")
        var currency: Currency = Currency.USD

    }
}
