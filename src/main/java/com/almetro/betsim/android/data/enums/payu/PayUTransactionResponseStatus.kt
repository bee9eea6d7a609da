/*
 * States a PayU transaction can be in, such as APPROVED, PENDING or DECLINED.
 */
package com.almetro.betsim.android.data.enums.payu

enum class PayUTransactionResponseStatus {
    APPROVED,
    DECLINED,
    ERROR,
    EXPIRED,
    PENDING,
    SUBMITTED
}
