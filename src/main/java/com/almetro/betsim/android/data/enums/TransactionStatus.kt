/*
 * Transaction states, each paired with a color resource used to show it.
 */
package com.almetro.betsim.android.data.enums

import android.content.Context
import com.almetro.betsim.android.R

enum class TransactionStatus(val color: Int) {
    CONFIRMED(R.color.colorSuccess),
    VALIDATION(R.color.colorPrimaryDark),
    PENDING(R.color.colorWarning),
    REFUSED(R.color.colorDanger),
    CANCELED(R.color.textDarkSub),
    REFUNDED(R.color.colorInfo);

    /**
     * Builds the string resource name from the lowercased constant, e.g. CANCELED gives
     * attr_transaction_state_canceled.
     */
    fun getDisplayMessage(context: Context): String = context.resources.getString(context.resources.getIdentifier("attr_transaction_state_${name.toLowerCase()}", "string", context.packageName))
}
