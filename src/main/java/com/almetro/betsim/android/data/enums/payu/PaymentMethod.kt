package com.almetro.betsim.android.data.enums.payu

/**
 * Card brands accepted by PayU, each told by the first digits of the card number.
 */
enum class PaymentMethod(private val beginNumberPattern: Regex) {
    VISA(Regex("^4")),
    MASTERCARD(Regex("^(5[1-5]|2[2-7])")),
    AMEX(Regex("^3[47]")),
    DINERS(Regex("^3(0[0-5]|[68])"));

    companion object {
        /**
         * The brand whose prefix starts the number, e.g. "37" gives AMEX; null while none does.
         */
        fun getByBeginNumberMatch(number: String): PaymentMethod? = values().firstOrNull { it.beginNumberPattern.containsMatchIn(number) }
    }
}
