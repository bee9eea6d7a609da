/*
 * Payment gateways the app knows; PAYU is the only one.
 */
package com.almetro.betsim.android.data.enums

enum class Gateway {
    PAYU
}
