/*
 * Detailed result codes a PayU transaction can return, covering approval, card and bank
 * rejections, network failures, pending states and automatic-fix outcomes. Each code maps to a
 * localized message by its name.
 */
package com.almetro.betsim.android.data.enums.payu

import android.content.Context

enum class PayUTransactionResponseCode {
    ERROR,
    APPROVED,
    ANTIFRAUD_REJECTED,
    PAYMENT_NETWORK_REJECTED,
    ENTITY_DECLINED,
    INTERNAL_PAYMENT_PROVIDER_ERROR,
    INACTIVE_PAYMENT_PROVIDER,
    DIGITAL_CERTIFICATE_NOT_FOUND,
    INVALID_EXPIRATION_DATE_OR_SECURITY_CODE,
    INVALID_RESPONSE_PARTIAL_APPROVAL,
    INSUFFICIENT_FUNDS,
    CREDIT_CARD_NOT_AUTHORIZED_FOR_INTERNET_TRANSACTIONS,
    INVALID_TRANSACTION,
    INVALID_CARD,
    EXPIRED_CARD,
    RESTRICTED_CARD,
    CONTACT_THE_ENTITY,
    REPEAT_TRANSACTION,
    ENTITY_MESSAGING_ERROR,
    BANK_UNREACHABLE,
    EXCEEDED_AMOUNT,
    NOT_ACCEPTED_TRANSACTION,
    ERROR_CONVERTING_TRANSACTION_AMOUNTS,
    EXPIRED_TRANSACTION,
    PENDING_TRANSACTION_REVIEW,
    PENDING_TRANSACTION_CONFIRMATION,
    PENDING_TRANSACTION_TRANSMISSION,
    PAYMENT_NETWORK_BAD_RESPONSE,
    PAYMENT_NETWORK_NO_CONNECTION,
    PAYMENT_NETWORK_NO_RESPONSE,
    FIX_NOT_REQUIRED,
    AUTOMATICALLY_FIXED_AND_SUCCESS_REVERSAL,
    AUTOMATICALLY_FIXED_AND_UNSUCCESS_REVERSAL,
    AUTOMATIC_FIXED_NOT_SUPPORTED,
    NOT_FIXED_FOR_ERROR_STATE,
    ERROR_FIXING_AND_REVERSING,
    ERROR_FIXING_INCOMPLETE_DATA,
    DECLINED_TEST_MODE_NOT_ALLOWED;

    /**
     * Looks up a string resource named from the lowercased constant, so INSUFFICIENT_FUNDS reads
     * attr_payu_transaction_response_code_insufficient_funds. getIdentifier returns 0 when no such
     * resource exists, and getString then throws Resources.NotFoundException, so every constant
     * needs a matching string.
     */
    fun getDisplayMessage(context: Context): String = context.resources.getString(context.resources.getIdentifier("attr_payu_transaction_response_code_${name.toLowerCase()}", "string", context.packageName))
}
