/*
 * Kinds of PayU transaction: authorize, capture, both at once, void or refund.
 */
package com.almetro.betsim.android.data.enums.payu

enum class PayUTransactionType {
    AUTHORIZATION,
    AUTHORIZATION_AND_CAPTURE,
    CAPTURE,
    VOID,
    REFUND
}
