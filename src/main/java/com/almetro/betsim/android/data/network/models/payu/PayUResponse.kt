/*
 * Holds a PayU reply's code and error text; code starts as ERROR and error as empty until they are
 * set.
 */
package com.almetro.betsim.android.data.network.models.payu

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.almetro.betsim.android.data.enums.payu.PayUResponseCode

open class PayUResponse {
    @Expose
    @SerializedName("code")
    var code: PayUResponseCode = PayUResponseCode.ERROR

    @Expose
    @SerializedName("error")
    var error: String = ""
}
