/*
 * Describes the JSON body of a PayU command request, with Gson mapping each field to its
 * serialized name. Defaults give an English, non-test SUBMIT_TRANSACTION call, and the merchant
 * credentials sit in a nested object.
 */
package com.almetro.betsim.android.data.network.models.payu

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.almetro.betsim.android.data.enums.payu.PayUCommand

open class PayUCommandRequest () {
    @Expose
    @SerializedName("language")
    var language: String = "en"

    @Expose
    @SerializedName("command")
    var command: PayUCommand = PayUCommand.SUBMIT_TRANSACTION

    @Expose
    @SerializedName("merchant")
    protected var merchant: Merchant = Merchant ()

    @Expose
    @SerializedName("test")
    private var test: Boolean = false

    /**
     * Being inner, each Merchant is tied to the request instance that created it.
     */
    inner class Merchant () {
        @Expose
        @SerializedName("apiKey")
        var apiKey = "YOUR_PAYU_API_KEY"

        @Expose
        @SerializedName("apiLogin")
        var apiLogin = "YOUR_PAYU_API_LOGIN"
    }
}
