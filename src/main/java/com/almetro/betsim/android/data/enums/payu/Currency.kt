/*
 * Currency codes, in ISO 4217 form, available for PayU payments.
 */
package com.almetro.betsim.android.data.enums.payu

enum class Currency {
    COP,
    EUR,
    USD,
    BRL,
    PEN,
    MXN,
    ARS,
    CLP
}
