/*
 * Authentication failure with a failure code, an optional auth type and an optional cause; its
 * message is the cause's message, or empty without one.
 */
package com.almetro.betsim.android.data.exceptions

import com.almetro.betsim.android.lib.user.UserAccount

class AuthenticationException(val code: Code, val authType: UserAccount.AuthType? = null, val exception: Exception? = null): Exception(exception?.message ?: "", exception) {
    enum class Code { NULL_POINTER, API_EXCEPTION, CANCELED, CODE_EMAIL_EXISTS_IN_ANOTHER_ACCOUNT, CODE_ACCOUNT_DISABLED, USER_NOT_EXISTS, INSTANCE_ID_EXISTS }
}
