/*
 * Commands sent to PayU; only SUBMIT_TRANSACTION is defined.
 */
package com.almetro.betsim.android.data.enums.payu

enum class PayUCommand {
    SUBMIT_TRANSACTION
}
