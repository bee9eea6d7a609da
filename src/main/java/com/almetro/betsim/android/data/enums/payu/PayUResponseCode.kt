/*
 * Top-level outcome of a PayU response: ERROR or SUCCESS.
 */
package com.almetro.betsim.android.data.enums.payu

enum class PayUResponseCode {
    ERROR,
    SUCCESS
}
